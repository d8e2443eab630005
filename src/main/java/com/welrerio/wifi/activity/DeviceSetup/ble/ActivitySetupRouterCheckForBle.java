/*
 * Shows the progress and outcome of handing router credentials to a device over BLE. onCreate
 * reads the device, router, password and error-report data from the launching intent.
 * startConnectFlow then resets the screen to its in-progress state, builds a
 * SetupBLEConnectToWiFiManager and maps its progress and finish callbacks onto the views. Success
 * saves the device and password and moves to a completion page. A local-only result either does
 * the same or first pulls a status map from the device into the error report. Failures offer
 * retry, Wi-Fi settings or reset, and both retry and a return from Wi-Fi settings rerun
 * startConnectFlow.
 */
package com.welrerio.wifi.activity.DeviceSetup.ble;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import network.CurrentWifiReader;

import app.christmas.DeviceStore;
import app.crash.CrashReporter;
import app.util.AppPrefs;
import app.util.ZLog;
import device.wifi.WifiDeviceRegistry;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.example.blelibrary.protocol.ConfigureParams;
import com.liteWRX.wifi.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.COMM.SetupBLEConnectToWiFiManager;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.Type.Digital_Light_0xd1;
import com.welrerio.wifi.Model.BleWifiInfo;
import com.welrerio.wifi.activity.DeviceSetup.ActivitySetupRouterOK;
import com.welrerio.wifi.activity.DeviceSetup.ActivitySetupRouterOKForDigitalLights;
import com.welrerio.wifi.activity.DeviceSetup.DeviceResetActivity;
import com.welrerio.wifi.bug.ConnectRemoteErrorBean;

import text.PasswordValidator;

import java.util.HashMap;

import app.core.ActionIntentFactory;

public class ActivitySetupRouterCheckForBle extends ActivityBase{
    /**
     * Alias of this activity, used as the context for crash reporting inside background-thread
     * lambdas.
     */
    ActivitySetupRouterCheckForBle self = this;

    private ProgressBar progressBar;
    private TextView contentText, extraText1, extraText2, toggleHintView, helperText;
    private Button btnTryAgain, btnWifiSettings, btnReset;

    private BaseDeviceInfo deviceInfo;
    private String fromSsid;
    private BLERouterWifiInfo routerWifiInfo;
    private String macId;
    private BleWifiInfo bleWifiInfo;

    /**
     * Error report prepared by the previous screen. onCreate adds the router SSID and auth
     * capabilities, and the status-fetch paths append to its errorDetail before it is reported.
     */
    private ConnectRemoteErrorBean connectError;
    /**
     * Read from preferences in onCreate. It decides whether a local-only result counts as success
     * directly or is first examined through fetchDeviceErrorLog.
     */
    boolean localOnlyMode;
    ConfigureParams configureParams;

    /**
     * Current connection manager, replaced on every startConnectFlow call. Its listener is cleared
     * on a confirmed cancel so late callbacks stop updating this screen.
     */
    private SetupBLEConnectToWiFiManager mgr;

    /**
     * Set on the first retry tap and not cleared here, so after that any discovery failure leaves
     * the retry button hidden.
     */
    private boolean retryTapped = false;


    /**
     * Handles the return from the Wi-Fi settings screen; request code 13 matches the one
     * btnWifiSettings uses. The flow restarts only if the phone is now on a Wi-Fi whose SSID
     * equals the router's, compared case-insensitively. A null or empty SSID, or a different
     * network, leaves the failure screen as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 13) return;

        CurrentWifiReader connectivityManager = new CurrentWifiReader(context);
        if (connectivityManager.isConnected()) {
            String netSSID = connectivityManager.getSsid();
            if (netSSID != null && !netSSID.isEmpty()) {
                if (netSSID.equalsIgnoreCase(routerWifiInfo.getSsid())) startConnectFlow();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_router_check);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.actionBar_title_Setup);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        deviceInfo = (BaseDeviceInfo) intent.getSerializableExtra("BaseDeviceInfo");
        fromSsid = intent.getStringExtra("FromSSID");
        routerWifiInfo = (BLERouterWifiInfo)intent.getSerializableExtra("BLEWifiInfo");
        macId = intent.getStringExtra("MAC_ID");
        configureParams = (ConfigureParams) intent.getSerializableExtra("ConfigureParams");
        connectError = (ConnectRemoteErrorBean) intent.getSerializableExtra("ConnectionError");
        this.bleWifiInfo = getIntent().getParcelableExtra("configDevice");
        this.localOnlyMode = AppPrefs.getInstance().getBoolean("SAVE_LocalOnly_MODE", false);

        // The ConnectionError, BLEWifiInfo and ConfigureParams extras must be present. The report
        // is stamped with the target SSID and the capabilities derived from the auth setting
        // before any attempt runs.
        connectError.ssid = routerWifiInfo.getSsid();
        connectError.capabilities = ConfigureParams.getCapabilities(configureParams.getAuth());

        // Views must be bound before startConnectFlow, which writes to them immediately.
        initViews();
        startConnectFlow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the toolbar with no menu items.
        return true;
    }



    /**
     * Opens the reset FAQ page in the browser, passing the device type as a query parameter.
     */
    private void showResetFAQ(View view) {
        openUrl("http://faqsys.example:8089/wifi/faqReset?webType=Android&appFrom=SampleApp&deviceType=" + deviceInfo.getDeviceType());
    }

