/*
 * Main screen that hosts the device-list fragment inside a navigation drawer, with banners for
 * location, Bluetooth and newly found BLE devices. Banner visibility follows GPS and Bluetooth
 * state events and the stored "hide" preferences. Drawer and toolbar actions open other screens
 * under request codes, and onActivityResult uses those codes to choose which fragment data to
 * reload. On create it builds the ConnectionManager from the stored login response and observes it
 * for remote-login changes. onStart rebuilds the manager if none exists and registers event
 * subscribers that onStop removes, while releaseConnection tears the manager down once. Being
 * joined to a device's own Wi-Fi access point is rechecked on demand; it hides group and scene
 * creation and turns network or account actions into a prompt to join the router.
 */
package com.welrerio.wifi;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.LwlEventBus.ThreadMode;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SOGroupDevices;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.Models.SoAppUpdateDetail;
import com.welrerio.wifi.WebService.Models.SoAppUpdateInfo;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.DeviceSetup.AddDeviceActivity;
import com.welrerio.wifi.activity.DeviceSetup.ble.BluetoothStateReceive;
import com.welrerio.wifi.activity.DeviceSetup.ble.GPSStateBroadcastReceive;
import com.welrerio.wifi.activity.DsBridge.BindToThird.BindToThirdActivity;
import com.welrerio.wifi.activity.DsBridge.Feedback.FeedbackActivity;
import com.welrerio.wifi.activity.Scene.sceneEdit.SceneEditActivity;
import com.welrerio.wifi.activity.Theme.ThemeActivity;
import com.welrerio.wifi.activity.User.AccountManageActivity;
import com.welrerio.wifi.activity.User.LoginActivity;
import com.welrerio.wifi.view.GuideView;

import app.scene.WebServiceClient;

import ble.BleDeviceHelper;

import callback.RequestErrorCallback;

import app.db.BaseDao;

import device.discovery.BleScanManager;

import app.scene2.DeviceGroup;
import app.scene2.GroupDevice;

import com.welrerio.wifi.LwlEventBus.EventBus;
import com.welrerio.wifi.LwlEventBus.Subscribe;

import app.core.EventBus.NewDeviceEvent;

import network.IpAddressUtils;

import app.popup.SingleItemPickerDialog;
import app.popup.WiringAlertPopup;

import io.reactivex.ObservableEmitter;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.christmas.CustomModeRepository;
import app.christmas.DeviceStore;
import app.christmas.GroupDeviceDao;
import app.christmas.GroupInfoDao;

import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.BluetoothPermissionDialogFragment;

import network.CurrentWifiReader;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that ConnectionManager notifications reach update(), and acts as its own
 * drawer item listener.
 */
public class ActivityMain extends ActivityOtherBase implements NavigationView.OnNavigationItemSelectedListener, Observer {

    private static final String TAG = ActivityMain.class.getName();
    /**
     * Request code for the account management screen. onActivityResult treats RESULT_OK or the
     * custom code 1 from it as a logout, and 1 also as an unauthorized session that asks for a new
     * login.
     */
    private final int cancelRequestCode = 10;
    /**
     * Request code for the background picker; only a RESULT_OK reply reloads the background image.
     */
    private final int themeRequestCode = 111;
    /**
     * Cleared when the user closes the new-device banner with its add icon. Nothing sets it back,
     * so after that updateNewDeviceBanner leaves the banner hidden for the life of this activity
     * instance.
     */
    private boolean showNewDeviceBanner = true;
    private MainFragment deviceListFragment;
    private ImageView backgroundImageView;
    /**
     * Set to true when the system Wi-Fi settings are opened from the router prompt or when an
     * ACTION_WIFI_CHANGE intent arrives.
     */
    boolean wifiSettingsPending = false;
    /**
     * Time of the last back press that showed the exit toast; a second press within 1000 ms of it
     * finishes the activity.
     */
    private long lastBackPressTime = 0;
    /**
     * Guards releaseConnection so teardown runs once per connection; reset to false whenever a new
     * ConnectionManager is created and observed.
     */
    private boolean released = false;
    private LinearLayout locationBannerLayout, bluetoothBannerLayout, newDeviceLayout;
    /**
     * Captured in onPrepareOptionsMenu and null until the menu is first prepared. Every visibility
     * update null-checks addGroupMenuItem and then assumes addSceneMenuItem was captured with it.
     */
    private MenuItem addGroupMenuItem, addSceneMenuItem;
    private DrawerLayout drawerLayout;
    private TextView newDeviceHintView, titleView;
    private View navHeaderView;

    /**
     * The view argument is not used. hideLocationBanner acts only on a true result, persisting
     * SAVE_LOCATION_HIDE so that onGPSState keeps the banner hidden from then on.
     */
    private void showLocationPermissionDialog(final View v) {

        showCustomYesNoDialog(getString(R.string.location_service), getString(R.string.location_service_hint),
                getString(R.string.not_remind), getString(R.string.str_OK), result -> hideLocationBanner(result));
    }

    /**
     * Opens the login screen whatever the dialog result is, without a request code, so returning
     * from login triggers no reload here.
     */
    private void startLoginFromIfttt(boolean result) {
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
    }

    /**
     * Same as startLoginFromIfttt: the result is ignored and login opens as a plain activity.
     */
    private void startLoginFromFeedback(boolean result) {
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
    }


