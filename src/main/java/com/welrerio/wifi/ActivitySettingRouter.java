/*
 * Lists the devices held by the current ConnectionManager, sorted by type and then by name, and
 * rebuilds that list on start, after deletions and whenever the manager reports a device state or
 * device list change. Tapping a row opens an action sheet whose entries depend on the device's
 * local, remote and BLE status. The entries lead to the device info screen, to remote settings
 * (through a login round trip when the session is invalid), to deletion, to wiring type selection,
 * or to BLE router setup. Deletion removes the device through the web service, a module reload
 * over WiFi or a BLE disconnect, depending on status and login. The successful paths then drop the
 * device from DeviceStore and redraw the list. selectedDevice carries the chosen device across the
 * login activity.
 */
package com.welrerio.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.ui.list.RouterListAdapter;
import app.scene.WebServiceClient;
import ble.BleDeviceHelper;
import callback.RequestErrorCallback;
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import com.google.gson.Gson;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.activity.DeviceInfo.deviceInfo.DeviceInfoActivity;
import com.welrerio.wifi.activity.User.LoginActivity;

import device.config.ModuleAtCommands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

import app.popup.ActionSheetPopup;
import app.popup.WiringTypePopup;

import app.device.query.CommandBuilder;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import result.Result2;

import app.util.AppPrefs;

import scan.ScanResult2;

import app.christmas.DeviceStore;

public class ActivitySettingRouter extends ActivityOtherBase implements Observer {

    private static final String TAG = ActivitySettingRouter.class.getName();

    /**
     * Alias of the activity, used from the anonymous popup, dialog and task classes where this
     * would name the inner object.
     */
    ActivitySettingRouter self = this;

    /**
     * Backing list of deviceAdapter. It is refilled in place with clear and addAll, so the adapter
     * keeps pointing at the same list object.
     */
    private ArrayList<BaseDeviceInfo> deviceList = new ArrayList<>();
    /**
     * Set only when the user agrees to log in. It stays set afterwards, and onActivityResult reads
     * it to reopen remote settings.
     */
    private BaseDeviceInfo selectedDevice;