    /**
     * Hands the device to the reset screen and finishes, so pressing back from there does not
     * return here.
     */
    private void onShowReset(View view){
        Intent intent= new Intent(this, DeviceResetActivity.class);
        intent.putExtra("BaseDeviceInfo", deviceInfo);
        startActivity(intent);
        finish();
    }

    /**
     * Persists the device, stores the router password under its SSID and records that SSID as the
     * last success. It then opens a completion page chosen by class: Digital_Light_0xd1 instances
     * get their own page. Finishing removes this screen from the back stack.
     */
    private void goToSetupOkPage(){
        DeviceStore.saveDeviceInfoMode0(deviceInfo, this,true);
        AppPrefs.getInstance().saveString(routerWifiInfo.getSsid(),configureParams.getPassword());
        AppPrefs.getInstance().saveLastSuccessSsid(routerWifiInfo.getSsid());

        Intent intent = new Intent();
        intent.putExtra("BaseDeviceInfo", deviceInfo);
        intent.putExtra("FromSSID",fromSsid);
        if (deviceInfo instanceof Digital_Light_0xd1){
            intent.setClass(context, ActivitySetupRouterOKForDigitalLights.class);
        } else {
            intent.setClass(context, ActivitySetupRouterOK.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Applies one visibility to each given view; passing no views does nothing.
     */
    private void setViewsVisibility(int visibility, View... views) {
        for (View view : views) view.setVisibility(visibility);
    }


    /**
     * Starts or restarts a connection attempt. It shows a spinner with the first status text and
     * hides every action, builds a fresh manager from the stored extras and the configured
     * password, and starts it. All outcome handling lives in the listener below.
     */
    private void startConnectFlow() {
        DeviceInfo storedInfo = DeviceStore.getDeviceInfo(this.deviceInfo.getMacAddress(), context);
        //有可能之前加过设备了。
        if (storedInfo != null) this.deviceInfo.setDeviceNameValue(storedInfo.getMacAddress());

         // Resets everything a previous failure may have shown, so a retry starts from the same
         // screen state as the first attempt.
         this.progressBar.setVisibility(View.VISIBLE);
         this.btnTryAgain.setVisibility(View.GONE);
         this.btnWifiSettings.setVisibility(View.GONE);
         this.extraText1.setVisibility(View.GONE);
         this.extraText2.setVisibility(View.GONE);
         this.toggleHintView.setVisibility(View.GONE);
         this.helperText.setVisibility(View.GONE);
         this.btnReset.setVisibility(View.GONE);
         this.contentText.setText(getString(R.string.setup_router_check_text1));

        String wifiPwd = this.configureParams.getPassword();
        mgr = new SetupBLEConnectToWiFiManager(this.bleWifiInfo, routerWifiInfo, this.fromSsid, this.deviceInfo, wifiPwd, this.macId, this.localOnlyMode);
        mgr.setListener(new SetupBLEConnectToWiFiManager.BleProgressListener() {
            @Override
            public void onProgress(SetupBLEConnectToWiFiManager mgr, float progress) {
                // Progress arrives as a fraction and is scaled to percent; for example, 0.426
                // becomes round(42.6) = 43.
                progressBar.setProgress(Math.round(100 * progress));
            }

            @Override
            public void onFinished(SetupBLEConnectToWiFiManager mgr, SetupBLEConnectToWiFiManager.FinishedType type) {
                ActivitySetupRouterCheckForBle activity = ActivitySetupRouterCheckForBle.this;

                // Default finish layout: spinner hidden, and retry, hint text, FAQ link and reset
                // shown. Each case below adjusts from this.
                setViewsVisibility(View.GONE, progressBar, extraText2, toggleHintView, btnWifiSettings);
                setViewsVisibility(View.VISIBLE, btnTryAgain, extraText1, helperText, btnReset);

                switch (type) {
                    case FinishedType_NetworkToRouterFailed: {
                        // A router-join failure shows only the Wi-Fi settings button, so the user
                        // can join the router by hand and come back through onActivityResult.
                        setViewsVisibility(View.GONE, progressBar, extraText2, toggleHintView, btnTryAgain, btnReset, extraText1, helperText);
                        setViewsVisibility(View.VISIBLE, btnWifiSettings);
                        String contentText2 = getString(R.string.setup_router_check_text3_New);
                        // The {ToSSID} placeholder in the template is replaced by the router SSID
                        // and drawn in the highlight color.
                        contentText.setText(PasswordValidator.highlight("{ToSSID}", routerWifiInfo.getSsid(), contentText2, Color.parseColor("#3ba1ee"), 25));
                        break;
                    }
                    case FinishedType_Success:
                        // Full success marks the device reachable both remotely and locally,
                        // stores the discovered address as alias, and moves on.
                        setViewsVisibility(View.GONE, btnTryAgain, extraText1, extraText2, helperText, toggleHintView, btnReset);
                        deviceInfo.setRemoteStatus(BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine);
                        deviceInfo.setLocalStatus(BaseDeviceInfo.ConnectionStatusLocal.LocalConnected);
                        deviceInfo.setAlias(mgr.getDiscoveredAddress());
                        contentText.setText(getString(R.string.connect_successful));
                        goToSetupOkPage();
                        break;
                    case FinishedType_Success_LocalOnly:
                        // In local-only mode, reaching the device locally is the goal, so this
                        // counts as success with remote marked not found. Otherwise the device
                        // status is fetched first and added to the error report.
                        if (localOnlyMode) {
                            setViewsVisibility(View.GONE, btnTryAgain, extraText1, extraText2, helperText, toggleHintView);
                            deviceInfo.setRemoteStatus(BaseDeviceInfo.ConnectionStatusRemote.RemoteNotFound);
                            deviceInfo.setLocalStatus(BaseDeviceInfo.ConnectionStatusLocal.LocalConnected);
                            deviceInfo.setAlias(mgr.getDiscoveredAddress());
                            contentText.setText(getString(R.string.connect_successful));
                            goToSetupOkPage();
                        } else {
                            activity.fetchDeviceErrorLog(mgr.getDiscoveredAddress());
                        }
                        break;
                    case FinishedType_DiscorveDeviceFailed: {
                        // Device not found after setup: retry (until first tapped), reset and FAQ
                        // stay visible, and the hint toggle appears. The detailed text with SSID,
                        // password and MAC goes into extraText2, which stays hidden until toggled.
                        toggleHintView.setVisibility(View.VISIBLE);
                        if (retryTapped) setViewsVisibility(View.GONE, btnTryAgain);
                        String text4Template = getString(R.string.setup_router_check_text4);
                        String text5Template = getString(R.string.setup_router_check_text5);
                        String text4 = text4Template.replace("{ToSSID}", routerWifiInfo.getSsid()).replace("{PWD}", configureParams.getPassword());
                        String text5 = text5Template.replace("{MAC}", deviceInfo.getMacAddress());
                        contentText.setText(text4);
                        extraText2.setText(text5);

                        // Reporting runs on its own thread so the failure screen is not held up by
                        // it.
                        new Thread(() -> {
                            CrashReport.setUserSceneTag(self, 164773);
                            CrashReporter.reportAddDeviceError(self, localOnlyMode, "BLE 添加远程及本地失败", connectError);

                        }).start();
                        break;
                    }
                }
            }
        });
        mgr.start();
    }

    /**
     * Asks the registry's client for this device's status. Either outcome ends in
     * onConnectSuccess, after the status map or the error message has been appended to the report.
     */
    private void fetchDeviceErrorLog(final String yoursAddr) {
        WifiDeviceRegistry.getOrCreateClient(this.bleWifiInfo.toLedNetDevice())
                .getStatus(hashMap -> finishWithDeviceLog(yoursAddr, hashMap), throwable -> finishWithError(yoursAddr, throwable));
    }

    private void finishWithDeviceLog(String yoursAddr, HashMap hashMap) {
        ZLog.logDebug("getDeviceErrorInfoThenGoToActivitySetupRouterOK getDeviceLog:" + hashMap.toString());
        connectError.errorDetail = connectError.errorDetail + hashMap.toString();
        onConnectSuccess(yoursAddr);
    }

    private void finishWithError(String yoursAddr, Throwable throwable) {
        connectError.errorDetail = connectError.errorDetail + throwable.getLocalizedMessage();
        onConnectSuccess(yoursAddr);
    }

    @Override
    protected void onDestroy() {
        // Releases this device's registry entry before the activity is torn down.
        WifiDeviceRegistry.removeDevice(this.bleWifiInfo.toLedNetDevice());
        super.onDestroy();

    }

    /**
     * Common end of the non-local-only path after the status fetch. It marks the device locally
     * connected and remotely not found, reports that partial result on a background thread, then
     * moves to the completion page.
     */
    private void onConnectSuccess(String yoursAddr) {
        setViewsVisibility(View.GONE, btnTryAgain, extraText1, extraText2, helperText, toggleHintView);

        deviceInfo.setRemoteStatus(BaseDeviceInfo.ConnectionStatusRemote.RemoteNotFound);
        deviceInfo.setLocalStatus(BaseDeviceInfo.ConnectionStatusLocal.LocalConnected);
        deviceInfo.setAlias(yoursAddr);
        contentText.setText(getString(R.string.connect_successful));

        new Thread(() -> {
            reportLocalOnlineRemoteOffline();
        }).start();

        goToSetupOkPage();
    }

    private void reportLocalOnlineRemoteOffline() {
        CrashReport.setUserSceneTag(self, 169172);
        CrashReporter.reportAddDeviceError(self, this.localOnlyMode, "BLE 本地在线-远程不在线", connectError);
    }

    /**
     * Looks up every view once; startConnectFlow and its listener rely on these fields being set.
     */
    private void initViews() {
        this.progressBar = (ProgressBar) findViewById(R.id.a_setup_router_check_progressBar);
        this.contentText = (TextView) findViewById(R.id.a_setup_router_check_tvContent2);
        this.extraText1 = (TextView) findViewById(R.id.a_setup_router_check_tvContent3);
        this.extraText2 = (TextView) findViewById(R.id.a_setup_router_check_tvContent4);
        this.toggleHintView = (TextView) findViewById(R.id.a_setup_router_check_tvHide);
        this.helperText = (TextView) findViewById(R.id.a_setup_router_check_tvHelper);

        this.btnTryAgain = (Button) findViewById(R.id.a_setup_router_check_btnTryAgain);
        this.btnWifiSettings = (Button) findViewById(R.id.a_setup_router_check_btnWiFiSetting);
        this.btnReset = (Button) findViewById(R.id.a_setup_router_check_btnReset);
        helperText.setOnClickListener(this::showResetFAQ);

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records that a retry happened, then reruns the whole flow with the same extras.
                ActivitySetupRouterCheckForBle.this.retryTapped = true;
                ActivitySetupRouterCheckForBle.this.startConnectFlow();
            }
        });

        toggleHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvToggle;
                Activity activity;
                int textId;
                // Shows or hides the detailed failure text and switches the toggle label between
                // hide and more to match.
                if (ActivitySetupRouterCheckForBle.this.extraText2.getVisibility() == View.GONE) {
                    ActivitySetupRouterCheckForBle.this.extraText2.setVisibility(View.VISIBLE);
                    tvToggle = ActivitySetupRouterCheckForBle.this.toggleHintView;
                     activity = ActivitySetupRouterCheckForBle.this;
                    textId = R.string.text_hide;
                } else {
                    ActivitySetupRouterCheckForBle.this.extraText2.setVisibility(View.GONE);
                    tvToggle = ActivitySetupRouterCheckForBle.this.toggleHintView;
                     activity = ActivitySetupRouterCheckForBle.this;
                    textId = R.string.text_more;
                }
                tvToggle.setText(activity.getString(textId));
            }
        });
        btnWifiSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                // Request code 13 is the one onActivityResult checks for.
                ActivitySetupRouterCheckForBle.this.startActivityForResult(intent, 13);
            }
        });
        btnReset.setOnClickListener(this::onShowReset);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home finishes directly, without the confirmation the back key asks for.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of closing. The method returns true for every key, so
        // all key presses are consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showYesNoDialog("", getString(R.string.setup_connect_cancel), bo -> onCancelConfirmed(bo));
        }
        return true;
    }

    /**
     * On confirm, it launches the intent from ActionIntentFactory with action ACTION_WIFI_CHANGE.
     * It then detaches the manager's listener so no callback touches the finishing screen, and
     * closes.
     */
    private void onCancelConfirmed(boolean bo) {
        if (bo) {
            Intent intent =  ActionIntentFactory.intentFor(this, "liteWRX");
            intent.setAction("ACTION_WIFI_CHANGE");
            startActivity(intent);
            mgr.setListener(null);
            finish();
        }
    }
}
