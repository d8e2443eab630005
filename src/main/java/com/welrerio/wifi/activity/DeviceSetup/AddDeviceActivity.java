/*
 * Lists nearby setup targets (WiFi networks and Bluetooth devices, which BleScanManager supplies
 * through device-size events) and takes the chosen one through loading its module and device
 * details before opening a router-setup screen. A WiFi pick joins the network through a
 * WifiConnector, then runs loadModuleInfo, an optional security-ID query and loadDeviceInfo, each
 * step handing its single async result to a handler that continues or shows a retry, change-WiFi
 * or help dialog. A Bluetooth pick connects through WifiDeviceRegistry, reads network info and
 * opens the BLE setup screen, falling back to WiFi when the device also reports a WiFi signal.
 * connectError collects diagnostics along the way and travels into crash reports and the next
 * screen.
 */
package com.welrerio.wifi.activity.DeviceSetup;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.list.WifiListAdapter;

import device.config.ModuleAtCommands;

import device.wifi.WifiDevice;
import device.wifi.WifiDeviceRegistry;

import com.example.blelibrary.protocol.WifiNetworkInfo;
import com.liteWRX.wifi.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.ActivityHowToSolveAdd;
import com.welrerio.wifi.ActivityWithLocationPermissionBase;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.LedCommandRequest;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.LwlEventBus.ThreadMode;
import com.welrerio.wifi.Model.BleWifiInfo;
import com.welrerio.wifi.Model.WifiInfo;
import com.welrerio.wifi.activity.DeviceSetup.ble.ActivitySettingConnectRouterForBle;
import com.welrerio.wifi.activity.DeviceSetup.ble.BluetoothStateReceive;
import com.welrerio.wifi.bug.ConnectRemoteErrorBean;
import com.welrerio.wifi.bug.ScanWifiException;
import com.welrerio.wifi.view.FloatButton;

import app.crash.CrashReporter;

import app.core.EventBus;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import z9.ModuleTypeResolver;

import app.device.query.CommandBuilder;
import app.device.query.DeviceQueries;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import result.Result2;

import device.discovery.BleScanManager;

import app.christmas.DeviceStore;

import async.AsyncTaskRunner;

import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.BluetoothPermissionSupportFragment;
import app.util.ZLog;

import network.CurrentWifiReader;

import welrerio.wifi.library.model.Module;
import welrerio.wifi.library.net.WifiConnectUtils;
import welrerio.wifi.library.net.WifiConnector;
import welrerio.wifi.library.net.WifiConnectorFactory;

public class AddDeviceActivity extends ActivityWithLocationPermissionBase {
    private ListView listWifi;
    private TextView tvRescan;
    private TextView moreSettings;
    private FloatButton supportStaff;
    private TextView howtosolve;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Read from preferences in onCreate and only passed on to crash reports here.
     */
    boolean localOnlyMode;
    private AddDeviceActivity self = this;

    /**
     * Diagnostics gathered during setup (SSID history, module, address); every crash report and
     * both setup screens receive it.
     */
    private ConnectRemoteErrorBean connectError = new ConnectRemoteErrorBean();

    /**
     * Scan restarts in stopScanIfNeeded are allowed only while this is below 4.
     */
    int scanFailCount = 0;
    /**
     * Device type of the last successfully loaded device; reset to 0 by each loadModuleInfo and,
     * when nonzero, added to the help-page query.
     */
    private int deviceType = 0;

    private BleScanManager deviceManager;
    /**
     * Same list instance the adapter displays, so newDeviceSize refills it in place and then
     * notifies the adapter.
     */
    private ArrayList<WifiInfo> wifiList = new ArrayList<>();
    private WifiListAdapter wifiAdapter;

    private LinearLayout searchingLayout;
    private ProgressBar progressBar;
    private TextView tvSearch;
    private RelativeLayout noScanLayout;

    private Handler handler = App.getMainHandler();

    /**
     * Pending main-handler tasks, kept so onDestroy can remove them.
     */
    private Runnable retryRunnable;
    private Runnable wifiRefreshRunnable;

    /**
     * Counts WiFi connect retries; only consulted below API 23, where one in-app retry is offered
     * before the settings dialog.
     */
    int connectRetryCount = 0;
    /**
     * Counts module-info reloads after code -88; callers reset it to 0 before a fresh load.
     */
    int loadRetryCount = 0;

    /**
     * Asks the module for its info at most twice, stopping at the first code 0, and emits the last
     * result either way, so a double failure still reaches onModuleLoaded.
     */
    private static void fetchModuleInfo(ObservableEmitter emitter) {
        Result2 result = null;
        for (int i = 0; i < 2; i++) {
            result = ModuleAtCommands.getModuleInfo();
            if (result.getCode() == 0) break;
            else
                ZLog.logDebug("ATCommandService.getModuleInfoForAPDiscorver() error:" + result.getMessage() + ",code: " + result.getCode());
        }
        emitter.onNext(result);
    }

