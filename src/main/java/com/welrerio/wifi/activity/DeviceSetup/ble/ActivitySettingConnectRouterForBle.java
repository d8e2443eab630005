/*
 * Lets the user pick a router network for a device reached over BLE and sends it the SSID and
 * password. The device supplies the network list through the WifiDeviceRegistry client, with
 * retries and a fallback to the phone's own scan, and the list is split into recommended networks
 * and the rest. A tap runs a security check and a password prompt, then configWifi; the reported
 * state leads to automatic retries, password-error dialogs or cloud configuration, after which the
 * check screen opens. In local mode the device can instead be added through BleDeviceSetupHelper.
 * Counters and flags on the activity carry retry state between callbacks, and onDestroy releases
 * the device client unless a following screen took over.
 */
package com.welrerio.wifi.activity.DeviceSetup.ble;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import network.CurrentWifiReader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.example.blelibrary.protocol.ConfigureParams;
import com.example.blelibrary.protocol.WifiState;
import com.google.gson.JsonSyntaxException;
import com.liteWRX.wifi.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.Type.Digital_Light_0xd1;
import com.welrerio.wifi.Model.BleWifiInfo;
import com.welrerio.wifi.Model.WifiInfo;
import com.welrerio.wifi.activity.DeviceSetup.ActivitySetupRouterOK;
import com.welrerio.wifi.activity.DeviceSetup.ActivitySetupRouterOKForDigitalLights;
import com.welrerio.wifi.bug.ConnectRemoteErrorBean;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.device.query.CommandBuilder;
import app.util.AppPrefs;
import app.util.ZLog;

import scan.WifiListFilter;

import app.crash.CrashReporter;

import app.wifi.WifiListAdapter;

import device.wifi.WifiDeviceRegistry;

public class ActivitySettingConnectRouterForBle extends ActivityBase {
    @BindView(R.id.btn_local_connect)
    TextView btnLocalConnect;
    @BindView(R.id.a_setup_connect_router_SwipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Filled from the intent and enriched with phone, device and network details. It is forwarded
     * to the check screen and sent with every error report.
     */
    private ConnectRemoteErrorBean connectionError;
    private BaseDeviceInfo deviceInfo;
    private BleWifiInfo configDevice;
    private String fromSsid;
    /**
     * Read from the SAVE_LocalOnly_MODE preference; when true, configureRouter skips cloud
     * configuration and goes straight to the check screen.
     */
    private boolean localOnlyMode;
    private String macId;
    /**
     * Set by the first password error on this screen. After that, handlePasswordError tries one
     * silent resend before showing the dialog again.
     */
    private boolean passwordErrorSeen = false;
    /**
     * Set just before finishing into a following screen, so onDestroy leaves the BLE client in
     * place for that screen.
     */
    private boolean leavingForNextStep = false;
    /**
     * Set once a configWifi call is made; onDestroy then sends a disconnect before removing the
     * device.
     */
    private boolean connecting = false;
    private WifiListAdapter adapter;
    /**
     * Both lists are handed to the adapter at creation, so they are cleared and refilled in place
     * rather than replaced, which keeps the adapter reading the same objects.
     */
    private ArrayList<BLERouterWifiInfo> routerWifiList = new ArrayList<>();
    private ArrayList<BLERouterWifiInfo> hiddenWifiList = new ArrayList<>();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.a_setup_connect_listView)
    ExpandableListView listView;

    @BindView(R.id.tv_local_connect)
    TextView tvLocalConnect;

    /**
     * passwordRetries allows one silent resend with the same password, connectRetries allows two
     * delayed automatic reconnects, and wifiListRetries records which list-load attempt is running
     * (0, 1 or 2).
     */
    private int passwordRetries = 0;
    private int connectRetries = 0;
    private int wifiListRetries = 0;

