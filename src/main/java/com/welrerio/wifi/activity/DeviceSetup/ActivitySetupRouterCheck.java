/*
 * Drives the setup step that waits for a device to join the user's router. It shows progress, then
 * turns the result into either a retry and help layout or a hand-off to the naming screen.
 * onCreate reads the device, router Wi-Fi, password, MAC, firmware and error record from the
 * launching Intent. startSetup then builds a SetupConnectToWiFiManager and reacts to its progress,
 * address and finish callbacks. Each success case sets the device's remote and local status before
 * goToNextScreen saves everything and moves on. A local-only result outside local-only mode first
 * passes through tryRemoteVerify, which may attach a module reply to the error record.
 */
package com.welrerio.wifi.activity.DeviceSetup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import network.CurrentWifiReader;

import com.liteWRX.wifi.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.COMM.SetupConnectToWiFiManager;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.Type.Digital_Light_0xd1;
import com.welrerio.wifi.Model.WifiInfo;
import com.welrerio.wifi.bug.ConnectRemoteErrorBean;

import text.PasswordValidator;

import app.util.AppPrefs;
import app.util.ZLog;
import app.crash.CrashReporter;
import app.christmas.DeviceStore;
import app.device.query.CommandBuilder;
import device.config.ModuleAtCommands;
import app.core.ActionIntentFactory;
import async.AsyncTaskRunner;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import com.welrerio.wifi.COMM.LedCommandRequest;
import welrerio.wifi.library.net.WifiConnectorFactory;

public class ActivitySetupRouterCheck extends ActivityBase {
    private Button tryAgainButton;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView content3Text;
    private TextView content4Text;
    private TextView hideText;
    private TextView helperText;
    private Button resetButton;
    private Button wifiSettingButton;

    /**
     * Device being set up. Its name, statuses and alias are changed here before it is saved and
     * passed to the next screen.
     */
    private BaseDeviceInfo deviceInfo;
    private String fromSsid;
    private WifiInfo wifiInfo;
    private String macId;

    /**
     * Password typed for the router. It is filled into the discovery-failure message and saved
     * under the router SSID on success.
     */
    private String routerPassword;
    private int authModeType;
    private String firmwareVer;

    /**
     * Manager for the current attempt. Each startSetup call replaces it, and Back with
     * confirmation clears its listener before leaving.
     */
    private SetupConnectToWiFiManager wifiManager;

    /**
     * Error record from the launching Intent. It receives the module reply as deviceLog and is
     * sent with both error reports.
     */
    private ConnectRemoteErrorBean connectError;
    /**
     * Loaded from the SAVE_LocalOnly_MODE preference. When true, a local-only result counts as
     * full success with no module query.
     */
    boolean localOnly;

    /**
     * Set by a Try Again tap. After that, a failed discovery also hides Try Again, so the user
     * gets one retry from this screen.
     */
    private boolean tryAgainClicked = false;

    /**
     * Gives the anonymous listener's methods a reference to the activity, where a bare this would
     * mean the listener.
     */
    ActivitySetupRouterCheck self = this;

    /**
     * Only modules that report AT support are queried. A reply and an error both end in
     * onConnectSuccess, so the query can add a device log but never change the outcome.
     */
    private void tryRemoteVerify(final String localAddr) {
        if (deviceInfo.getModuleType().isAtSupported()) {
            AsyncTaskRunner.run(Observable.create(emitter -> readModuleInfo(localAddr, emitter)))
                    .subscribe(result -> onModuleInfoRead(localAddr, result),
                            error -> onModuleInfoError(localAddr, error));
        } else {
            onConnectSuccess(localAddr);
        }
    }

    /**
     * Saves the device record, stores the router password keyed by SSID and records that SSID as
     * the last success. It then opens the naming screen, which is a separate screen for
     * Digital_Light_0xd1 devices. finish() drops this screen so Back cannot return to a finished
     * setup.
     */
    private void goToNextScreen() {
        DeviceStore.saveDeviceInfoMode0(deviceInfo, this, true);
        AppPrefs.getInstance().saveString(wifiInfo.getSsid(), routerPassword);
        AppPrefs.getInstance().saveLastSuccessSsid(wifiInfo.getSsid());
        Intent intent = new Intent();
        intent.putExtra("BaseDeviceInfo", this.deviceInfo);
        intent.putExtra("FromSSID", this.fromSsid);
        intent.setClass(this.context, this.deviceInfo instanceof Digital_Light_0xd1 ? ActivitySetupRouterOKForDigitalLights.class : ActivitySetupRouterOK.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_router_check);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.actionBar_title_Setup);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();