    /**
     * Counts the attempt before reloading, so onModuleLoaded sees 1, 2 and 3 on successive -88
     * retries.
     */
    private void retryLoadModule(String str) {
        this.loadRetryCount++;
        ZLog.logDebug("loadAPModuleAnsyForDirectConnection retryLoadAPModuleAnsyCount:" + this.loadRetryCount);
        loadModuleInfo(str);
    }

    /**
     * Called on a worker thread; tags the crash-report scene and sends the failing code and
     * message together with connectError.
     */
    private void reportUdpModuleError(Result2 result) {
        CrashReport.setUserSceneTag(this.self, 103790);
        CrashReporter.reportAddDeviceError(this.self, this.localOnlyMode, "udp获取模块信息错误" + result.getMessage() + ",code:" + result.getCode(), this.connectError);
    }

    /**
     * Handles the result of loadModuleInfo; str is the SSID the load was started for.
     */
    private void onModuleLoaded(String str, Object obj) {
        Result2 result = (Result2) obj;
        CurrentWifiReader ssid = new CurrentWifiReader(context);
        if (result.getCode() == 0) {
            Module module = (Module) result.getData();
            this.connectError.module = module;
            this.connectError.address = module.getAddress();
            // A resolved module type accepted by isLpb100Module is treated as an unknown device,
            // and the load stops with a snackbar.
            if (BaseDeviceInfo.isLpb100Module(ModuleTypeResolver.resolve(module.getModuleType()))) {
                dismissLoading();
                showSnackbar(this.swipeRefreshLayout, R.string.unknown_device_370);
            } else if (BaseDeviceInfo.isModuleSupported(module.getModuleType())) {
                loadModuleWithSecurity(module, module.getAddress(), str);
            } else {
                // Other types skip that query and load device info with blank MAC ID and version.
                loadDeviceInfo(module, str, "", "");
            }
        } else if (!AppUtils.isDeviceSsid(ssid.getSsid())) {
            dismissLoading();
            showChangeWifiDialog(str, ssid.getSsid());
        } else if (result.getCode() != -88 || this.loadRetryCount >= 3) {
            final Result2 result2 = result;
            // Reporting runs on a new thread, apart from the dialog shown below.
            new Thread(() -> reportUdpModuleError(result2)).start();
            dismissLoading();
            // {SSID} in the message gets the SSID without double quotes; OK opens WiFi settings
            // through WifiSettingsCallback.
            showThreeChoiceDialog("", getString(R.string.setup_load_info_fail_APDiscorver).replaceAll("[{]SSID[}]", str.replaceAll("\"", "")), getString(R.string.str_OK), getString(R.string.str_cancel), getString(R.string.setup_how_to_solve), new WifiSettingsCallback(this));
        } else {
            // code -88 is retried a few times before the failure dialog is shown
            App.getMainHandler().postDelayed(() -> retryLoadModule(str), 1000);
        }
    }

    /**
     * Builds a device from the BLE scan data and the network info read over Bluetooth, then opens
     * the BLE router setup unless the firmware string marks it unsupported.
     */
    private void loadDeviceInfoByBle(BleWifiInfo bleWifiInfo, WifiNetworkInfo wifiNetworkInfo) {
        dismissLoading();
        Log.i("loadDeviceInfoByBLE", "bleWifiInfo : " + bleWifiInfo.toString());
        BaseDeviceInfo createDevice = DeviceUiFactory.createDevice(bleWifiInfo.getProductId(), null);
        createDevice.setMacAddressValue(wifiNetworkInfo.getMAC());
        createDevice.setLedVersion(bleWifiInfo.getLedVersion());
        createDevice.setModuleTypeByName(wifiNetworkInfo.getMID());
        // When the network info has no firmware string, one is made from the device type as two
        // hex digits plus the BLE firmware, e.g. type 10 and firmware "5" give "0A_5".
        createDevice.setFirmwareVer(TextUtils.isEmpty(wifiNetworkInfo.getLver()) ? String.format("%02X", new Object[]{Integer.valueOf(createDevice.getDeviceType())}) + "_" + bleWifiInfo.getFirmwareVer() : wifiNetworkInfo.getLver());
        String mACID = wifiNetworkInfo.getMACID();
        String deviceName = bleWifiInfo.getDeviceName();
        if (!checkUnsupportedDevice(createDevice.getFirmwareVer())) {
            openBleRouterSetup(createDevice, deviceName, mACID, bleWifiInfo);
        }
    }

    /**
     * Answer from the showBleLoadError dialog; a refusal leaves things as they are.
     */
    private void onBleLoadRetry(BleWifiInfo bleWifiInfo, boolean z) {
        if (z) {
            loadBleDeviceInfo(bleWifiInfo);
        }
    }