    /**
     * A network is recommended when its SSID equals the most recent SSID in preferences or a
     * non-empty string is stored under that SSID, which is where onConnectState saves a password.
     * With a saved entry only for Home, Home goes to routerWifiList and Cafe to hiddenWifiList.
     * The recommended header shows only when at least one network matches, and callers notify the
     * adapter afterwards.
     */
    private void updateWifiLists(ArrayList<BLERouterWifiInfo> routerInfos) {
        routerWifiList.clear();
        hiddenWifiList.clear();
        ArrayList<BLERouterWifiInfo> goodWifiList = new ArrayList<>();
        ArrayList<BLERouterWifiInfo> hidWifiList = new ArrayList<>();

        String connectedSsid = AppPrefs.getInstance().getRecentlySsid();

        for (BLERouterWifiInfo wifiInfo : routerInfos) {
            if (wifiInfo.getSsid().equals(connectedSsid) || (!AppPrefs.getInstance().getString(wifiInfo.getSsid(), "").equals(""))) {
                goodWifiList.add(wifiInfo);
            } else {
                hidWifiList.add(wifiInfo);
            }
        }

        if (goodWifiList.size() != 0) {
            adapter.setShowRecommended(true);
            routerWifiList.addAll(goodWifiList);
        } else {
            adapter.setShowRecommended(false);
        }

        hiddenWifiList.addAll(hidWifiList);
    }

    /**
     * The attempt number is stored before the request so onWifiListError can choose between an
     * immediate retry, a retry dialog or the phone scan.
     */
    private void loadWifiList(int i) {
        wifiListRetries = i;
        showLoading();
        WifiDeviceRegistry.getOrCreateClient(this.configDevice.toLedNetDevice()).listWifi(ActivitySettingConnectRouterForBle.this::onWifiListLoaded, e -> {
            onWifiListError(e);
        });
    }


    /**
     * Reached when attempt 2 of the device list also fails. It uses the phone's scan results
     * instead, dropping SSIDs with the same three prefixes that onWifiListLoaded filters.
     */
    private void scanWifiWithSystem() {
        ZLog.logDebug("ActivitySettingConnectRouterForBle getWifiScanResultsWithSystemWiFi");
        CurrentWifiReader wifiAdmin = new CurrentWifiReader(context);
        wifiAdmin.scan();
        WifiListFilter wifiListFilter = new WifiListFilter();
        List<WifiInfo> wifiInfos1 = (List<WifiInfo>) WifiInfo.fromScanResults(wifiAdmin.getScanResults());
        List<WifiInfo> wifiInfos = (List<WifiInfo>) new ArrayList<WifiInfo>(wifiInfos1.size());
        ArrayList<WifiInfo> wifiInfos2 = (ArrayList<WifiInfo>) wifiInfos;
        for (WifiInfo wifiInfo : wifiInfos1) {
            if (!wifiInfo.getSsid().startsWith("LEDnet") && !wifiInfo.getSsid().startsWith("FluxNet") && !wifiInfo.getSsid().startsWith("Armacost")) {
                wifiListFilter.add(wifiInfo, wifiInfos2);
            }
        }
        updateWifiLists(WifiInfo.toRouterInfos(wifiInfos2));
        adapter.notifyDataSetChanged();
    }

    /**
     * Hands all setup state to the check screen. It then marks leavingForNextStep before finish so
     * onDestroy does not tear down the BLE client that screen still uses.
     */
    private void openCheckActivity(BLERouterWifiInfo wifiInfo, ConfigureParams configureParams) {
        Intent intent = new Intent(this, ActivitySetupRouterCheckForBle.class);
        intent.putExtra("ConfigureParams", configureParams);
        intent.putExtra("BLEWifiInfo", wifiInfo);
        intent.putExtra("MAC_ID", this.macId);
        intent.putExtra("ConnectionError", this.connectionError);
        intent.putExtra("BaseDeviceInfo", this.deviceInfo);
        intent.putExtra("FromSSID", this.fromSsid);
        intent.putExtra("configDevice", configDevice);
        startActivity(intent);

        leavingForNextStep = true;
        ActivitySettingConnectRouterForBle.this.finish();
    }