    /**
     * Declining the router prompt does nothing; confirming opens the system Wi-Fi settings under
     * request 7.
     */
    private void openWifiSettingsIfConfirmed(boolean result) {
        if (result) {
            wifiSettingsPending = true;
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 7);
        }
    }


    /**
     * A valid session, or local-only mode, goes straight to AddDeviceActivity. Otherwise, on a
     * device access point the user is first asked to join the router. Off it, login opens with
     * ACTION_ADD_DEVICE under request 6, so a successful login comes back through onActivityResult
     * and continues into adding a device.
     */
    private void onAddDeviceClick() {
        if (AppPrefs.getInstance().isSessionValid()) {
            startAddDeviceActivity();
        } else {
            if (!AppPrefs.getInstance().getBoolean("SAVE_LocalOnly_MODE", false)) {
                if (isOnDeviceAp()) {
                    showRouterConnectDialog();
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.setAction("ACTION_ADD_DEVICE");
                    startActivityForResult(intent, 6);
                }
            } else {
                startAddDeviceActivity();
            }
        }
    }

    /**
     * Shared prompt for every action that needs the home network; the confirm callback goes
     * through openWifiSettingsIfConfirmed.
     */
    public void showRouterConnectDialog() {
        showCustomYesNoDialog("",
                getString(R.string.wifi_connect_router), getString(R.string.str_OK), getString(R.string.str_cancel),
                result -> openWifiSettingsIfConfirmed(result));
    }


    /**
     * While on a device's access point the toolbar shows that network's SSID, otherwise the fixed
     * title "Home".
     */
    protected void updateTitle() {
        CurrentWifiReader wifi = new CurrentWifiReader(this);
        if (AppUtils.isOnDeviceApWifi(wifi)) {
            setTitle(wifi.getSsid());
        } else {
            setTitle("Home");
        }
    }

    /**
     * The manager must exist before this activity can observe it, and initFragment runs last so
     * the fragment is created after the manager. Creating a new manager clears released, so a
     * later releaseConnection tears this one down.
     */
    public void initConnection() {
        refreshUserInfo();
        ConnectionManager.createConnectionManager(AppPrefs.getInstance().getLoginResponse());
        ConnectionManager.getCurrent().addObserver(this);
        released = false;
        initFragment();
    }

    /**
     * Shown when the drawer header is tapped in local-only mode without a session. Cancelling
     * turns local-only mode off and refreshes the header, so the next header tap opens login
     * instead.
     */
    private void showLocalModeLoginDialog() {

        new WiringAlertPopup(this) {
            @Override
            public void onCancel() {
                AppPrefs.getInstance().saveBoolean("SAVE_LocalOnly_MODE", false);
                refreshUserInfo();
            }

            @Override
            public void onConfirm() {

            }
        }.showAt(drawerLayout);

    }

    /**
     * deviceInfo is null when called from the toolbar, which creates an empty group; otherwise
     * that device's MAC becomes the first member. Blank input makes createGroupWithName reopen
     * this dialog with the same device.
     */
    public void showAddGroupDialog(final BaseDeviceInfo deviceInfo) {

        showTextInputDialog("", getString(R.string.input_group_name), "", input -> createGroupWithName(deviceInfo, input));

    }

    /**
     * Each entry opens a screen or a URL. Entries that need the internet show the router prompt
     * instead while on a device access point, and entries that need an account show a hint whose
     * confirm opens login. Returning false leaves the tapped item unselected in the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Closed first so the drawer is not still open when the user returns from the started
        // screen.
        drawerLayout.closeDrawer(GravityCompat.START);

        Intent intent;

        // Device settings use request 2 for the access-point variant and 3 for the router variant;
        // only 3 reloads the device list on return.
        if (id == R.id.menu_nav_main_device) {
            if (isOnDeviceAp()) {
                intent = new Intent(getApplicationContext(), ActivitySettingAp.class);
                startActivityForResult(intent, 2);
            } else {
                intent = new Intent(getApplicationContext(), ActivitySettingRouter.class);
                startActivityForResult(intent, 3);
            }
        } else if (id == R.id.menu_scan_qr_code) {
            intent = new Intent(this, ActivityQRCodeScan.class);
            startActivity(intent);
        } else if (id == R.id.menu_nav_main_help) {
            if (!isOnDeviceAp()) {
                String url = "http://faq.example:8089/wifi/faqIndex?webType=Android&appFrom=GlowLink";
                openUrl(url);
            } else {
                showRouterConnectDialog();
            }

        } else if (id == R.id.menu_nav_main_buy) {

        } else if (id == R.id.menu_nav_main_support) {

        } else if (id == R.id.menu_nav_main_about) {
            intent = new Intent(getApplicationContext(), ActivityAbout.class);
            startActivity(intent);
        } else if (id == R.id.menu_nav_main_video) {
            String url = "https://www.youtube.com/user/examplechannel/videos";
            openUrl(url);
        } else if (id == R.id.menu_nav_main_back) {
            intent = new Intent(this, ThemeActivity.class);
            startActivityForResult(intent, themeRequestCode);
        } else if (id == R.id.menu_nav_main_theme) {
            showThemeDialog();
        } else if (id == R.id.menu_nav_main_ifttt) {
            // Needs both the home network and a valid session. Without a session a hint is shown,
            // and its confirm opens login whatever the answer.
            if (!isOnDeviceAp()) {
                if (AppPrefs.getInstance().isSessionValid()) {
                    String url = "https://portal.example/OAuthEcho/IFTTTForApp.aspx?ifttEmail=&accountEmail={当前登入用户Email}&CDPID=GlowLink&serverName=ExampleServer";
                    // The braced placeholder in the URL is replaced with the stored AccountUserID
                    // value before the page is opened.
                    url = url.replace("{当前登入用户Email}", AppPrefs.getInstance().getString("AccountUserID", ""));
                    openUrl(url);
                } else {
                    // The {CDPName} token in the help string is filled in before the text is
                    // shown.
                    String message = getString(R.string.ifttt_help).replace("{CDPName}", "GlowLink");
                    showConfirmDialog("", message, new ActivityBase.BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        }
                    });
                }
            } else {
                showRouterConnectDialog();
            }

        } else if (id == R.id.menu_nav_main_feedback) {
            if (!isOnDeviceAp()) {
                if (AppPrefs.getInstance().isSessionValid()) {
                    intent = new Intent(this, FeedbackActivity.class);
                    startActivity(intent);
                } else {
                    String message = getString(R.string.feedback_help).replace("{CDPName}", "GlowLink");
                    showConfirmDialog("", message, new ActivityBase.BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            startLoginFromFeedback(result);
                        }
                    });
                }
            } else {
                showRouterConnectDialog();
            }
        } else if (id == R.id.menu_nav_main_alexa) {
            // The current date, formatted as yyyyMMdd, is appended as the time parameter; the next
            // branch builds its page URL the same way.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date(System.currentTimeMillis());
            String url = "http://faq.example/WebFAQ/wifi/link_alexa.htm?CDPName=GlowLink&time=" + df.format(date);
            openUrl(url);
        } else if (id == R.id.menu_nav_main_google_assistant) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date(System.currentTimeMillis());
            String url = "http://faq.example/WebFAQ/wifi/link_google.htm?CDPName=GlowLink&time=" + df.format(date);
            openUrl(url);
        } else if (id == R.id.menu_third) {
            if (!isOnDeviceAp()) {
                if (AppPrefs.getInstance().isSessionValid()) {
                    intent = new Intent(this, BindToThirdActivity.class);
                    startActivity(intent);
                } else {
                    String message = getString(R.string.third_help).replace("{CDPName}", "GlowLink");
                    showConfirmDialog("", message, new ActivityBase.BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            startLoginFromIfttt(result);
                        }
                    });
                }
            } else {
                showRouterConnectDialog();
            }
        }

        return false;
    }

    /**
     * Posted when the connection manager's access-point mode flips. Group and scene creation is
     * hidden while in AP mode and shown otherwise, and the toolbar title is recomputed.
     */
    @Subscribe
    public void apChange(ConnectionManager.ApModeChangedEvent event) {
        Log.e("Activity", "apChange = " + event.apMode);
        if (event.apMode) {
            if (addGroupMenuItem != null) {
                addGroupMenuItem.setVisible(false);
                addSceneMenuItem.setVisible(false);
            }
        } else {
            if (addGroupMenuItem != null) {
                addGroupMenuItem.setVisible(true);
                addSceneMenuItem.setVisible(true);
            }
        }
        updateTitle();
    }

    /**
     * Only logs the count carried by the event; the banner reads the current count from
     * BleScanManager itself.
     */
    @Subscribe(thread = ThreadMode.MAIN_THREAD)
    public void newDeviceSize(NewDeviceEvent event) {
        Log.i("newDeviceSize", "" + event.getValue());
        updateNewDeviceBanner();
    }

    /**
     * Dispatches on the code each screen was launched with: 3 and 8 reload devices, 9 reloads
     * scenes, 4 refreshes the new-device banner and restarts a list scan, 6 handles login, 7
     * follows the Wi-Fi settings, 10 handles account management, 11 refreshes chosen devices, and
     * 111 reloads the background.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            deviceListFragment.loadDevices();
        } else if (requestCode == 4) {

            // from add device.
            updateNewDeviceBanner();
            BleScanManager.getInstance().startListScan(8);
        } else if (requestCode == 6) {
            // Login result. A null data intent means a plain login, so the whole list is refreshed
            // and the method returns before loadScenes. Otherwise the action sent back by
            // LoginActivity resumes the flow that asked for the login.
            if (resultCode == RESULT_OK) {
                refreshUserInfo();
                if (data == null) {
                    deviceListFragment.refresh();
                    return;
                } else {
                    if ("ACTION_ADD_DEVICE".equals(data.getAction())) {
                        startAddDeviceActivity();
                    } else if ("ACTION_MANAGEMENT_DEVICE".equals(data.getAction())) {
                        Intent intent = new Intent(getApplicationContext(), ActivitySettingRouter.class);
                        startActivityForResult(intent, 3);
                    }

                    // Groups and then scenes are reloaded after any successful login that returned
                    // data, whatever its action.
                    deviceListFragment.loadGroups();
                }

                deviceListFragment.loadScenes();
            }
        } else if (requestCode == 7) {
            // Retries adding a device only if the user really left the device access point; if
            // still on it, nothing happens.
            if (!AppUtils.isOnDeviceApWifi(new CurrentWifiReader(this))) {
                onAddDeviceClick();
            }
        } else if (requestCode == cancelRequestCode) {
            // Result 1 is a custom code alongside RESULT_OK (-1). Both mark the remote login as
            // logged out; 1 also shows the unauthorized message, whose confirm opens login under
            // request 6.
            if (resultCode == RESULT_OK || resultCode == 1) {
                refreshUserInfo();
                deviceListFragment.refresh();
                ConnectionManager.getCurrent().setRemoteLoginStatus(ConnectionManager.RemoteLoginStatus.RemoteLoginStatus_UnLogin);

                if (resultCode == 1) {
                    showConfirmDialog("", getString(R.string.ERROR_CODE_BAD_UNAUTHORIZED), new ActivityBase.BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            startLoginAfterError(result);
                        }
                    });
                }
            }
        } else if (requestCode == 8) {
            deviceListFragment.loadDevices();
        } else if (requestCode == 9) {
            deviceListFragment.loadScenes();
        } else if (requestCode == 11) {
            // macList stays null when data or the REFRESH_DEVICES extra is missing; in that case
            // only the device list reload runs.
            ArrayList<String> macList = null;
            if (data != null) {
                macList = data.getStringArrayListExtra("REFRESH_DEVICES");
            }
            if (macList != null) {
                ConnectionManager.getCurrent().refreshDevicesState(macList);
            }
            deviceListFragment.loadDevices();

        } else if (requestCode == themeRequestCode && resultCode == RESULT_OK) {
            loadBackground(backgroundImageView);
        }
    }

    /**
     * Uses request 6 so a successful re-login refreshes the header and the lists like any other
     * login.
     */
    private void startLoginAfterError(boolean result) {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivityForResult(intent, 6);
    }

    @Subscribe(thread = ThreadMode.MAIN_THREAD)
    public void onBluetoothState(BluetoothStateReceive.BluetoothState state) {
        updateBluetoothBanner();
    }

    /**
     * Order matters: views and banners first, then the current GPS state, app initialization, and
     * the toolbar and drawer that assign titleView. initConnection comes next, and its
     * refreshUserInfo writes into titleView asynchronously. The update check runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.i(TAG, "");

        backgroundImageView = findViewById(R.id.iv_background);
        loadBackground(backgroundImageView);

        ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
        TextView tv = (TextView) findViewById(R.id.tv_enable_bluetooth);
        TextView tv_two = (TextView) findViewById(R.id.tv_enable_location);
        TextView tv_more = (TextView) findViewById(R.id.tv_more_over);
        newDeviceHintView = (TextView) findViewById(R.id.tv_new_device_hint);

        locationBannerLayout = findViewById(R.id.ll_location_banner);
        bluetoothBannerLayout = findViewById(R.id.ll_bluetooth_banner);
        newDeviceLayout = findViewById(R.id.ll_new_device);

        // tv_enable_bluetooth opens the Bluetooth permission explanation dialog.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(v);
            }
        });
        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGpsBannerClick(v);
            }
        });




        newDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewDeviceClick(v);
            }
        });


        // iv_add dismisses the new-device banner for this activity instance rather than adding a
        // device.
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNewDeviceBanner(v);
            }
        });

        findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBluetoothBannerClick(v);
            }
        });
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationPermissionDialog(v);
            }
        });
        // Applies the location state present at launch before any state event has been delivered.
        GPSStateBroadcastReceive.State locationStateOpened = GPSStateBroadcastReceive.getGpsState(this);
        onGPSState(locationStateOpened);

        App.getInstance().initialize();

        initToolbarAndDrawer();

        initConnection();

        // The Bluetooth banner is seeded only when the adapter is off. The handler ignores the
        // event value and re-reads readiness from BleScanManager, and onResume repeats the check.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
            onBluetoothState(BluetoothStateReceive.BluetoothState.TURN_OFF);
        }

        checkAppUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * releaseConnection is guarded by released, so after a double-back exit has already released,
     * this call does nothing.
     */
    @Override
    protected void onDestroy() {
        releaseConnection();
        super.onDestroy();
    }

    /**
     * The location banner shows whenever the state is not OPEN, and then the new-device banner is
     * hidden. A stored SAVE_LOCATION_HIDE flag overrides both outcomes and keeps the location
     * banner hidden.
     */
    @Subscribe(thread = ThreadMode.MAIN_THREAD)
    public void onGPSState(GPSStateBroadcastReceive.State state) {
        if (state == GPSStateBroadcastReceive.State.OPEN) {
            locationBannerLayout.setVisibility(View.GONE);
        } else {

            locationBannerLayout.setVisibility(View.VISIBLE);
            newDeviceLayout.setVisibility(View.GONE);

        }

        if (AppPrefs.getInstance().getBoolean("SAVE_LOCATION_HIDE", false)) {
            locationBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any key while the drawer is open only closes it. Back otherwise needs two presses within one
     * second: presses at t=0 and t=800 ms exit, while a second press at t=1500 ms just shows the
     * toast again and restarts the window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (System.currentTimeMillis() - lastBackPressTime > 1000) {
                Toast.makeText(getApplicationContext(), getString(R.string.press_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // Releases the connection right away instead of waiting for onDestroy, which then
                // returns early.
                releaseConnection();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An ACTION_WIFI_CHANGE intent delivered to the running activity refreshes the device list;
     * other intents are ignored.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getAction() != null && "ACTION_WIFI_CHANGE".equals(intent.getAction())) {
            wifiSettingsPending = true;
            deviceListFragment.refresh();
            return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item is consumed here with no action. The other known items run their action
        // and still fall through to super.
        if (id == android.R.id.home) {
            return true;
        }

        if (id == R.id.menu_main_addGroup) {
            showAddGroupDialog(null);
        } else if (id == R.id.menu_main_addScene) {
            showSceneNameDialog();
        } else if (id == R.id.menu_main_addDevice) {
            onAddDeviceClick();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Captures the group and scene items each time the menu is prepared, so event handlers can
     * toggle them later. Both are then hidden while on a device access point.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int id = item.getItemId();
            if (id == R.id.menu_main_addScene) {
                addSceneMenuItem = item;
            } else if (id == R.id.menu_main_addGroup) {
                addGroupMenuItem = item;
            }
        }
        if (isOnDeviceAp()) {
            if (addGroupMenuItem != null) {
                addGroupMenuItem.setVisible(false);
                addSceneMenuItem.setVisible(false);
            }
        } else {
            if (addGroupMenuItem != null) {
                addGroupMenuItem.setVisible(true);
                addSceneMenuItem.setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBluetoothBanner();
    }

    /**
     * Registers with the event sources that onStop unregisters. If getCurrent() is null, a manager
     * is rebuilt and observed; unlike initConnection, this keeps the existing fragment. A manager
     * must exist by the time checkApMode is called.
     */
    @Override
    protected void onStart() {
        super.onStart();

        app.core.EventBus.register(this);
        BluetoothStateReceive.register(this);
        GPSStateBroadcastReceive.registerObserver(this);


        if (ConnectionManager.getCurrent() == null) {
            refreshUserInfo();
            ConnectionManager.createConnectionManager(AppPrefs.getInstance().getLoginResponse());
            ConnectionManager.getCurrent().addObserver(this);
            released = false;
        }
        EventBus.getInstance().register(this);

        updateTitle();
        checkWifiChange();

        ConnectionManager.getCurrent().checkApMode();
    }

    /**
     * Undoes each onStart registration and clears sticky events, so none queued while stopped are
     * delivered at the next register.
     */
    @Override
    protected void onStop() {
        Log.i(TAG, "onStop -- ");
        app.core.EventBus.unregister(this);
        BluetoothStateReceive.unregister(this);
        GPSStateBroadcastReceive.unregisterObserver(this);

        EventBus.getInstance().unregister(this);
        EventBus.getInstance().clearSticky();
        super.onStop();
    }

    /**
     * Observer callback from ConnectionManager, ignored while on a device access point. Only
     * remote-login status changes are handled: logging in and success refresh the header name, and
     * network or password errors also show a snackbar with the matching message.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (isOnDeviceAp()) return;

        if (arg.equals(ConnectionManager.NotifyChangedType.NotifyChangedType_RemoteLoginStatusChanged)) {
            ConnectionManager.RemoteLoginStatus loginStatus = ConnectionManager.getCurrent().getRemoteLoginStatus();
            if (loginStatus == ConnectionManager.RemoteLoginStatus.RemoteLoginStatus_Logining || loginStatus == ConnectionManager.RemoteLoginStatus.RemoteLoginStatus_LoginSuccess) {
                refreshUserInfo();
            } else if (loginStatus == ConnectionManager.RemoteLoginStatus.RemoteLoginStatus_LoginNetworkError) {
                refreshUserInfo();
                final int message = R.string.login_status_login_failed1;
                showSnackbar(drawerLayout, message);
            } else if (loginStatus == ConnectionManager.RemoteLoginStatus.RemoteLoginStatus_LoginPasswordError) {
                refreshUserInfo();
                final int message = R.string.login_status_login_failed2;
                showSnackbar(drawerLayout, message);
            }
        }
    }

    /**
     * Shows the Bluetooth banner when BleScanManager reports Bluetooth as not ready, and then
     * hides the new-device banner. A stored SAVE_BLUETOOTH_HIDE flag overrides both outcomes.
     */
    private void updateBluetoothBanner() {

        if (!BleScanManager.getInstance().isBluetoothReady()) {
            bluetoothBannerLayout.setVisibility(View.VISIBLE);
            newDeviceLayout.setVisibility(View.GONE);
        } else {

            bluetoothBannerLayout.setVisibility(View.GONE);

        }

        if (AppPrefs.getInstance().getBoolean("SAVE_BLUETOOTH_HIDE", false)) {
            bluetoothBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the toolbar, drawer toggle and navigation listener, and caches the header views used
     * by refreshUserInfo and the theme picker. The first-run guide stays visible until it is
     * closed or its add button is tapped; both store GuideViewVisibility=false.
     */
    private void initToolbarAndDrawer() {
        Toolbar toolbar = findViewById(R.id.a_main_toolbar);
        toolbar.setOverflowIcon(getResources().getDrawable(2131231045));
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.a_main_drawer_layout);
        // The two string resources serve as the toggle's open and close accessibility
        // descriptions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.str_Yes, R.string.str_No);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.a_main_nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // titleView in the header shows the user name or the login state, set by
        // onUserNameChanged.
        navHeaderView = navigationView.getHeaderView(0);
        LinearLayout rootView = navHeaderView.findViewById(R.id.nav_header_main_rootView);
        titleView = navHeaderView.findViewById(R.id.nav_header_main_tvTitle);

        GuideView guideView = findViewById(R.id.a_main_guideView);
        if (AppPrefs.getInstance().getBoolean("GuideViewVisibility", true)) {
            guideView.setVisibility(View.VISIBLE);
            guideView.setText(getString(R.string.press_left_add));
            guideView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPrefs.getInstance().saveBoolean("GuideViewVisibility", false);
                    guideView.setVisibility(View.GONE);
                }
            });
            guideView.setAddButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPrefs.getInstance().saveBoolean("GuideViewVisibility", false);
                    guideView.setVisibility(View.GONE);
                    onAddDeviceClick();
                }
            });
        } else {
            guideView.setVisibility(View.GONE);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderClick(v);
            }
        });
    }

    /**
     * replace discards any fragment already in the container, so each initConnection call starts a
     * fresh list fragment. deviceListFragment is assigned at once, but the commit itself runs
     * later.
     */
    private void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        deviceListFragment = createFragment();
        fragmentTransaction.replace(R.id.a_main_fragmentLayout, deviceListFragment);
        fragmentTransaction.commit();
    }

    /**
     * Protected, so a subclass can return a different MainFragment for initFragment to install.
     */
    protected MainFragment createFragment() {
        return new MainFragment();
    }

    /**
     * Request 4 makes the return refresh the new-device banner and restart the BLE list scan.
     */
    private void startAddDeviceActivity() {
        Intent intent = new Intent(getApplicationContext(), AddDeviceActivity.class);
        startActivityForResult(intent, 4);
    }

    /**
     * Logged in: the group is created remotely, and saveGroupInfo stores the server's reply;
     * errors go to RequestErrorHandler, which dismisses the loader. Otherwise the group is created
     * locally, and each listed MAC that matches a known device is marked in-group and linked;
     * unknown MACs are skipped.
     */
    private void createGroup(SOAddGroup info) {
        showLoading();
        if (AppPrefs.getInstance().isUserLoggedIn()) {
            WebServiceClient.addUserGroup(info).subscribe(result -> saveGroupInfo(result), new RequestErrorHandler(this));
        } else {
            DeviceGroup group = DeviceStore.createGroup(info.groupName, context, "");
            if (info.addGroupDevices.size() > 0) {
                for (String mac : info.addGroupDevices) {
                    BaseDeviceInfo device = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(mac);
                    if (device != null) {
                        device.getDeviceInfo().setInGroup(true);
                        DeviceStore.linkDeviceToScene(context, device, group);
                    }
                }
            }
            dismissLoading();
            deviceListFragment.loadGroups();
        }
    }

    /**
     * Mirrors the server group locally. The group row takes the server uniID and the current user
     * id, each returned member is saved with its group id in the label field, and matching known
     * devices are flagged in-group and persisted. A null member list stores only the group.
     */
    private void saveGroupInfo(SOGroupInfo info) {
        BaseDao dao = GroupInfoDao.getInstance();
        DeviceGroup deviceGroup = new DeviceGroup(ConnectionManager.getCurrent().getUserUniId());
        deviceGroup.setUniId(info.uniID);
        deviceGroup.setName(info.groupName);
        deviceGroup.setRecDate(info.recDate.getTime());
        deviceGroup.setExpanded(info.expanded);
        deviceGroup.setDescription("");
        dao.save(deviceGroup);

        if (info.userGroupDevices != null) {
            BaseDao deviceWraoDao = GroupDeviceDao.getInstance();
            for (SOGroupDevices groupDevice : info.userGroupDevices) {
                GroupDevice d = new GroupDevice();
                d.setUniId(groupDevice.uniID);
                d.setMacAddress(groupDevice.macAddress);
                d.setLabel(groupDevice.groupUniID);
                deviceWraoDao.save(d);

                BaseDeviceInfo deviceInfo = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(groupDevice.macAddress);
                if (deviceInfo != null) {
                    deviceInfo.getDeviceInfo().setInGroup(true);
                    DeviceStore.saveDeviceInfo(deviceInfo, context, true);
                }
            }
        }

        dismissLoading();
        deviceListFragment.loadGroups();
    }

    private void showSceneNameDialog() {

        showTextInputDialog("", getString(R.string.input_scene_name), "", input -> createScene(input));

    }

    /**
     * A blank or all-space name shows a toast and reopens the dialog. Logged in, the scene is
     * first saved on the server and the returned item is opened in the editor; otherwise the new
     * local item goes straight to the editor.
     */
    private void createScene(String sceneName) {
        if (sceneName.trim().equals("")) {
            Toast.makeText(context, getString(R.string.input_group_name_null), Toast.LENGTH_SHORT).show();
            showSceneNameDialog();
            return;
        }

        SceneItem item = new SceneItem(
                sceneName, ConnectionManager.getCurrent().getUserUniId());
        if (AppPrefs.getInstance().isUserLoggedIn()) {
            showLoading();
            WebServiceClient.saveSceneWithName(item, sceneName).subscribe(result -> onSceneCreated(result), new RequestErrorHandler(this));
        } else {
            openSceneEdit(item);
        }
    }

    /**
     * The name is trimmed, so "  porch " is saved as "porch". Blank input shows a toast and
     * reopens the dialog for the same device.
     */
    private void createGroupWithName(BaseDeviceInfo deviceInfo, String groupName) {
        String newName = groupName.trim();
        if (TextUtils.isEmpty(newName)) {
            Toast.makeText(context, getString(R.string.input_group_name_null), Toast.LENGTH_SHORT).show();
            showAddGroupDialog(deviceInfo);
        } else {
            SOAddGroup addGroup = new SOAddGroup();
            addGroup.groupName = newName;
            addGroup.expanded = true;
            addGroup.addGroupDevices = new ArrayList<>();
            if (deviceInfo != null)
                addGroup.addGroupDevices.add(deviceInfo.getMacAddress());

            createGroup(addGroup);
        }
    }

    /**
     * Saves the scene locally before editing; request 9 reloads scenes when the editor returns.
     */
    private void openSceneEdit(SceneItem item) {
        CustomModeRepository.saveSceneItem(context, item);
        Intent intent = new Intent(context, SceneEditActivity.class);
        intent.putExtra("SceneItem", item);
        startActivityForResult(intent, 9);
    }

    private void onSceneCreated(SOSceneItem result) {
        dismissLoading();
        openSceneEdit(result.toSceneItem());
    }

    /**
     * Theme 2 uses the dark title color and 3 the light one. Any other value, including the
     * default 1, uses the standard title color.
     */
    private void applyTextColorByTheme(TextView... views) {
        int theme = AppPrefs.getInstance().getInt("AppTheme", 1);

        if (2 == theme) {
            for (TextView v : views) {
                v.setTextColor(getResources().getColor(R.color.dark_TitleTextColor));
            }
        } else if (3 == theme) {
            for (TextView v : views) {
                v.setTextColor(getResources().getColor(R.color.light_TitleTextColor));
            }
        } else {
            for (TextView v : views) {
                v.setTextColor(getResources().getColor(R.color.TitleTextColor));
            }
        }
    }

    /**
     * Lists three themes with the stored one checked; an unknown stored value checks Default.
     * Picking one saves it and restyles the header, drawer background, list adapter and header
     * title at once, without recreating the activity.
     */
    private void showThemeDialog() {
        int theme = AppPrefs.getInstance().getInt("AppTheme", 1);

        ArrayList<ListValueItem> items = new ArrayList<>();

        ListValueItem defaultValue = new ListValueItem(1, "Default", false);
        ListValueItem darkValue = new ListValueItem(2, "Dark", false);
        ListValueItem lightValue = new ListValueItem(3, "Light", false);

        if (2 == theme) {
            darkValue.setChecked(true);
        } else if (3 == theme) {
            lightValue.setChecked(true);
        } else {
            defaultValue.setChecked(true);
        }

        items.add(defaultValue);
        items.add(darkValue);
        items.add(lightValue);

        SingleItemPickerDialog picker = new SingleItemPickerDialog(context, items, new SingleItemPickerDialog.OnItemPickedListener() {
            @Override
            public void onItemPicked(ListValueItem item) {
                AppPrefs.getInstance().saveInt("AppTheme", item.value);

                // Defaults for theme 1 and any value other than 2 or 3.
                int res = R.color.NavHeaderColor;
                int drawerBg = R.drawable.bg_a_main;

                if (item.value == 2) {
                    res = R.color.dark_NavHeaderColor;
                    drawerBg = R.color.dark_ActivityBackground;

                } else if (item.value == 3) {
                    res = R.color.light_NavHeaderColor;
                    drawerBg = R.color.light_ActivityBackground;
                }


                navHeaderView.setBackgroundResource(res);
                drawerLayout.setBackgroundResource(drawerBg);
                deviceListFragment.refreshAdapterData();

                applyTextColorByTheme(titleView);
            }
        });
        picker.show();
    }

    /**
     * Runs on an IO thread through refreshUserInfo and emits one string per call. On a device
     * access point SSID with an address in 10.10.123.x it emits a fixed status message; otherwise
     * it emits the stored user name when both a token and a login response exist, else an empty
     * string.
     */
    private void loadUserName(ObservableEmitter emitter) {
        CurrentWifiReader wifi = new CurrentWifiReader(getApplicationContext());
        if (wifi.isConnected()) {
            String ssid = wifi.getSsid();
            wifi.getBssid().toUpperCase();
            // Converts the integer Wi-Fi address to dotted form for the prefix check below.
            String ip = IpAddressUtils.toIpString(wifi.getIpAddress());

            // connected to a device's own access point
            if (AppUtils.isDeviceApSsid(ssid) && ip.startsWith("10.10.123.")) {
                emitter.onNext(getString(R.string.login_status_login_failed3));
                return;
            }
        }

        String token = AppPrefs.getInstance().getAuthToken();
        LoginResponse info = AppPrefs.getInstance().getLoginResponse();
        String uid = "";
        if (!TextUtils.isEmpty(token) && info != null) {
            uid = info.userName;
        }
        emitter.onNext(uid);
    }

    /**
     * Reads the Wi-Fi state fresh on each call, so callers always see the current network.
     */
    public boolean isOnDeviceAp() {
        CurrentWifiReader wifi = new CurrentWifiReader(this);
        return AppUtils.isOnDeviceApWifi(wifi);
    }

    /**
     * Each call builds a new observable that emits once; the name is loaded off the main thread
     * and applied on it.
     */
    public void refreshUserInfo() {

        io.reactivex.Observable.create(emitter -> loadUserName(emitter)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userName -> onUserNameChanged(userName));

    }

    /**
     * An empty name shows the local-mode or not-logged-in title. Any other string, including the
     * access-point message from loadUserName, is shown as it is. Menu visibility is re-synced
     * afterwards.
     */
    private void onUserNameChanged(Object value) {

        String un = (String) value;
        if (TextUtils.isEmpty(un)) {
            if (AppPrefs.getInstance().getBoolean("SAVE_LocalOnly_MODE", false)) {
                titleView.setText(R.string.local_mode_tilte);
            } else {
                titleView.setText(R.string.login_status_unlogin);
            }
        } else {
            titleView.setText(un);
        }

        if (isOnDeviceAp()) {
            if (addGroupMenuItem != null) {
                addGroupMenuItem.setVisible(false);
                addSceneMenuItem.setVisible(false);
            }
        } else {
            if (addGroupMenuItem != null) {
                addGroupMenuItem.setVisible(true);
                addSceneMenuItem.setVisible(true);
            }
        }
    }

    /**
     * Off a device access point, a valid session opens account management under request 10.
     * Without a session, local-only mode offers to leave that mode; otherwise login opens with
     * ACTION_ACCOUNT_INFO under request 6. On a device access point the drawer closes and the
     * router prompt shows.
     */
    private void onHeaderClick(View view) {
        Intent intent;
        if (!isOnDeviceAp()) {
            boolean localOnly = AppPrefs.getInstance().getBoolean("SAVE_LocalOnly_MODE", false);
            int requestCode = 6;
            if (AppPrefs.getInstance().isSessionValid()) {
                intent = new Intent(context, AccountManageActivity.class);
                requestCode = cancelRequestCode;
            } else {
                if (localOnly) {
                    showLocalModeLoginDialog();
                    return;
                }
                intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.setAction("ACTION_ACCOUNT_INFO");
            }
            startActivityForResult(intent, requestCode);
        } else {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            showRouterConnectDialog();
        }
    }

    /**
     * Sends the installed version code and name to the update service; a request error leaves
     * HAS_NEW_UPDATE unchanged.
     */
    private void checkAppUpdate() {

        final SoAppUpdateDetail r = new SoAppUpdateDetail();
        r.buildVersion = App.getInstance().getVersionCode();
        r.version = App.getInstance().getVersionName();
        r.fromApp = "LiteWRX";
        r.systemType = "Android";

        WebServiceClient.checkAppUpdate(r).subscribe(result -> onUpdateInfo(result), new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException rex) {
            }
        });
    }

    /**
     * Status 0 clears HAS_NEW_UPDATE, and 1, 2 and 9 set it. Status 2 also offers an optional
     * dialog, and 9 shows a non-cancellable dialog whose only button opens the download page. Any
     * other status changes nothing.
     */
    private void onUpdateInfo(SoAppUpdateInfo result) {
        if (result.status == 1) {
            AppPrefs.getInstance().saveBoolean("HAS_NEW_UPDATE", true);
        } else if (result.status == 2) {
            AppPrefs.getInstance().saveBoolean("HAS_NEW_UPDATE", true);

            // The key defaults to true, so the dialog shows until TipsDialogCallback.onNeutral
            // stores false for that build. For example, buildVersion 42 uses the key
            // IS_SHOW_TIPS_42.
            boolean notRemind = AppPrefs.getInstance().getBoolean("IS_SHOW_TIPS_" + result.data.buildVersion, true);
            if (notRemind) {
                showThreeChoiceDialog(getString(R.string.str_new_ver), result.content,
                        getString(R.string.str_update), getString(R.string.str_cancel), getString(R.string.not_remind), new TipsDialogCallback(this, result));
            }
        } else if (result.status == 9) {
            AppPrefs.getInstance().saveBoolean("HAS_NEW_UPDATE", true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.str_new_ver)).setMessage(result.content)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.str_update), (dialog, which) -> openDownloadPage(dialog, which))
                    .show();
        } else if (result.status == 0) {
            AppPrefs.getInstance().saveBoolean("HAS_NEW_UPDATE", false);
        }
    }

    /**
     * Clears the dialog's mShowing field, found by reflection on its superclass, before opening
     * the download page. A reflection failure is only printed, and the page still opens.
     */
    private void openDownloadPage(DialogInterface dialog, int which) {
        try {
            Field field = dialog.getClass()
                    .getSuperclass().getDeclaredField(
                            "mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri uri = Uri.parse("http://download.example/app/AppDown.aspx");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Uses the platform fragment manager to show the permission explanation; the view argument is
     * not used.
     */
    private void showInfoDialog(final View v) {

        BluetoothPermissionDialogFragment dialog = new BluetoothPermissionDialogFragment();
        dialog.show(getFragmentManager(), null);
    }

    private void onGpsBannerClick(final View v) {
        GPSStateBroadcastReceive.openLocationSettings(this);
    }

    private void onNewDeviceClick(final View v) {
        onAddDeviceClick();
    }

    private void hideNewDeviceBanner(final View v) {
        newDeviceLayout.setVisibility(View.GONE);
        showNewDeviceBanner = false;
    }

    /**
     * Only a true result hides the banner. Persisting SAVE_BLUETOOTH_HIDE keeps
     * updateBluetoothBanner from showing it again.
     */
    private void hideBluetoothBanner(boolean result) {
        if (result) {
            bluetoothBannerLayout.setVisibility(View.GONE);
            AppPrefs.getInstance().saveBoolean("SAVE_BLUETOOTH_HIDE", true);
        }
    }

    private void onBluetoothBannerClick(final View v) {

        showCustomYesNoDialog(getString(R.string.bluetooth_disable), getString(R.string.str_blue_tips),
                getString(R.string.not_remind), getString(R.string.str_OK), result -> hideBluetoothBanner(result));

    }

    private void hideLocationBanner(boolean result) {
        if (result) {
            locationBannerLayout.setVisibility(View.GONE);
            AppPrefs.getInstance().saveBoolean("SAVE_LOCATION_HIDE", true);
        }
    }

    /**
     * Replaces #{N} in the hint with the number of devices on the scan list page; with 3 devices
     * the hint shows 3 in that place. Zero hides the banner, and once the user has dismissed it
     * nothing changes.
     */
    private void updateNewDeviceBanner() {

        int deviceSize = BleScanManager.getInstance().getListPageDevices().size();

        if (!showNewDeviceBanner) return;

        if (deviceSize == 0) {
            newDeviceLayout.setVisibility(View.GONE);
        } else {
            String hint = getString(R.string.new_device_hint);
            hint = hint.replace("#{N}", deviceSize + "");
            newDeviceHintView.setText(hint);
            newDeviceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing without a manager. When the manager reports a network change, a toast names the
     * new SSID (skipped if the SSID is empty) and the device list is refreshed.
     */
    private void checkWifiChange() {
        ConnectionManager manager = ConnectionManager.getCurrent();
        if (manager == null) return;
        if (manager.hasNetWorkChanged()) {
            String currSsid = new CurrentWifiReader(this).getSsid();
            if (!currSsid.isEmpty()) {
                Toast.makeText(this, getString(R.string.wifi_change_to).replace("{toSSID}", currSsid), Toast.LENGTH_SHORT).show();
            }
            deviceListFragment.refresh();
        }
    }

    /**
     * synchronized together with the released flag makes teardown run once even when both the
     * back-key exit and onDestroy call it. It stops MQTT, removes this observer, closes and
     * releases the manager, and always releases the BLE helper.
     */
    private synchronized void releaseConnection() {

        Log.i("BleClientImpl", "onDestroy");
        if (released) return;
        released = true;

        if (ConnectionManager.getCurrent() != null) {
            ConnectionManager.getCurrent().destroyMqtt();
            ConnectionManager.getCurrent().deleteObserver(this);
            ConnectionManager.getCurrent().Close();
            ConnectionManager.getCurrent().release();

        }

        BleDeviceHelper.release();

        Log.i("BleClientImpl", "onDestroy");
    }
}