    /**
     * Shown when reading network info over Bluetooth fails; Retry reads it again through
     * loadBleDeviceInfo.
     */
    private void showBleLoadError(final BleWifiInfo bleWifiInfo, Throwable th) {
        dismissLoading();
        showCustomYesNoDialog(getString(R.string.setup_ble_load_info_fail_title), getString(R.string.setup_ble_fail_retry), getString(R.string.remote_ReTry), getString(R.string.str_cancel), new ActivityBase.BooleanCallback() {
            @Override
            public void onResult(boolean z) {
                AddDeviceActivity.this.onBleLoadRetry(bleWifiInfo, z);
            }
        });
    }

    /**
     * Runs once location permission is granted on API 23 and up; onCreate runs the same two steps
     * directly on older versions.
     */
    private void initAfterPermission() {
        startDelayedLoad();
        initBluetoothTips();
    }

    /**
     * Ends the searching state: hides the spinner, restarts scanning when allowed, and shows
     * either the empty layout or the list depending on whether wifiList has entries.
     */
    private void showDeviceListState() {
        setLoadingVisible(false);
        stopScanIfNeeded();
        if (this.wifiList.size() <= 0) {
            this.noScanLayout.setVisibility(View.VISIBLE);
            this.swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            this.noScanLayout.setVisibility(View.GONE);
            this.swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Best-effort message to the device before router setup: opens a LedCommandRequest on its
     * connection with the arguments 5577 and 2500, writes one scene-adjust command and waits 100
     * ms; the finally block closes the request and exceptions are swallowed.
     */
    private static void sendWakeUpUdp(BaseDeviceInfo baseDeviceInfo) {
        LedCommandRequest ledCommandRequest = new LedCommandRequest(baseDeviceInfo.getConnection());
        try {
            ledCommandRequest.connectWithTimeout(5577, 2500);
            ledCommandRequest.writeData(CommandBuilder.buildSceneAdjust(0f, 0.05f, 0.3f, 3));
            Thread.sleep(100);
        } catch (Exception unused) {
            // best effort only
        } finally {
            ledCommandRequest.close();
        }
    }

    /**
     * Opens the Bluetooth permission help sheet and schedules a list refresh.
     */
    private void onHelpClick(View view) {
        new BluetoothPermissionSupportFragment().show(getSupportFragmentManager(), (String) null);
        refreshDeviceList();
    }

    /**
     * Request code 13 makes onActivityResult reload module info when the user comes back on a
     * device network.
     */
    private void openWifiSettingsOnConfirm(boolean z) {
        if (z) {
            startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 13);
        }
    }

    /**
     * Posted by startDelayedLoad; resets the -88 retry count and loads for the reader's SSID.
     */
    private void retryLoadWithSsid(CurrentWifiReader currentWifiReader) {
        dismissLoading();
        this.loadRetryCount = 0;
        loadModuleInfo(currentWifiReader.getSsid());
    }

    /**
     * Starts the module-info chain: resets deviceType, shows loading, and passes fetchModuleInfo's
     * single result to onModuleLoaded together with the same SSID.
     */
    private void loadModuleInfo(String str) {
        this.deviceType = 0;
        showLoadingWithMessage(getString(R.string.txt_Loading));
        AsyncTaskRunner.run(Observable.create(emitter -> fetchModuleInfo(emitter))).subscribe(obj -> onModuleLoaded(str, obj));
    }

    /**
     * Entry point once the phone is on the chosen network: fills connectError's SSID history and
     * module list, resets the retry count and loads module info.
     */
    private void onConnectedToWifi(String str) {
        if (this.connectError == null) {
            this.connectError = new ConnectRemoteErrorBean();
        }
        this.connectError.ssid = str;
        this.connectError.lastSuccessSsid = AppPrefs.getInstance().getLastSuccessSsid();
        this.connectError.recentlySsid = AppPrefs.getInstance().getRecentlySsid();
        this.connectError.recentlyIp = AppPrefs.getInstance().getRecentlyIp();
        if (ConnectionManager.getCurrent() != null) {
            this.connectError.deviceModules = ConnectionManager.getCurrent().getAllDeviceModules();
        }
        this.loadRetryCount = 0;
        loadModuleInfo(str);
    }

    /**
     * A positive delay shows the searching layout and defers showDeviceListState; zero applies the
     * same end state at once. Example: refreshDeviceList passes 3000, so the list or empty layout
     * comes back after 3 s.
     */
    private void showListAfterDelay(long delayMs) {
        if (delayMs > 0L) {
            setLoadingVisible(true);
            // Only the latest runnable is stored, and that is the one onDestroy removes.
            wifiRefreshRunnable = () -> showDeviceListState();
            handler.postDelayed(wifiRefreshRunnable, delayMs);
            return;
        }
        setLoadingVisible(false);
        stopScanIfNeeded();
        if (wifiList.size() <= 0) {
            noScanLayout.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            noScanLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the tapped network and then continues with onConnectedToWifi; when the phone is
     * already on that SSID (compared ignoring case) it skips connecting.
     */
    private void connectWifi(final WifiInfo wifiInfo) {
        if (new CurrentWifiReader(this.context).getSsid().equalsIgnoreCase(wifiInfo.getSsid())) {
            onConnectedToWifi(wifiInfo.getSsid());
            return;
        }
        // API 29 and up use the factory connector; older versions use WifiConnectUtils directly.
        WifiConnector connector = Build.VERSION.SDK_INT >= 29 ? WifiConnectorFactory.create(this) : new WifiConnectUtils(this);
        connector.setCallback(new WifiConnectUtils.ConnectCallback() {

            // Counts the retry, then calls connectWifi again, which builds a new connector.
            private void retryConnect(boolean z) {
                if (z) {
                    AddDeviceActivity addDeviceActivity = AddDeviceActivity.this;
                    addDeviceActivity.connectRetryCount++;
                    addDeviceActivity.connectWifi(wifiInfo);
                }
            }

            @Override
            public void onConnected(String str) {
                // The callback is detached on each outcome before anything else runs.
                connector.setCallback(null);
                AddDeviceActivity.this.connectRetryCount = 0;
                AddDeviceActivity.this.dismissLoading();
                AddDeviceActivity.this.onConnectedToWifi(str);
            }

            @Override
            public void onConnectFailed(String str) {
                connector.setCallback(null);
                connector.setErrorMessage(str);
                AddDeviceActivity.this.dismissLoading();
                // On API 23 and up, or after one retry, the failure goes straight to the
                // WiFi-settings dialog; only older versions get one in-app retry offer first.
                if (Build.VERSION.SDK_INT >= 23 || AddDeviceActivity.this.connectRetryCount >= 1) {
                    AddDeviceActivity.this.showConnectFailedDialog("", str);
                    return;
                }
                AddDeviceActivity addDeviceActivity = AddDeviceActivity.this;
                addDeviceActivity.showCustomYesNoDialog(addDeviceActivity.getString(R.string.setup_add_connect_failed), AddDeviceActivity.this.getString(R.string.setup_add_connect_failed_content), AddDeviceActivity.this.getString(R.string.remote_ReTry), AddDeviceActivity.this.getString(R.string.str_cancel), new ActivityBase.BooleanCallback() {
                    @Override
                    public void onResult(boolean z) {
                        retryConnect(z);
                    }
                });
            }
        });
        // Open networks connect at once with no password; others ask for one and connect from the
        // dialog's callback.
        if (wifiInfo.getEncryption().equalsIgnoreCase("NONE")) {
            showLoadingWithMessage(getString(R.string.setup_connecting) + wifiInfo.getSsid());
            connector.connect(wifiInfo.getScanResult(), "");
            return;
        }
        showPasswordDialog(wifiInfo.getSsid(), getString(R.string.setup_input_password), "", str -> {
            AddDeviceActivity.this.showLoadingWithMessage(AddDeviceActivity.this.getString(R.string.setup_connecting) + wifiInfo.getSsid());
            connector.connect(wifiInfo.getScanResult(), str);
        });
    }

    /**
     * Stops scanning, sends the wake-up on a worker thread for devices where isVersion5Plus holds,
     * and hands the device, SSID, MAC ID, firmware version and diagnostics to the router-setup
     * screen.
     */
    private void openRouterSetup(BaseDeviceInfo baseDeviceInfo, String fromSsid, String macId, String firmwareVer) {
        stopDeviceSearch();
        if (baseDeviceInfo.isVersion5Plus()) {
            sendWakeUpAsync(baseDeviceInfo);
        }
        Intent intent = new Intent(this.self, ActivitySetupConnectRouter.class);
        intent.putExtra("BaseDeviceInfo", baseDeviceInfo);
        intent.putExtra("FromSSID", fromSsid);
        intent.putExtra("MAC_ID", macId);
        intent.putExtra("FirmwareVer", firmwareVer);
        intent.putExtra("ConnectionError", this.connectError);
        startActivity(intent);
    }

    /**
     * Started for result with code 111, so onActivityResult refreshes the list when it returns.
     */
    private void openBleRouterSetup(BaseDeviceInfo baseDeviceInfo, String fromSsid, String macId, BleWifiInfo bleWifiInfo) {
        Intent intent = new Intent(this, ActivitySettingConnectRouterForBle.class);
        intent.putExtra("configDevice", bleWifiInfo);
        intent.putExtra("BaseDeviceInfo", baseDeviceInfo);
        intent.putExtra("FromSSID", fromSsid);
        intent.putExtra("MAC_ID", macId);
        intent.putExtra("ConnectionError", this.connectError);
        startActivityForResult(intent, 111);
    }

    /**
     * Called by both three-choice dialog callbacks from their neutral button.
     */
    final void openHowToSolve() {
        startActivity(new Intent(AddDeviceActivity.this, ActivityHowToSolveAdd.class));
    }

    /**
     * Binds views and listeners; wifiAdapter wraps wifiList itself rather than a copy.
     */
    private void initViews() {
        this.searchingLayout = (LinearLayout) findViewById(R.id.ll_searching_device);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_search);
        this.tvSearch = (TextView) findViewById(R.id.tv_search);
        this.noScanLayout = (RelativeLayout) findViewById(R.id.ll_no_scan);
        this.noScanLayout.setVisibility(View.GONE);
        this.howtosolve = (TextView) findViewById(R.id.a_setup_add_tvHelper);
        this.listWifi = (ListView) findViewById(R.id.a_setup_add_listView);
        this.moreSettings = (TextView) findViewById(R.id.btn_wifi_setting);
        this.tvRescan = (TextView) findViewById(R.id.re_scan);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.a_setup_add_SwipeRefreshLayout);
        this.wifiAdapter = new WifiListAdapter(this, this.wifiList);
        this.listWifi.setAdapter(this.wifiAdapter);
        // Bluetooth entries connect over BLE; plain WiFi entries join the network.
        this.listWifi.setOnItemClickListener((adapterView, view, i, j) -> {
            WifiInfo wifiInfo = (WifiInfo) wifiList.get(i);
            if (wifiInfo instanceof BleWifiInfo) {
                startBleConnect((BleWifiInfo) wifiInfo);
            } else {
                connectWifi(wifiInfo);
            }
        });
        this.moreSettings.setOnClickListener(view -> {
            // Records a caught exception for diagnostics before offering the WiFi settings.
            CrashReport.postCatchedException(new ScanWifiException(136575, "不能扫描设备"));
            // The note's {SSID_Prefix} placeholder gets a fixed prefix; Yes opens WiFi settings
            // with request code 13.
            showYesNoDialog("", getString(R.string.go_wifi_setting_note).replaceAll("[{]SSID_Prefix[}]", "LEDnet"), new ActivityBase.BooleanCallback() {
                @Override
                public void onResult(boolean z) {
                    if (z) {
                        AddDeviceActivity.this.startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 13);
                    }
                }
            });
        });
        this.howtosolve.setOnClickListener(view -> {
            // Adds the deviceType parameter only when a device type has been loaded.
            String str = "http://support.vendor.example:8089/wifi/faqReset?webType=Android&appFrom=SampleBrand" + (deviceType != 0 ? "&deviceType=" + deviceType : "");
            AddDeviceActivity.this.openUrl(str);
        });
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner stops at once; the searching layout from refreshDeviceList shows
            // progress instead.
            swipeRefreshLayout.setRefreshing(false);
            refreshDeviceList();
        });
        this.tvRescan.setOnClickListener(view -> refreshDeviceList());
    }

    /**
     * Returns true when the firmware string contains either listed model string, after showing a
     * dialog whose Yes opens a download page; callers then stop the setup.
     */
    private boolean checkUnsupportedDevice(String firmwareVer) {
        boolean unsupported = firmwareVer.contains("ZG-B1M-BP102") || firmwareVer.contains("ZG-B1M-BP101");
        if (unsupported) {
            showYesNoDialog(getString(R.string.not_supported), getString(R.string.Enter_Surplife), new ActivityBase.BooleanCallback() {
                @Override
                public void onResult(boolean z) {
                    if (z) {
                        AddDeviceActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://support.vendor.example:4489/wifi/page/download/surpLife")));
                    }
                }
            });
        }
        return unsupported;
    }

    /**
     * Emits the device-state result for the module's address so onDeviceInfoLoaded can build the
     * device.
     */
    private static void fetchDeviceInfo(Module module, ObservableEmitter emitter) {
        emitter.onNext(DeviceQueries.getDeviceStateByAddress(module.getAddress(), 2500));
    }

    private void reportDeviceInfoError() {
        CrashReport.setUserSceneTag(this.self, 103791);
        CrashReporter.reportAddDeviceError(this.self, this.localOnlyMode, "加载设备信息错误", this.connectError);
    }

    /**
     * Yes reloads with the same arguments; retryLoad below does the same for the non-VPN message.
     */
    private void retryVpnLoad(Module module, String str, String str2, String str3, boolean z) {
        if (z) {
            showLoadingWithMessage(getString(R.string.txt_Loading));
            loadDeviceInfo(module, str, str2, str3);
        }
    }

    private void retryLoad(Module module, String str, String str2, String str3, boolean z) {
        if (z) {
            showLoadingWithMessage(getString(R.string.txt_Loading));
            loadDeviceInfo(module, str, str2, str3);
        }
    }

    /**
     * Arguments arrive reordered from loadDeviceInfo: str is the firmware version, str2 the SSID
     * and str3 the MAC ID, and openRouterSetup gets them in its own order.
     */
    private void onDeviceInfoLoaded(Module module, String str, String str2, String str3, Object obj) {
        Result2 result = (Result2) obj;
        self.dismissLoading();
        CurrentWifiReader currentWifiReader = new CurrentWifiReader(context);
        if (result.getCode() == 0) {
            // Reuses or creates the stored record for this MAC so the device object is built on
            // it.
            DeviceInfo orCreate = DeviceStore.getOrCreate(module.getMacAddress(), App.getInstance());
            // The device class is chosen from the state's effect index, and the effect speed is
            // stored as the LED version.
            BaseDeviceInfo createDevice = DeviceUiFactory.createDevice(((DeviceState) result.getData()).getEffectIndex(), orCreate);
            createDevice.setAlias(module.getAddress());
            createDevice.setMacAddressValue(module.getMacAddress());
            createDevice.setLedVersion(((DeviceState) result.getData()).getEffectSpeed());
            createDevice.setModuleTypeByName(module.getModuleType());
            createDevice.setDeviceState((DeviceState) result.getData());
            createDevice.setFirmwareVer(str);
            // Kept for the help link's query string.
            this.deviceType = createDevice.getDeviceType();
            openRouterSetup(createDevice, str2, str3, str);
        } else if (AppUtils.isDeviceSsid(currentWifiReader.getSsid())) {
            new Thread(() -> reportDeviceInfoError()).start();
            boolean vpnUsed = AppUtils.isVpnUsed();
            // A detected VPN selects a different failure message; both retries call loadDeviceInfo
            // with the original argument order.
            String string = vpnUsed ? getString(R.string.setup_load_info_fail_VPN) : getString(R.string.setup_load_info_fail);
            String string2 = getString(R.string.remote_ReTry);
            String string3 = getString(R.string.str_cancel);
            ActivityBase.BooleanCallback bool = vpnUsed ? z -> retryVpnLoad(module, str2, str3, str, z) : z -> retryLoad(module, str2, str3, str, z);
            showCustomYesNoDialog("", string, string2, string3, bool);
        } else {
            showChangeWifiDialog(str2, currentWifiReader.getSsid());
        }
    }

    /**
     * Asks the module at address str for its version data (MAC ID and version) and emits the
     * result once.
     */
    private static void fetchSecurityId(String str, ObservableEmitter emitter) {
        emitter.onNext(ModuleAtCommands.getModuleVersion(str));
    }

    private void reportSecurityIdError() {
        CrashReport.setUserSceneTag(this.self, 103790);
        CrashReporter.reportAddDeviceError(this.self, this.localOnlyMode, "加载MacID错误", this.connectError);
    }

    /**
     * Arguments from loadModuleWithSecurity: str is the SSID and str2 the module address.
     */
    private void onSecurityIdLoaded(Module module, String str, String str2, Object obj) {
        Result2 result = (Result2) obj;
        CurrentWifiReader ssid = new CurrentWifiReader(context);
        if (result.getCode() == 0) {
            // Success continues to loadDeviceInfo with the returned MAC ID and version.
            loadDeviceInfo(module, str, ((ModuleAtCommands.ModuleVersion) result.getData()).mac, ((ModuleAtCommands.ModuleVersion) result.getData()).version);
        } else if (!AppUtils.isDeviceSsid(ssid.getSsid())) {
            dismissLoading();
            showChangeWifiDialog(str, ssid.getSsid());
        } else {
            new Thread(() -> reportSecurityIdError()).start();
            dismissLoading();
            // Retry repeats the security query through SecurityIdRetryCallback.
            showThreeChoiceDialog("", getString(R.string.setup_load_info_fail_SecurityID).replaceAll("[{]SSID[}]", str.replaceAll("\"", "")), getString(R.string.remote_ReTry), getString(R.string.str_cancel), getString(R.string.setup_how_to_solve), new SecurityIdRetryCallback(this, module, str2, str));
        }
    }

    /**
     * If the phone already sits on a device network, the list state is shown, a loading dialog
     * covers it and module info loads after 2 s; otherwise a normal 3 s scan refresh runs.
     */
    private void startDelayedLoad() {
        CurrentWifiReader currentWifiReader = new CurrentWifiReader(context);
        if (AppUtils.isOnDeviceWifi(currentWifiReader)) {
            showListAfterDelay(0);
            showLoadingWithMessage(getString(R.string.txt_Loading));
            retryRunnable = () -> retryLoadWithSsid(currentWifiReader);
            handler.postDelayed(retryRunnable, 2000);
            return;
        }
        refreshDeviceList();
    }

    /**
     * Retry reconnects over BLE; Cancel goes back to scanning.
     */
    private void onBleConnectRetry(BleWifiInfo bleWifiInfo, boolean z) {
        if (z) {
            startBleConnect(bleWifiInfo);
        } else {
            refreshDeviceList();
        }
    }

    /**
     * Connection callback for connectBleWithRetry. Success loads network info. The first failure
     * only raises the counter to 1 and returns false; the second removes the device from the
     * registry and either joins its WiFi network when it reports a WiFi signal or offers a retry
     * dialog.
     */
    private Boolean onBleConnectResult(BleWifiInfo bleWifiInfo, AtomicInteger atomicInteger, Boolean bool) {
        if (bool) {
            dismissLoading();
            loadBleDeviceInfo(bleWifiInfo);
            return true;
        }
        Log.i("ZGBleClient", "connected failure.");
        if (atomicInteger.incrementAndGet() < 2) {
            return false;
        }
        WifiDeviceRegistry.removeDevice(bleWifiInfo.toLedNetDevice());
        dismissLoading();
        if (bleWifiInfo.getHasWifiSignal()) {
            Log.i("ZGBleClient", "connected wifi.");
            connectWifi(bleWifiInfo);
        } else {
            Log.i("ZGBleClient", "show dialog.");
            showCustomYesNoDialog(getString(R.string.str_connect_failed_title), getString(R.string.setup_ble_fail_retry), getString(R.string.remote_ReTry), getString(R.string.str_cancel), z -> onBleConnectRetry(bleWifiInfo, z));
        }
        return true;
    }

    /**
     * The counter is new for each attempt, so every startBleConnect allows two failures before
     * falling back.
     */
    private void connectBleWithRetry(final BleWifiInfo bleWifiInfo) {
        AtomicInteger atomicInteger = new AtomicInteger(0);
        WifiDevice client = WifiDeviceRegistry.getOrCreateClient(bleWifiInfo.toLedNetDevice());
        client.setConnectionCallback(bool -> onBleConnectResult(bleWifiInfo, atomicInteger, bool));
        client.connect();
    }

    private void sendWakeUpAsync(BaseDeviceInfo baseDeviceInfo) {
        new Thread(() -> sendWakeUpUdp(baseDeviceInfo)).start();
    }

    /**
     * Stops scanning, drops any registered entry for the device, and connects after 500 ms on the
     * main handler.
     */
    private void startBleConnect(BleWifiInfo bleWifiInfo) {
        stopDeviceSearch();
        Log.i("ConnectBle", bleWifiInfo.getDeviceName());
        showLoadingWithMessage(getString(R.string.setup_connecting) + bleWifiInfo.getDeviceName());
        WifiDeviceRegistry.removeDevice(bleWifiInfo.toLedNetDevice());
        App.getMainHandler().postDelayed(() -> {
            connectBleWithRetry(bleWifiInfo);
        }, 500);
    }

    /**
     * Sets the Bluetooth tip's visibility now and on each adapter on/off broadcast (the receiver
     * is unregistered in onDestroy); tapping the tip opens the help sheet.
     */
    private void initBluetoothTips() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_ble_tips);
        updateBleTipsVisibility();
        BluetoothStateReceive.register(this, new BluetoothStateReceive.StateListener() {
            @Override
            public void onBluetoothOff() {
                AddDeviceActivity.this.updateBleTipsVisibility();
            }

            @Override
            public void onBluetoothOn() {
                AddDeviceActivity.this.updateBleTipsVisibility();
            }
        });
        linearLayout.setOnClickListener(view -> onHelpClick(view));
    }

    /**
     * str is the SSID, str2 the MAC ID and str3 the version; they are passed to onDeviceInfoLoaded
     * as str3, str, str2 to match its parameters.
     */
    private void loadDeviceInfo(final Module module, final String str, final String str2, final String str3) {
        AsyncTaskRunner.run(Observable.create(emitter -> fetchDeviceInfo(module, emitter))).subscribe(obj -> onDeviceInfoLoaded(module, str3, str, str2, obj));
    }

    /**
     * str is the title; str2, when not null, fills {SSID} in the body with quotes removed. The
     * positive button opens WiFi settings.
     */
    private void showConnectFailedDialog(String str, String str2) {
        String string = getString(R.string.setup_add_connect_failed_content2);
        if (str2 != null) {
            string = string.replaceAll("[{]SSID[}]", str2.replaceAll("\"", ""));
        }
        showCustomYesNoDialog(str, string, getString(R.string.setup_add_connect_failed_ToWiFi), getString(R.string.str_cancel), z -> openWifiSettingsOnConfirm(z));
    }

    /**
     * Package-private so SecurityIdRetryCallback can repeat it; str is the module address and str2
     * the SSID.
     */
    final void loadModuleWithSecurity(Module module, String str, String str2) {
        AsyncTaskRunner.run(Observable.create(emitter -> fetchSecurityId(str, emitter))).subscribe(obj -> onSecurityIdLoaded(module, str2, str, obj));
    }

    /**
     * str is the SSID the setup expected and str2 the phone's current SSID, which fills {toSSID}
     * in the title.
     */
    private void showChangeWifiDialog(String str, String str2) {
        showConnectFailedDialog(getString(R.string.wifi_change_to).replaceAll("[{]toSSID[}]", str2), str);
    }

    /**
     * Showing hides the list and empty layouts; hiding only removes the searching layout and
     * leaves the caller to choose what to show.
     */
    private void setLoadingVisible(boolean isLoading) {
        if (isLoading) {
            this.searchingLayout.setVisibility(View.VISIBLE);
            this.swipeRefreshLayout.setVisibility(View.GONE);
            this.noScanLayout.setVisibility(View.GONE);
            return;
        }
        this.searchingLayout.setVisibility(View.GONE);
    }

    /**
     * Starts the add-page scan again unless scanFailCount has reached 4.
     */
    private void stopScanIfNeeded() {
        if (this.scanFailCount >= 4) {
            return;
        }
        this.deviceManager.startAddPageScan();
    }

    private void refreshDeviceList() {
        showListAfterDelay(3000);
    }

    /**
     * Synchronized on the activity; called from onDestroy and before leaving for router setup or a
     * BLE connect.
     */
    private synchronized void stopDeviceSearch() {
        deviceManager.stopAddPageScan();
    }

    /**
     * Reads network info over Bluetooth and routes it to loadDeviceInfoByBle, or the error to
     * showBleLoadError.
     */
    public void loadBleDeviceInfo(BleWifiInfo bleWifiInfo) {
        showLoading();
        WifiDeviceRegistry.getOrCreateClient(bleWifiInfo.toLedNetDevice()).getNetworkInfo(wifiNetworkInfo -> loadDeviceInfoByBle(bleWifiInfo, wifiNetworkInfo), throwable -> showBleLoadError(bleWifiInfo, throwable));
    }

    /**
     * Tip visible and empty placeholder hidden while Bluetooth is not ready, the reverse
     * otherwise; runs on resume and on adapter state changes.
     */
    void updateBleTipsVisibility() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_ble_tips);
        View findViewById = findViewById(R.id.view_empty);
        if (!this.deviceManager.isBluetoothReady()) {
            linearLayout.setVisibility(View.VISIBLE);
            findViewById.setVisibility(View.GONE);
            return;
        }
        linearLayout.setVisibility(View.GONE);
        findViewById.setVisibility(View.VISIBLE);
    }

    /**
     * Delivered on the main thread. Refills wifiList from the scan manager, but picks list or
     * empty layout from the event code rather than the list size; 0 and 8 are View.VISIBLE and
     * View.GONE.
     */
    @com.welrerio.wifi.LwlEventBus.Subscribe(thread = ThreadMode.MAIN_THREAD)
    public void newDeviceSize(EventBus.DeviceSizeEvent deviceSizeEvent) {
        Log.i("newDeviceSize", "" + deviceSizeEvent.getCode());
        int size = deviceSizeEvent.getCode();
        this.wifiList.clear();
        this.wifiList.addAll(this.deviceManager.getAddPageDevices());
        this.wifiAdapter.notifyDataSetChanged();
        if (size <= 0) {
            this.noScanLayout.setVisibility(0);
            this.swipeRefreshLayout.setVisibility(8);
            return;
        }
        this.noScanLayout.setVisibility(8);
        this.swipeRefreshLayout.setVisibility(0);
    }

    /**
     * Request 13 is the return from WiFi settings: module info loads only if the phone is now on a
     * device network. Every other request code, including 111 from BLE setup, refreshes the list;
     * resultCode is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13) {
            CurrentWifiReader currentWifiReader = new CurrentWifiReader(context);
            if (AppUtils.isOnDeviceWifi(currentWifiReader)) {
                this.loadRetryCount = 0;
                loadModuleInfo(currentWifiReader.getSsid());
            }
        } else {
            refreshDeviceList();
        }
    }

    /**
     * The scan manager is fetched before the loading and tip steps use it; on API 23 and up those
     * steps wait for location permission.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_device);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.supportStaff = findViewById(R.id.btn_support_staff);
        toolbar.setTitle(R.string.actionBar_title_Setup);
        setSupportActionBar(toolbar);
        this.deviceManager = BleScanManager.getInstance();
        initViews();
        this.localOnlyMode = AppPrefs.getInstance().getBoolean("SAVE_LocalOnly_MODE", false);

        if (Build.VERSION.SDK_INT >= 23) {
            requestLocationPermission(() -> initAfterPermission());
        } else {
            startDelayedLoad();
            initBluetoothTips();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    /**
     * Stops scanning, cancels pending delayed loads, unregisters the Bluetooth receiver and, on
     * API 29 and up, releases a factory connector.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopDeviceSearch();
        if (this.retryRunnable != null) {
            this.handler.removeCallbacks(this.retryRunnable);
        }
        if (this.wifiRefreshRunnable != null) {
            this.handler.removeCallbacks(this.wifiRefreshRunnable);
        }
        BluetoothStateReceive.unregister(this);
        if (Build.VERSION.SDK_INT >= 29) {
            WifiConnectorFactory.create(this).release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_refresh_item:
                refreshDeviceList();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBleTipsVisibility();
    }

    /**
     * Event delivery, and so newDeviceSize, is limited to the time between onStart and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.register(this);
    }

    @Override
    protected void onStop() {
        EventBus.unregister(this);
        super.onStop();
    }
}