    /**
     * While connectRetries is below 2, another configWifi is scheduled after 2000 ms and
     * retryConnectAfterDelay raises the count, so counts 0 and 1 retry. The third failure resets
     * the count to 0, disconnects the device and then shows the retry dialog with the given title
     * and note.
     */
    private void scheduleRetryOrFail(BLERouterWifiInfo wifiInfo, String wifiPwd, String title, String note, String errMsg) {
        if (connectRetries < 2) {
            showLoading();
            App.getMainHandler().postDelayed(() -> retryConnectAfterDelay(wifiInfo, wifiPwd), 2000);
        } else {
            connectRetries = 0;
            WifiDeviceRegistry.getOrCreateClient(configDevice.toLedNetDevice()).disconnect((v) -> {
                showRetryDialog(title, note, wifiInfo, wifiPwd, v);
            });
        }
    }

    /**
     * The first password error on this screen only shows the dialog. On a later error with
     * passwordRetries at 0, the device is disconnected and the same password is resent once. The
     * error after that resets the counter, shows the dialog and reports the failure.
     */
    private void handlePasswordError(BLERouterWifiInfo wifiInfo, String wifiPwd) {
        Log.i("ConnectRouter", "handlerPasswordError............");
        if (this.passwordErrorSeen) {
            if (this.passwordRetries < 1) {
                showLoading();
                WifiDeviceRegistry.getOrCreateClient(configDevice.toLedNetDevice()).disconnect((v) -> {
                    onPasswordRetryReady(wifiInfo, wifiPwd, v);
                });
            } else {
                this.passwordRetries = 0;
                showPasswordError(wifiInfo, wifiPwd);
                reportErrorAndLog(wifiInfo, "Password error and failed after retried twice", 164771);
            }
        } else {
            this.passwordErrorSeen = true;
            showPasswordError(wifiInfo, wifiPwd);
        }

    }

    /**
     * Groups 0 and 1 are expanded up front, and onGroupClick consumes every group click so they
     * cannot be collapsed. The local-connect controls appear only for BLE version 2 and above.
     */
    private void initListView() {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        this.adapter = new WifiListAdapter(this, this.routerWifiList, this.hiddenWifiList);
        this.listView.setAdapter(this.adapter);
        for (int i = 0; i < 2; i++) {
            this.listView.expandGroup(i);
        }
        this.listView.setOnGroupClickListener((arg1, arg2, arg3, arg4) -> onGroupClick(arg1, arg2, arg3, arg4));
        this.listView.setOnChildClickListener((arg1, arg2, arg3, arg4, arg5) -> onChildClick(arg1, arg2, arg3, arg4, arg5));
        this.swipeRefreshLayout.setOnRefreshListener(() -> onRefreshWifiList());

        if (configDevice.getBleVersion() <= 1) {
            btnLocalConnect.setVisibility(View.GONE);
            tvLocalConnect.setVisibility(View.GONE);
        } else {
            btnLocalConnect.setVisibility(View.VISIBLE);
            tvLocalConnect.setVisibility(View.VISIBLE);
        }
    }

    private void onCloudConfigSuccess(BLERouterWifiInfo wifiInfo, ConfigureParams configureParams, String str) {
        openCheckActivity(wifiInfo, configureParams);
    }

    private void onCloudConfigError(String cloudParam, BLERouterWifiInfo wifiInfo, ConfigureParams configureParams, Throwable th) {
        showConfigureError(wifiInfo, configureParams, "BLE config cloud [" + cloudParam + "] error [" + this.deviceInfo.getMacAddress() + "] msg=" + th.getLocalizedMessage());
    }