    private RouterListAdapter deviceAdapter;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_router);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The observer is only registered when a ConnectionManager exists; refreshDeviceList below
        // likewise checks getCurrent() before use.
        if (ConnectionManager.getCurrent() != null) {
            // Paired with deleteObserver in onDestroy. While registered, update runs for each
            // notification the manager sends.
            ConnectionManager.getCurrent().addObserver(this);
        }

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.menu_device_manage));

        // Must run before refreshDeviceList, which calls notifyDataSetChanged on the adapter
        // created here.
        initListView();
        refreshDeviceList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no extra items. Home is
        // still handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to this screen, so changes made in DeviceInfoActivity or remote
        // settings show up. On first launch the list is built here a second time after onCreate.
        refreshDeviceList();
    }

    @Override
    protected void onDestroy() {
        if (ConnectionManager.getCurrent() != null) {
            ConnectionManager.getCurrent().deleteObserver(this);
        }
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {

        // Only these two notification types trigger a rebuild; any other argument is ignored.
        if (arg.equals(ConnectionManager.NotifyChangedType.NotifyChangedType_DeviceStateChanged) ||
                arg.equals(ConnectionManager.NotifyChangedType.NotifyChangedType_DeviceListChanged)) {
            refreshDeviceList();
        }
    }

    private void initListView() {
        ListView listView = findViewById(R.id.a_setting_router_listView);
        TextView emptyView = findViewById(R.id.a_setting_router_tvNoDevice);
        rootView = findViewById(R.id.rootView);

        // The empty text view is shown in place of the list whenever the adapter has no rows, for
        // example when no ConnectionManager exists.
        listView.setEmptyView(emptyView);
        deviceAdapter = new RouterListAdapter(this, deviceList);
        listView.setAdapter(deviceAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    private void refreshDeviceList() {

        // Cleared first, so with no ConnectionManager the list ends up empty rather than keeping
        // stale rows.
        deviceList.clear();
        if (ConnectionManager.getCurrent() != null) {
            ArrayList<BaseDeviceInfo> allDeviceModules = ConnectionManager.getCurrent().getAllDeviceModules();
            deviceList.addAll(allDeviceModules);
        }

        Collections.sort(deviceList, (device1, device2) -> compareDevices(device1, device2));

        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Orders by numeric device type ascending, then by name using String.compareTo, which compares
     * character codes. Example: types 3 and 1 give 3 - 1 = 2, so the type 1 device comes first.
     * Two devices of the same type named "Lamp" and "desk" sort "Lamp" first, because uppercase
     * letters have lower codes.
     */
    private static int compareDevices(BaseDeviceInfo x, BaseDeviceInfo y) {
        if (x.getDeviceType() != y.getDeviceType()) {
            return x.getDeviceType() - y.getDeviceType();
        }

        return x.getName().compareTo(y.getName());
    }

    private void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes deviceList directly, which holds because the adapter is backed by
        // that same list.
        showDeviceMenu(deviceList.get(position));
    }

    /**
     * Builds the action sheet from the device's connection state. Value 0 is always present; 1 is
     * added only with a local connection, and 4 (wiring type) with it for modules that have wiring
     * types; 2 (delete) only when offline or reachable only remotely;
     * otherwise 3 (delete with reset) plus 5 when BLE is online.
     */
    public void showDeviceMenu(BaseDeviceInfo device) {

        // The initial capacity of 2 is only a hint; the list grows as entries are added.
        ArrayList<ListValueItem> itemList = new ArrayList<>(2);
        itemList.add(new ListValueItem(0, getString(R.string.str_device_info)));

        if (device.getLocalStatus() == BaseDeviceInfo.ConnectionStatusLocal.LocalConnected) {
            itemList.add(new ListValueItem(1, getString(R.string.Setting_RemoteSetting)));
            // the wiring choice (value 4) is offered for modules that have wiring types
            if (device.isSubtypeL()) {
                itemList.add(new ListValueItem(4, getString(R.string.select_wiring_type)));
            }
        }

        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OffLine ||
                device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineRemoteOnly) {
            itemList.add(new ListValueItem(2, getString(R.string.TIMER_Item_Delete)));
        } else if (device.getLocalStatus() == BaseDeviceInfo.ConnectionStatusLocal.LocalConnected ||
                device.getBleStatus() == BaseDeviceInfo.ConnectionStatusBle.BleOnline) {
            itemList.add(new ListValueItem(3, getString(R.string.TIMER_Item_Delete)));
            if (device.getBleStatus() == BaseDeviceInfo.ConnectionStatusBle.BleOnline) {
                itemList.add(new ListValueItem(5, getString(R.string.str_connect_to_router)));
            }
        }

        // Choices are dispatched by each item's value, not its position, so the order in which
        // entries were added does not matter. The device is captured from the enclosing call.
        ActionSheetPopup sheetPopup = new ActionSheetPopup(this) {
            @Override
            public void onItemSelected(int pos, ListValueItem selected) {
                if (selected.value == 0) {
                    openDeviceInfo(device);
                } else if (selected.value == 1) {
                    openRemoteSetting(device);
                } else if (selected.value == 2) {
                    // The "{DeviceName}" placeholder in the title is replaced with the device
                    // name. Value 2 asks without a note, while value 3 below adds the reset note.
                    String title = ActivitySettingRouter.this.getString(R.string.Setting_DeleteResetTitle).replace("{DeviceName}", device.getName());
                    self.showYesNoDialog(title, null, (result) -> confirmDeleteLocal(device, result));
                } else if (selected.value == 3) {
                    String title = ActivitySettingRouter.this.getString(R.string.Setting_DeleteResetTitle).replace("{DeviceName}", device.getName());
                    self.showYesNoDialog(title, ActivitySettingRouter.this.getString(R.string.Setting_DeleteResetNote), (result) -> confirmDeleteRemote(device, result));
                } else if (selected.value == 4) {
                    ArrayList<BaseDeviceInfo> onlineDevices = new ArrayList<>();
                    // The single device is wrapped in a list because batchChange and
                    // changeDeviceGroup work on a list of devices.
                    onlineDevices.add(device);
                    batchChange(onlineDevices);
                } else if (selected.value == 5) {
                    String message = ActivitySettingRouter.this.getString(R.string.str_ble_tips_connect_router).replace("{DeviceName}", device.getName());
                    showCustomYesNoDialog(ActivitySettingRouter.this.getString(R.string.str_ble_tips_connect_router_title), message,
                            ActivitySettingRouter.this.getString(R.string.str_confirm), ActivitySettingRouter.this.getString(R.string.str_No),
                            (result) -> confirmBindRemote(device, result));
                } else if (selected.value == 6) {
                    // Looks up the stored info for the device by MAC and serialises selected
                    // fields to JSON with Gson. That JSON is encoded as a 250 dp black QR code
                    // with the launcher icon as its logo and shown in a dialog. The lookup must
                    // return a non-null DeviceInfo.
                    DeviceInfo info = DeviceStore.getDeviceInfo(device.getMacAddress(), App.getInstance());
                    ScanResult2 scanResult = new ScanResult2(info.getModuleType().getModuleId(), info.getMacAddress(), info.getDeviceType(),
                            info.getLedVersion(), info.getModuleId(), info.getBleVersion());
                    String json = new Gson().toJson(scanResult);
                    Bitmap logo = BitmapFactory.decodeResource(ActivitySettingRouter.this.getResources(), R.mipmap.ic_launcher);
                    Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(json, BGAQRCodeUtil.dp2px(ActivitySettingRouter.this, 250.0F), Color.parseColor("#000000"), logo);
                    Log.i(TAG, json);

                    ImageView image = new ImageView(ActivitySettingRouter.this);
                    image.setImageBitmap(bitmap);
                    image.setPadding(50, 50, 50, 50);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettingRouter.this)
                            .setTitle("")
                            .setView(image);
                    builder.show();
                }
            }
        };
        sheetPopup.setItems(itemList);
        // Anchored on rootView, which initListView captured.
        sheetPopup.show2(rootView);
    }


    private void openDeviceInfo(BaseDeviceInfo device) {
        Intent intent = new Intent(this, DeviceInfoActivity.class);
        // putExtra only accepts Serializable or Parcelable objects here, so BaseDeviceInfo travels
        // under the key "BaseDeviceInfo" as one of those.
        intent.putExtra("BaseDeviceInfo", device);

        startActivity(intent);
    }

    private void openRemoteSetting(BaseDeviceInfo device) {

        if (AppPrefs.getInstance().isSessionValid()) {

            Intent intent = new Intent(this, ActivitySettingRemote.class);
            intent.putExtra("BaseDeviceInfo", device);

            startActivity(intent);
        } else {
            // Choosing yes in this dialog leads to onLoginResult, which starts the login screen.
            self.showYesNoDialog(self.getString(R.string.ETAcct_MustBoundTitle), self.getString(R.string.ETAcct_MustBoundNote), (result) -> onLoginResult(device, result));
        }
    }

    private void onLoginResult(BaseDeviceInfo device, boolean doLogin) {
        if (doLogin) {
            selectedDevice = device;
            Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
            // Request code 6 is matched in onActivityResult. On RESULT_OK the stored device goes
            // back through openRemoteSetting, which checks the session again.
            startActivityForResult(intent, 6);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            if (selectedDevice != null) {
                openRemoteSetting(selectedDevice);
            }
        } else if (requestCode == 3) {
            refreshDeviceList();
        }
    }

    private void confirmBindRemote(BaseDeviceInfo device, boolean result) {
        if (result) {
            BleDeviceHelper.openBleSetting(self, device);
        }
    }

    private void confirmDeleteLocal(BaseDeviceInfo device, boolean result) {
        if (result) {
            deleteLocalDevice(device);
        }
    }

    private void confirmDeleteRemote(BaseDeviceInfo device, boolean result) {
        if (result) {
            deleteRemoteDevice(device);
        }
    }

    private void deleteRemoteDevice(BaseDeviceInfo device) {
        // When the user is not logged in or the device is not remote online, the web call is
        // skipped. Local teardown then runs with its own progress indicator. Otherwise a loading
        // indicator is shown first, and deleteDevice2 runs after the server removal succeeds.
        if (!AppPrefs.getInstance().isUserLoggedIn() || device.getRemoteStatus() != BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine) {
            deleteDevice2(device, true);
            return;
        }

        showLoadingWithMessage(getString(R.string.txt_Loading));

        WebServiceClient.removeDevice(device.getMacAddress())
                .subscribe(result -> onRemoteDeleteDone(device, result),
                        new RequestErrorCallback() {
                            @Override
                            public void onError(RequestErrorException ex) {
                                // On failure the loading indicator is dismissed and the device
                                // stays in every list.
                                dismissLoading();
                                Toast.makeText(context, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    private void deleteLocalDevice(BaseDeviceInfo device) {

        // With BLE offline the device is removed from DeviceStore and ConnectionManager at once,
        // without a network call. Otherwise the web service removal must succeed before
        // onLocalDeleteDone removes it locally.
        if (device.getBleStatus() == BaseDeviceInfo.ConnectionStatusBle.BleOffline) {
            DeviceStore.removeDevice(device.getMacAddress(), context);
            ConnectionManager.getCurrent().deleteDevice(device);
            Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
            refreshDeviceList();
        } else {
            showLoadingWithMessage(getString(R.string.txt_Loading));

            WebServiceClient.removeDevice(device.getMacAddress())
                    .subscribe(result -> onLocalDeleteDone(device, result),
                            new RequestErrorCallback() {
                                @Override
                                public void onError(RequestErrorException ex) {
                                    dismissLoading();
                                    Toast.makeText(context, R.string.delete_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
        }
    }

    private void onRemoteDeleteDone(BaseDeviceInfo device, Boolean result) {
        // Passes false because deleteRemoteDevice already shows the loading indicator;
        // deleteDevice2 dismisses it.
        deleteDevice2(device, false);
    }

    private void onLocalDeleteDone(BaseDeviceInfo device, Boolean result) {
        dismissLoading();
        Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
        DeviceStore.removeDevice(device.getMacAddress(), context);
        ConnectionManager.getCurrent().deleteDevice(device);
        refreshDeviceList();
    }

    /**
     * Handles only two statuses. WiFi runs a module reload on the device IP off the main thread.
     * BLE disconnects and drops the device from DeviceStore and the BLE cache. A device in any
     * other status is left untouched. showProgress decides whether this method shows its own
     * loading indicator.
     */
    private void deleteDevice2(BaseDeviceInfo device, boolean showProgress) {
        if (showProgress) {
            showLoadingWithMessage(getString(R.string.txt_Loading));
        }

        if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnLineLocal_Wifi) {
            AsyncTask<String, Void, Result2<Boolean>> asyncTask = new AsyncTask<String, Void, Result2<Boolean>>() {
                @Override
                protected Result2<Boolean> doInBackground(String... strings) {
                    // The device IP arrives as the single execute argument.
                    return ModuleAtCommands.reloadModule(strings[0]);
                }

                @Override
                protected void onPostExecute(Result2<Boolean> result2) {
                    dismissLoading();

                    // A result code of 0 counts as success and the device is removed. Any other
                    // code keeps the device and shows a retry message.
                    if (result2.getCode() == 0) {
                        Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
                        DeviceStore.removeDevice(device.getMacAddress(), context);
                        ConnectionManager.getCurrent().deleteDevice(device);
                        refreshDeviceList();
                    } else {
                        Toast.makeText(self, R.string.java_SetDef_failed_try_again, Toast.LENGTH_LONG).show();
                    }

                    super.onPostExecute(result2);
                }
            };

            asyncTask.execute(device.getDeviceIp());
        } else if (device.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            BleDeviceHelper.disconnectDevice(device.getMacAddress());

            dismissLoading();
            Toast.makeText(context, R.string.delete_successful, Toast.LENGTH_SHORT).show();
            DeviceStore.removeDevice(device.getMacAddress(), context);
            // In the BLE branch the device leaves the BLE helper's cache, not ConnectionManager
            // through deleteDevice.
            BleDeviceHelper.removeFromCache(device);
            refreshDeviceList();
        }
    }

    private void batchChange(ArrayList<BaseDeviceInfo> onlineDevices) {
        // The popup's initial choice comes from the first device's stored wiring type, not from
        // these arguments.
        changeDeviceGroup("", 0, onlineDevices);
    }

    private void changeDeviceGroup(String groupMac, int wiringType, ArrayList<BaseDeviceInfo> onlineDevices) {
        // onlineDevices.get(0) needs a non-empty list. Inside onWiringTypeSelected, wiringType is
        // the user's pick, because that parameter shadows this method's parameter of the same
        // name.
        WiringTypePopup wiringTypePopup = new WiringTypePopup(this, onlineDevices.get(0).getWiringType()) {
            @Override
            public void onWiringTypeSelected(int wiringType) {

                ArrayList<BaseDeviceInfo> changedDevices = new ArrayList<>();
                for (BaseDeviceInfo device : onlineDevices) {
                    // Only devices for which isSubtypeL is true have the type saved and receive
                    // the command; others are skipped without notice.
                    if (device.isSubtypeL()) {
                        device.saveWiringType(wiringType);
                        changedDevices.add(device);
                    }
                }

                // Redraws the rows so the saved wiring type shows before the command is sent.
                deviceAdapter.notifyDataSetChanged();

                if (changedDevices.size() > 0) {
                    // One command is built from the picked wiring type and sent to all changed
                    // devices together. Nothing is sent if no device qualified.
                    byte[] command = CommandBuilder.buildSingleChannel(wiringType);
                    self.sendCommandToDevices(command, changedDevices);
                }
            }
        };

        wiringTypePopup.show2(rootView);
    }
}