        // All extras are read before initViews and startSetup use them. A missing auth mode falls
        // back to 0, and missing objects stay null.
        this.deviceInfo = (BaseDeviceInfo) intent.getSerializableExtra("BaseDeviceInfo");
        this.fromSsid = intent.getStringExtra("FromSSID");
        this.wifiInfo = intent.getParcelableExtra("wifiInfo");
        this.macId = intent.getStringExtra("MAC_ID");
        this.firmwareVer = intent.getStringExtra("FirmwareVer");
        this.routerPassword = intent.getStringExtra("ToRouterPassword");
        this.authModeType = intent.getIntExtra("ToRouterAuthModeType", 0);
        this.connectError = (ConnectRemoteErrorBean) intent.getSerializableExtra("ConnectionError");
        this.localOnly = AppPrefs.getInstance().getBoolean("SAVE_LocalOnly_MODE", false);

        initViews();

        startSetup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Key code 4 with action 0 is the Back key going down. The event is always consumed, so
        // the screen only closes when the cancel dialog is confirmed.
        if ((paramInt == 4) && (paramKeyEvent.getAction() == 0)) {
            showYesNoDialog("", getString(R.string.setup_connect_cancel), paramBoolean -> {
                if (paramBoolean) {
                    Intent intent = ActionIntentFactory.intentFor(this, "liteWRX");
                    intent.setAction("ACTION_WIFI_CHANGE");
                    startActivity(intent);
                    // Detaches the manager's listener before finishing, so its callbacks no longer
                    // reach this screen.
                    this.wifiManager.setListener(null);
                    finish();
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        this.progressBar = (ProgressBar) findViewById(R.id.a_setup_router_check_progressBar);
        this.statusText = (TextView) findViewById(R.id.a_setup_router_check_tvContent2);
        this.content3Text = (TextView) findViewById(R.id.a_setup_router_check_tvContent3);
        this.content4Text = (TextView) findViewById(R.id.a_setup_router_check_tvContent4);
        this.hideText = (TextView) findViewById(R.id.a_setup_router_check_tvHide);
        this.helperText = (TextView) findViewById(R.id.a_setup_router_check_tvHelper);
        this.tryAgainButton = (Button) findViewById(R.id.a_setup_router_check_btnTryAgain);
        this.wifiSettingButton = (Button) findViewById(R.id.a_setup_router_check_btnWiFiSetting);
        this.resetButton = (Button) findViewById(R.id.a_setup_router_check_btnReset);
        // The helper link opens the FAQ page with this device's type as a query parameter.
        helperText.setOnClickListener((View view) -> openFaq(view));

        // try again
        this.tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Records the retry before restarting; onFinished reads this flag when discovery
                // fails again.
                ActivitySetupRouterCheck.this.tryAgainClicked = true;
                startSetup();
            }
        });

        // show or hide the details text
        this.hideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                int hideTxt = R.string.text_hide;
                // Toggles the details text. The label reads text_hide while the details are
                // visible and text_more while they are hidden.
                if (ActivitySetupRouterCheck.this.content4Text.getVisibility() == View.GONE) {
                    ActivitySetupRouterCheck.this.content4Text.setVisibility(View.VISIBLE);
                } else {
                    ActivitySetupRouterCheck.this.content4Text.setVisibility(View.GONE);
                    hideTxt = R.string.text_more;
                }
                ActivitySetupRouterCheck.this.hideText.setText(ActivitySetupRouterCheck.this.getString(hideTxt));
            }
        });

        // wifi setting
        this.wifiSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                Intent wifiSettingsIntent;
                // API 29 and later open the system Wi-Fi panel, and older releases open the full
                // Wi-Fi settings. Request code 13 is matched in onActivityResult.
                if (Build.VERSION.SDK_INT >= 29) {
                    wifiSettingsIntent = new Intent(Settings.Panel.ACTION_WIFI);
                } else {
                    wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                }
                ActivitySetupRouterCheck.this.startActivityForResult(wifiSettingsIntent, 13);
            }
        });

        // reset
        this.resetButton.setOnClickListener((View view) -> openResetScreen(view));
    }

    // Queries the module over TCP port 5577 and emits its reply as text.
    private static void readModuleInfo(String localIp, ObservableEmitter emitter) throws Exception{
        // Connects, sends the default config command built by CommandBuilder and emits the raw
        // reply decoded with the platform charset. An exception thrown here reaches the
        // subscriber's error callback.
        LedCommandRequest client = new LedCommandRequest(localIp);
        client.connect(5577);
        byte[] readBytes = client.send(CommandBuilder.buildDefaultConfig());
        client.close();
        emitter.onNext(new String(readBytes));
    }

    /**
     * The untyped emitter delivers an Object, which is cast back to String. It is stored as
     * deviceLog so the report sent by onConnectSuccess carries it.
     */
    private void onModuleInfoRead(String localIp, Object _a_str) {
        String a_str = (String) _a_str;
        Log.e("size", "result = " + a_str);
        connectError.deviceLog = a_str;
        onConnectSuccess(localIp);
    }

    /**
     * A failed query is ignored. Setup still completes as a local success, just without a device
     * log.
     */
    private void onModuleInfoError(String localIp, Throwable error) {
        onConnectSuccess(localIp);
    }

    private void openFaq(View view) {
        openUrl("http://faq.example:8089/wifi/faqReset?webType=Android&appFrom=LiteWRX&deviceType=" + deviceInfo.getDeviceType());
    }

    private void openResetScreen(View view) {
        Intent intent = new Intent(this, DeviceResetActivity.class);
        intent.putExtra("BaseDeviceInfo", this.deviceInfo);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on a background thread. It tags the crash-report scene and sends the add-device report
     * for the local-connected, remote-not-found case, together with localOnly and the error
     * record.
     */
    private void reportRemoteOffline() {
        CrashReport.setUserSceneTag(self, 103793);
        CrashReporter.reportAddDeviceError(self, this.localOnly, "本地在线-远程不在线", this.connectError);
    }

    private void setSocketConfig(String paramString) {
        // Passes the device address, the device's protocol config and whether its module has
        // sockets enabled to ModuleAtCommands.setSocketB. It is called only through
        // configureSocketAsync, off the UI thread.
        ModuleAtCommands.setSocketB(paramString, this.deviceInfo.getProtocolConfig(), this.deviceInfo.getModuleType().isSocketEnabled());
    }

    private void onConnectSuccess(String paramString) {
        setViewsVisibility(View.GONE, tryAgainButton, content3Text, hideText, helperText, content4Text);
        this.deviceInfo.setRemoteStatus(BaseDeviceInfo.ConnectionStatusRemote.RemoteNotFound);
        this.deviceInfo.setLocalStatus(BaseDeviceInfo.ConnectionStatusLocal.LocalConnected);
        this.deviceInfo.setAlias(paramString);
        this.statusText.setText(getString(R.string.connect_successful));

        // The report runs on its own thread so the network call does not hold up the screen change
        // below.
        new Thread(() -> reportRemoteOffline()).start();

        goToNextScreen();
    }

    private void configureSocketAsync(final String paramString) {
        new Thread(() -> setSocketConfig(paramString)).start();
    }

    private void setViewsVisibility(final int visibility, final View ...views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Resets the screen to its in-progress state, then builds a fresh manager from the current
     * fields and starts it. onCreate, Try Again and a matching return from Wi-Fi settings all call
     * this, so each call replaces the previous manager.
     */
    private void startSetup() {
        // The stored record is looked up by the device's MAC address; null means the device was
        // not stored before.
        DeviceInfo find = DeviceStore.getDeviceInfo(deviceInfo.getMacAddress(), context);
        // The stored record keeps its name in macAddress (DeviceInfoDao reads the deviceName
        // column into it), so a device stored before keeps its name.
        if (find != null) deviceInfo.setDeviceNameValue(find.getMacAddress());
        this.progressBar.setVisibility(View.VISIBLE);
        this.tryAgainButton.setVisibility(View.GONE);
        this.wifiSettingButton.setVisibility(View.GONE);
        this.content3Text.setVisibility(View.GONE);
        this.content4Text.setVisibility(View.GONE);
        this.hideText.setVisibility(View.GONE);
        this.helperText.setVisibility(View.GONE);
        this.resetButton.setVisibility(View.GONE);
        this.statusText.setText(getString(R.string.setup_router_check_text1));

        this.wifiManager = new SetupConnectToWiFiManager(this.wifiInfo, this.fromSsid, this.deviceInfo, this.routerPassword, this.macId, this.firmwareVer, this.localOnly);
        this.wifiManager.setListener(new SetupConnectToWiFiManager.WifiProgressListener() {

            @Override
            public void onNetworkUnchanged() {
                // On API 29 and later, releases the connector made by WifiConnectorFactory when
                // the manager reports the network did not change.
                if (Build.VERSION.SDK_INT >= 29) {
                    WifiConnectorFactory.create(self).release();
                }
            }

            @Override
            public void onProgress(SetupConnectToWiFiManager sender, float percent) {
                // percent is a fraction from 0 to 1, scaled to the bar's 0 to 100 range. For
                // example, 0.456 becomes 45.6 and rounds to 46.
                ActivitySetupRouterCheck.this.progressBar.setProgress(Math.round(100.0F * percent));
            }

            @Override
            public void onAddressFound(SetupConnectToWiFiManager sender, String localAddress) {
                // AK 设备需要打开远程连接并重启
                if (self.deviceInfo.isAkModule() && !self.deviceInfo.isEnabledByDefault()) {
                    ZLog.logDebug("========已经发现本地设备（AK模块）, 再打开远程功能并重启.");
                    // The socket command goes out on a background thread with the found address.
                    // Other modules need nothing at this point.
                    configureSocketAsync(localAddress);
                }
            }

            // Sends the add-device report for the case where both remote and local connection
            // failed, on the thread started by the discovery-failure case.
            private void reportFailure() {
                CrashReport.setUserSceneTag(self, 103792);
                CrashReporter.reportAddDeviceError(self, localOnly, "添加远程及本地失败", self.connectError);
            }

            @Override
            public void onFinished(SetupConnectToWiFiManager sender, SetupConnectToWiFiManager.FinishedType resultType) {
                // Every result first gets the failure layout with Try Again, explanation, help and
                // reset. Each case below then hides or shows only what differs.
                setViewsVisibility(View.GONE, progressBar, content4Text, hideText, wifiSettingButton);
                setViewsVisibility(View.VISIBLE, tryAgainButton, content3Text, helperText, resetButton);
                switch (resultType) {
                    case FinishedType_DiscorveDeviceFailed: {
                        // The two templates get their placeholders filled: {ToSSID} and {PWD} take
                        // the router name and typed password, and {MAC} takes the device MAC. The
                        // second message starts hidden behind the more/hide toggle.
                        ActivitySetupRouterCheck.this.hideText.setVisibility(View.VISIBLE);
                        // hide try again after a retry
                        if (tryAgainClicked) ActivitySetupRouterCheck.this.setViewsVisibility(View.GONE, tryAgainButton);
                        String ToRouterPWD_string = ActivitySetupRouterCheck.this.getString(R.string.setup_router_check_text4);
                        String ChangeDevice_string = ActivitySetupRouterCheck.this.getString(R.string.setup_router_check_text5);
                        String ToRouterPWD2_string = ToRouterPWD_string.replace("{ToSSID}", wifiInfo.getSsid())
                                .replace("{PWD}", routerPassword);
                        String ChangeDevice2_string = ChangeDevice_string.replace("{MAC}", deviceInfo.getMacAddress());
                        ActivitySetupRouterCheck.this.statusText.setText(ToRouterPWD2_string);
                        ActivitySetupRouterCheck.this.content4Text.setText(ChangeDevice2_string);
                        new Thread(() -> reportFailure()).start();
                    }
                    break;
                    case FinishedType_NetworkNotChange:
                        // The failure layout stays, with the message for a network that did not
                        // change.
                        ActivitySetupRouterCheck.this.statusText.setText(ActivitySetupRouterCheck.this.getString(R.string.setup_router_check_text2));
                        break;
                    case FinishedType_NetworkToRouterFailed:
                        // Replaces the failure layout with only the Wi-Fi settings button.
                        // Returning from settings on the router SSID restarts setup.
                        setViewsVisibility(View.GONE, progressBar, content4Text, hideText, tryAgainButton, resetButton, content3Text, helperText);
                        setViewsVisibility(View.VISIBLE, wifiSettingButton);
                        String ToRouterFailed_string = ActivitySetupRouterCheck.this.getString(R.string.setup_router_check_text3_New);
                        // The status text is built by PasswordValidator.highlight from the
                        // template, the {ToSSID} placeholder, the router SSID and a fixed color.
                        ActivitySetupRouterCheck.this.statusText.setText(PasswordValidator.highlight(
                                "{ToSSID}",
                                wifiInfo.getSsid(),
                                ToRouterFailed_string,
                                Color.parseColor("#3ba1ee"),
                                25));
                        break;
                    case FinishedType_Success:
                        // Both links work: the device is marked online remotely and locally, and
                        // the discovered address becomes its alias.
                        ActivitySetupRouterCheck.this.setViewsVisibility(View.GONE, tryAgainButton, content3Text, content4Text, helperText, hideText, resetButton);
                        deviceInfo.setRemoteStatus(BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine);
                        deviceInfo.setLocalStatus(BaseDeviceInfo.ConnectionStatusLocal.LocalConnected);
                        deviceInfo.setAlias(sender.getDiscoveredAddress());

                        ActivitySetupRouterCheck.this.statusText.setText(ActivitySetupRouterCheck.this.getString(R.string.connect_successful));
                        goToNextScreen();
                        break;
                    case FinishedType_Success_LocalOnly:
                        // In local-only mode this is a full success. Otherwise tryRemoteVerify
                        // runs, and the statuses are set later in onConnectSuccess.
                        if (ActivitySetupRouterCheck.this.localOnly) {
                            ActivitySetupRouterCheck.this.setViewsVisibility(View.GONE, tryAgainButton, content3Text, content4Text, helperText, hideText);
                            deviceInfo.setRemoteStatus(BaseDeviceInfo.ConnectionStatusRemote.RemoteNotFound);
                            deviceInfo.setLocalStatus(BaseDeviceInfo.ConnectionStatusLocal.LocalConnected);
                            deviceInfo.setAlias(sender.getDiscoveredAddress());

                            ActivitySetupRouterCheck.this.statusText.setText(ActivitySetupRouterCheck.this.getString(R.string.connect_successful));
                            goToNextScreen();
                            break;
                        } else {
                            ActivitySetupRouterCheck.this.tryRemoteVerify(sender.getDiscoveredAddress());
                        }

                        break;
                    case FinishedType_Success_RemoteOnly:
                        // Only the remote link works: the device is marked remote-online and
                        // local-not-found, and no alias is set.
                        ActivitySetupRouterCheck.this.setViewsVisibility(View.GONE, tryAgainButton, content3Text, content4Text, helperText, hideText, resetButton);
                        deviceInfo.setRemoteStatus(BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine);
                        deviceInfo.setLocalStatus(BaseDeviceInfo.ConnectionStatusLocal.LocalNotFound);

                        ActivitySetupRouterCheck.this.statusText.setText(ActivitySetupRouterCheck.this.getString(R.string.connect_successful));
                        goToNextScreen();
                        break;
                }
            }
        });
        // Starts only after the listener is attached, so every callback of this attempt reaches
        // it.
        this.wifiManager.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Restarts only when the phone is connected and its SSID matches the router SSID, ignoring
        // case. Otherwise the Wi-Fi settings layout stays.
        if (requestCode == 13) {
            CurrentWifiReader wifiReader = new CurrentWifiReader(this.context);
            if (wifiReader.isConnected()) {
                String currentSsid = wifiReader.getSsid();
                if (currentSsid != null && !currentSsid.isEmpty()) {
                    if (currentSsid.equalsIgnoreCase(this.wifiInfo.getSsid())) {
                        startSetup();
                    }
                }
            }
        }
    }
}