    /**
     * Loading is dismissed first so each branch can show its own dialog or progress. States 1, 5
     * and 9 go through scheduleRetryOrFail, with 9 naming the SSID in the title. State 8 goes to
     * password handling, and 4 saves the password under the SSID before configureRouter. Any other
     * value also proceeds to configureRouter but saves nothing.
     */
    private void onConnectState(BLERouterWifiInfo wifiInfo, String wifiPwd, ConfigureParams configureParams, WifiState state) {
        dismissLoading();
        Log.i("ConnectRouter", "connectRouter............");
        boolean idleResultCode = state.getState() == 1;
        if (idleResultCode) {
            scheduleRetryOrFail(wifiInfo, wifiPwd, ActivitySettingConnectRouterForBle.this.getString(R.string.ble_title_disconnect_wifi), ActivitySettingConnectRouterForBle.this.getString(R.string.ble_connectwifi_restart_device), "Disconnect or idle and failed after retried twice [" + ActivitySettingConnectRouterForBle.this.deviceInfo.getMacAddress() + "]");
            return;
        }
        boolean noApResultCode = state.getState() == 9;
        if (noApResultCode) {
            // The {SSID} placeholder in the string resource is replaced with the chosen network's
            // name.
            String fmt = getString(R.string.ble_tilte_unfound_wifi).replace("{SSID}", wifiInfo.getSsid());
            scheduleRetryOrFail(wifiInfo, wifiPwd, fmt, ActivitySettingConnectRouterForBle.this.getString(R.string.ble_connectwifi_restart_device), "Ap not found and failed after retried twice" + ActivitySettingConnectRouterForBle.this.deviceInfo.getMacAddress() + "]");
            return;
        }
        boolean passwordErrorResultCode = state.getState() == 8;
        if (passwordErrorResultCode) {
            handlePasswordError(wifiInfo, wifiPwd);
            return;
        }
        boolean isIdle = state.getState() == 5;
        if (isIdle) {
            scheduleRetryOrFail(wifiInfo, wifiPwd, ActivitySettingConnectRouterForBle.this.getString(R.string.ble_title_disconnect_wifi), ActivitySettingConnectRouterForBle.this.getString(R.string.ble_connectwifi_restart_device), "Disconnect or idle and failed after retried twice [" + ActivitySettingConnectRouterForBle.this.deviceInfo.getMacAddress() + "]");
            return;
        }
        boolean isOk = state.getState() == 4;
        if (isOk) {
            // Storing the password under the SSID makes this network recommended in later lists
            // and pre-fills it in the password prompt.
            AppPrefs.getInstance().saveString(wifiInfo.getSsid(), wifiPwd);
            configureRouter(wifiInfo, configureParams);
            return;
        }
        configureRouter(wifiInfo, configureParams);
    }

    private void onConnectError(BLERouterWifiInfo wifiInfo, String wifiPwd, Throwable configError) {
        dismissLoading();
        scheduleRetryOrFail(wifiInfo, wifiPwd, getString(R.string.setup_ble_load_info_fail_title), getString(R.string.setup_ble_fail_retry), "configureRouter error [" + deviceInfo.getMacAddress() + "] :" + configError.getLocalizedMessage());
    }

    /**
     * Sorts by signal, strongest first: for a at -70 and b at -40 the result is 30, so b comes
     * before a.
     */
    private static int compareByRssi(BLERouterWifiInfo a, BLERouterWifiInfo b) {
        return b.getRssi() - a.getRssi();
    }

    /**
     * The list is sorted in place before filtering, so filtered keeps the strongest-first order.
     */
    private void onWifiListLoaded(List wifiList) {
        dismissLoading();
        Collections.sort(wifiList, ActivitySettingConnectRouterForBle::compareByRssi);
        ArrayList filtered = new ArrayList();
        for (Object obj : wifiList) {
            BLERouterWifiInfo info = (BLERouterWifiInfo) obj;

            if (info.getSsid().startsWith("LEDnet") || info.getSsid().startsWith("FluxNet") || info.getSsid().startsWith("Armacost")) {
                continue;
            }

            filtered.add(info);
        }

        updateWifiLists(filtered);
        adapter.notifyDataSetChanged();

        WifiDeviceRegistry.getOrCreateClient(this.configDevice.toLedNetDevice()).control(CommandBuilder.buildSceneAdjust(0.0f, 0.05f, 0.3f, 3));

        // Checked on the unfiltered list, so a report is sent only when the device returned
        // nothing at all, not when filtering removed every entry.
        if (wifiList.size() == 0) {
            reportErrorWithoutInfo("BLE get wifi list count = 0 [" + deviceInfo.getMacAddress() + "]", 164769);
        }
    }

    private void onWifiListRetry(boolean fromYes) {
        if (fromYes) {
            loadWifiList(wifiListRetries + 1);
        } else {
            reportErrorWithoutInfo("v2 BLE get wifi list error [" + deviceInfo.getMacAddress() + "]", 164769);
        }
    }

    /**
     * A failed attempt 0 leads straight to attempt 1. A failed attempt 1 shows a retry dialog
     * whose yes answer starts attempt 2, with a different message for a JsonSyntaxException. A
     * failed attempt 2 falls back to the phone's own scan.
     */
    private void onWifiListError(Throwable e) {
        dismissLoading();
        ZLog.logDebug("ActivitySettingConnectRouterForBle getWifiScanResults error this.retryCountForWiFiList=" + wifiListRetries);
        if (this.wifiListRetries < 1) {
            this.loadWifiList(wifiListRetries + 1);
        } else if (this.wifiListRetries < 2) {
            int errMsg = R.string.get_wifi_list_fail;
            if (e instanceof JsonSyntaxException) {
                errMsg = R.string.json_syntax_error;
            }
            showCustomYesNoDialog("", getString(errMsg), getString(R.string.txt_try_again), getString(R.string.str_cancel), (fromYes) -> onWifiListRetry(fromYes));
        } else {
            this.scanWifiWithSystem();
        }
    }

    /**
     * Runs on the main handler 2000 ms after a failure; the counter is raised before reconnecting
     * so the next failure sees the new count.
     */
    private void retryConnectAfterDelay(BLERouterWifiInfo wifiInfo, String wifiPwd) {
        dismissLoading();
        connectRetries++;
        connectToWifi(wifiInfo, wifiPwd);
    }

    /**
     * Yes reconnects with the same password; since the counter was reset to 0, this allows two
     * more automatic retries. No reports the failure.
     */
    private void onRetryDisconnectChoice(BLERouterWifiInfo wifiInfo, String wifiPwd, boolean fromYes) {
        if (fromYes) {
            connectToWifi(wifiInfo, wifiPwd);
        } else {
            reportErrorAndLog(wifiInfo, "Disconnect or idle and failed after retried twice [" + deviceInfo.getMacAddress() + "]", 164771);
        }
    }

    private void showRetryDialog(String title, String note, BLERouterWifiInfo wifiInfo, String wifiPwd, Void v) {
        showCustomYesNoDialog(title, note, getString(R.string.txt_try_again), getString(R.string.str_cancel), (fromYes) -> onRetryDisconnectChoice(wifiInfo, wifiPwd, fromYes));
    }

    /**
     * Called after the device disconnects. Raising the count to 1 sends the next password error to
     * the dialog instead of another silent resend.
     */
    private void onPasswordRetryReady(BLERouterWifiInfo wifiInfo, String wifiPwd, Void v) {
        dismissLoading();
        passwordRetries++;
        connectToWifi(wifiInfo, wifiPwd);
    }

    /**
     * Returning true consumes the click, so the expanded groups stay open.
     */
    private static boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
        return true;
    }

    /**
     * The stored password for the SSID, or an empty string, is passed on to pre-fill the prompt.
     */
    private boolean onChildClick(ExpandableListView arg0, View arg1, int group, int child, long arg4) {
        BLERouterWifiInfo wifiInfo = (BLERouterWifiInfo) this.adapter.getChild(group, child);
        String wifiPwd = AppPrefs.getInstance().getString(wifiInfo.getSsid(), "");
        connectWithSecurityCheck(wifiInfo, wifiPwd);
        return true;
    }

    /**
     * The pull indicator is stopped at once because loadWifiList shows its own loading, and the
     * attempt counter restarts at 0.
     */
    private void onRefreshWifiList() {
        swipeRefreshLayout.setRefreshing(false);
        loadWifiList(0);
    }

    private void disconnectBleRouter() {
        WifiDeviceRegistry.removeDevice(configDevice.toLedNetDevice());
    }

    private void onSpaceWarningChoice(BLERouterWifiInfo wifiInfo, String wifiPwd, boolean fromYes) {
        if (fromYes) {
            connectToWifi(wifiInfo, wifiPwd);
        } else {
            askPassword(wifiInfo, wifiPwd);
        }
    }

    /**
     * An empty password only shows a toast, with no connect and no new prompt. A password
     * containing a space asks first: continue connects, and go back reopens the prompt holding the
     * same text.
     */
    private void onPasswordEntered(BLERouterWifiInfo wifiInfo, String wifiPwd) {
        if (TextUtils.isEmpty(wifiPwd)) {
            showToastText(getString(R.string.setup_input_password));
        } else if (wifiPwd.contains(" ")) {
            showCustomYesNoDialog("", getString(R.string.str_text_space_tips), getString(R.string.str_continue), getString(R.string.str_GoBack),(fromYes)->onSpaceWarningChoice(wifiInfo, wifiPwd, fromYes));
        } else {
            connectToWifi(wifiInfo, wifiPwd);
        }
    }

    private void onLocalModeChoice(boolean fromYes) {
        if (fromYes) {
            openSetupResult();
        }
    }

    /**
     * Sets the crash reporter's scene tag to the numeric code, then sends the report with the
     * device MAC address in brackets in front of the message.
     */
    private void reportErrorWithTag(int tag, String message) {
        CrashReport.setUserSceneTag(this, tag);
        CrashReporter.reportAddDeviceError(this, this.localOnlyMode, "[" + this.deviceInfo.getMacAddress() + "]" + message, this.connectionError);
    }

    private void onConfigureRetryChoice(BLERouterWifiInfo wifiInfo, ConfigureParams configureParams, String message, boolean fromYes) {
        if (fromYes) {
            configureRouter(wifiInfo, configureParams);
        } else {
            reportErrorAndLog(wifiInfo, message, 164772);
        }
    }

    private void connectAfterPasswordRetry(BLERouterWifiInfo wifiInfo, String wifiPwd, Void v) {
        connectWithSecurityCheck(wifiInfo, wifiPwd);
    }

    /**
     * Either answer disconnects and restarts from the security check, so secured networks prompt
     * for the password again.
     */
    private void onPasswordErrorChoice(BLERouterWifiInfo wifiInfo, String wifiPwd, boolean fromYes) {
        WifiDeviceRegistry.getOrCreateClient(configDevice.toLedNetDevice()).disconnect((v) -> {
            connectAfterPasswordRetry(wifiInfo, wifiPwd, v);
        });
    }

    private void onUnsupportedSecurityChoice(BLERouterWifiInfo wifiInfo, String wifiPwd, boolean fromYes) {
        if (fromYes) {
            askPassword(wifiInfo, wifiPwd);
        }
    }

    private void askPassword(BLERouterWifiInfo wifiInfo, String wifiPwd) {
        showPasswordDialog(wifiInfo.getSsid(), getString(R.string.setup_input_password), wifiPwd, (password) -> {
            onPasswordEntered(wifiInfo, password);
        });
    }

    /**
     * When a network is known, its SSID and capabilities are written into the shared
     * connectionError first; the report is then sent on a new thread.
     */
    private void reportErrorAndLog(BLERouterWifiInfo wifiInfo, String errMsg, int errCode) {
        if (wifiInfo != null) {
            connectionError.ssid = wifiInfo.getSsid();
            connectionError.capabilities = ConfigureParams.getCapabilities(wifiInfo.getAuth());
        }

        new Thread(() -> reportErrorWithTag(errCode, errMsg)).start();
    }

    private void reportErrorWithoutInfo(String errMsg, int tagId) {
        reportErrorAndLog(null, errMsg, tagId);
    }

    /**
     * Local-mode add. BleDeviceSetupHelper reports failure, device limit or success. On success,
     * navigation waits 2000 ms, then a Digital_Light_0xd1 device opens
     * ActivitySetupRouterOKForDigitalLights and any other device opens ActivitySetupRouterOK.
     */
    private void openSetupResult() {
        showLoading();
        BleDeviceSetupHelper helper = new BleDeviceSetupHelper(configDevice, this, new BleDeviceSetupHelper.SetupCallback() {
            @Override
            public void onSetupFailed() {
                dismissLoading();
                showMessageDialog("", getString(R.string.java_SettingFailed_try_again));
            }


            private void navigateToSetupOk(BaseDeviceInfo deviceInfo) {
                // navigate to setup ok
                dismissLoading();

                Intent intent = new Intent();
                intent.putExtra("BaseDeviceInfo", deviceInfo);
                intent.setClass(context, (deviceInfo instanceof Digital_Light_0xd1) ? ActivitySetupRouterOKForDigitalLights.class : ActivitySetupRouterOK.class);
                startActivity(intent);

                // Marks the hand-off so onDestroy keeps the device client for the next screen.
                leavingForNextStep = true;
                ActivitySettingConnectRouterForBle.this.finish();
            }

            @Override
            public void onDeviceAdded(BaseDeviceInfo deviceInfo) {
                App.getMainHandler().postDelayed(() -> navigateToSetupOk(deviceInfo), 2000);
            }

            @Override
            public void onDeviceLimitReached() {
                dismissLoading();
                showMessageDialog(getString(R.string.str_ble_device_limit), getString(R.string.str_ble_device_limit_note));
            }
        });
        helper.start();
    }

    private void showConfigureError(BLERouterWifiInfo wifiInfo, ConfigureParams configureParams, String errMsg) {
        String fmt = getString(R.string.setup_ble_fail_retry);
        showCustomYesNoDialog(getString(R.string.setup_ble_load_info_fail_title), fmt, getString(R.string.txt_try_again), getString(R.string.str_cancel), (fromYes) -> onConfigureRetryChoice(wifiInfo, configureParams, errMsg, fromYes));
    }

    private void showPasswordError(BLERouterWifiInfo wifiInfo, String wifiPwd) {
        showConfirmDialog(getString(R.string.str_password_error), getString(R.string.str_password_error_tips), (arg1) -> onPasswordErrorChoice(wifiInfo, wifiPwd, arg1));
    }


    /**
     * On BLE version 1, an SSID starting with [ or { only shows a message. Otherwise auth 0
     * connects with an empty password, and 6 or above first shows the rsn_psk_notSupport dialog,
     * whose continue leads to the password prompt. Any other auth value, for example 3, asks for
     * the password directly.
     */
    private void connectWithSecurityCheck(BLERouterWifiInfo wifiInfo, String wifiPwd) {
        if (configDevice.getBleVersion() == 1 && wifiInfo.getSsid() != null && (wifiInfo.getSsid().startsWith("[") || wifiInfo.getSsid().startsWith("{"))) {
            showMessageDialog(null, getString(R.string.ContainSpace_SSID_Tip_ForBLEv1));
        } else {
            int cap = wifiInfo.getAuth();

            if (cap == 0) {
                connectToWifi(wifiInfo, "");
            } else if (cap >= 6) {
                showCustomYesNoDialog("", getString(R.string.rsn_psk_notSupport), getString(R.string.str_continue), getString(R.string.str_cancel),(fromYes)->onUnsupportedSecurityChoice(wifiInfo, wifiPwd, fromYes));
            } else {
                askPassword(wifiInfo, wifiPwd);
            }
        }
    }


    /**
     * In cloud mode, a device with its module enabled gets flag 1 and a fresh server id: a random
     * UUID with its dashes removed, 32 hex characters. Otherwise the id is empty and the flag is
     * 0. Success opens the check screen, and failure shows a retry dialog.
     */
    private void configureRouter(BLERouterWifiInfo wifiInfo, ConfigureParams configureParams) {
        if (this.localOnlyMode) {
            openCheckActivity(wifiInfo, configureParams);
        } else {
            String cloudParam = deviceInfo.getProtocolConfig();
            boolean moduleEnabled = deviceInfo.getModuleType().isEnabled();

            String serverId = "";
            int serverIdFlag = 0;
            if (moduleEnabled) {
                serverIdFlag = 1;
                serverId = UUID.randomUUID().toString().replace("-", "");
            }

            WifiDeviceRegistry.getOrCreateClient(configDevice.toLedNetDevice()).configCloud(cloudParam, serverId, serverIdFlag, (str) -> onCloudConfigSuccess(wifiInfo, configureParams, str), (th) -> onCloudConfigError(cloudParam, wifiInfo, configureParams, th));
        }
    }

    private void connectToWifi(BLERouterWifiInfo wifiInfo, String wifiPwd) {
        // The local-connect controls stay hidden for the rest of this screen once a connect
        // attempt starts.
        btnLocalConnect.setVisibility(View.GONE);
        tvLocalConnect.setVisibility(View.GONE);

        connecting = true;
        showLoading();
        // configWifi receives the SSID, password and auth separately. ConfigureParams is carried
        // through the callbacks to the check screen or the configure retry dialog.
        ConfigureParams configureParams = new ConfigureParams(wifiInfo.getSsid().getBytes(StandardCharsets.UTF_8), wifiPwd, wifiInfo.getAuth());
        WifiDeviceRegistry.getOrCreateClient(configDevice.toLedNetDevice()).configWifi(wifiInfo.getSsid(), wifiPwd, wifiInfo.getAuth(), (wifiState) -> onConnectState(wifiInfo, wifiPwd, configureParams, wifiState), (th) -> onConnectError(wifiInfo, wifiPwd, th));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_connect_router_for_ble);
        ButterKnife.bind(this);
        toolbar.setTitle(R.string.actionBar_title_Setup);

        // Extras and preferences are read before initListView because it needs configDevice's BLE
        // version.
        this.localOnlyMode = AppPrefs.getInstance().getBoolean("SAVE_LocalOnly_MODE", false);
        BaseDeviceInfo deviceInfo = (BaseDeviceInfo) getIntent().getSerializableExtra("BaseDeviceInfo");
        this.deviceInfo = deviceInfo;
        this.fromSsid = getIntent().getStringExtra("FromSSID");
        this.macId = getIntent().getStringExtra("MAC_ID");

        this.connectionError = (ConnectRemoteErrorBean) getIntent().getSerializableExtra("ConnectionError");
        this.configDevice = (BleWifiInfo) getIntent().getParcelableExtra("configDevice");

        // connectionError is dereferenced without a null check, so the ConnectionError extra must
        // be present.
        connectionError.module = new welrerio.wifi.library.model.Module(deviceInfo.getMacAddress(), "", deviceInfo.getModuleType().moduleId);
        connectionError.deviceName = deviceInfo.getDeviceNameValue();

        // The phone's current SSID and RSSI are captured now so later error reports include them.
        CurrentWifiReader wifiAdmin = new CurrentWifiReader(this);
        connectionError.phoneSsid = wifiAdmin.getSsid();
        connectionError.phoneRssi = String.valueOf(wifiAdmin.getRssi());
        connectionError.fromSsid = fromSsid;

        setSupportActionBar(toolbar);

        initListView();

        // The list is requested automatically except for manufacturer 23123; with that value it
        // stays empty until a refresh.
        if (configDevice.getManufacturer() != 23123) {
            this.loadWifiList(0);
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Skipped when a following screen took over the client. When a connect was started, a
        // disconnect is sent first and the device is removed 2000 ms later; otherwise the device
        // is removed right away.
        if (!leavingForNextStep) {
            if (connecting) {
                WifiDeviceRegistry.getOrCreateClient(configDevice.toLedNetDevice()).disconnect(v -> { });
                App.getMainHandler().postDelayed(() -> disconnectBleRouter(), 2000);
            } else {
                WifiDeviceRegistry.removeDevice(configDevice.toLedNetDevice());
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            // A menu refresh restarts the list load at attempt 0.
            case R.id.menu_refresh_item:
                loadWifiList(0);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A confirmed dialog starts the local-mode add through openSetupResult, and cancelling does
     * nothing.
     */
    @OnClick({R.id.btn_local_connect})
    public void onViewClicked() {
        String title = getString(R.string.setupble_localmode_add_title);
        showCustomYesNoDialog(getString(R.string.setupble_localmode_add_note), title, getString(R.string.str_confirm), getString(R.string.str_cancel),(fromYes)->onLocalModeChoice(fromYes));
    }
}
