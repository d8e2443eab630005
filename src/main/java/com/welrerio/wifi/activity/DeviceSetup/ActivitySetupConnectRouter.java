/*
 * Scans nearby Wi-Fi networks, removes the device's own hotspots, and shows the rest in two
 * groups: networks that are remembered or last used, and all others. Tapping a network first
 * checks that the phone is still on a device hotspot and warns about 5 GHz when the device lacks
 * support. It then connects open networks directly, asks for a password, or shows an RSNPSK
 * warning. connectRouter builds a station command from ModuleAtCommands on a background runner; a
 * zero result saves the network and opens ActivitySetupRouterCheck, and a failure offers a retry
 * or sends a report. onCreate must read the intent extras before building the list or sending
 * commands.
 */
package com.welrerio.wifi.activity.DeviceSetup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import network.CurrentWifiReader;

import com.liteWRX.wifi.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.WifiInfo;
import com.welrerio.wifi.bug.ConnectRemoteErrorBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.ui.list.WifiExpandableAdapter;

import app.util.AppPrefs;

import app.crash.CrashReporter;

import async.AsyncTaskRunner;

import io.reactivex.Observable;

import io.reactivex.ObservableEmitter;

import result.Result2;

import device.config.ModuleAtCommands;

import scan.WifiListFilter;

/**
 * Lists the nearby routers so the device being set up can be told which one to join.
 */
public class ActivitySetupConnectRouter extends ActivityBase {
    private SwipeRefreshLayout refreshLayout;
    private WifiExpandableAdapter listAdapter;

    /**
     * Both lists are the ones the adapter was built with, so filterWifiList clears and refills
     * them in place instead of replacing them.
     */
    private ArrayList<WifiInfo> connectedWifis = new ArrayList<>();
    private ArrayList<WifiInfo> otherWifis = new ArrayList<>();

    private BaseDeviceInfo deviceInfo;
    /**
     * Read from the launching intent and passed on unchanged to the router check screen.
     */
    private String fromSsid, macId, firmwareVersion;
    /**
     * Gets the tapped network's capabilities and SSID during an attempt, then is forwarded on
     * success or reported on failure.
     */
    private ConnectRemoteErrorBean connectionError;

    private int count = 0;
    /**
     * Read once in onCreate; when true, the command gets an empty socket configuration and the
     * failure report is flagged.
     */
    boolean localOnlyMode;

    /**
     * Reached after the RSNPSK warning; continuing prompts with the stored value and b2 false, so
     * an empty entry is rejected, while cancelling does nothing.
     */
    private void proceedWithSavedPassword(WifiInfo wifiInfo, boolean b) {

        boolean b2 = false;

        if (b) {
            promptPassword(wifiInfo, AppPrefs.getInstance().getString(wifiInfo.getSsid(), ""), b2);
        }
    }

    /**
     * Accepting opens the system Wi-Fi settings with request code 13 so the user can rejoin a
     * device hotspot; declining closes this screen.
     */
    private void onWifiSettingsChoice(boolean b) {

        if (b) {
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            startActivityForResult(intent, 13);
        } else {
            this.finish();
        }
    }

    /**
     * Forwards every setup extra plus the chosen network, password and auth mode type, then
     * finishes so Back skips this list.
     */
    private void goToRouterCheck(WifiInfo wifiInfo, String s, int e) {

        Intent intent = new Intent(context, ActivitySetupRouterCheck.class);
        intent.putExtra("BaseDeviceInfo", deviceInfo);
        intent.putExtra("FromSSID", fromSsid);
        intent.putExtra("wifiInfo", wifiInfo);
        intent.putExtra("ToRouterPassword", s);
        intent.putExtra("ToRouterAuthModeType", e);
        intent.putExtra("MAC_ID", macId);
        intent.putExtra("ConnectionError", connectionError);
        intent.putExtra("FirmwareVer", firmwareVersion);
        startActivity(intent);
        finish();
    }

    /**
     * s prefills the dialog, and b is carried to onPasswordEntered, where true lets an empty
     * password through.
     */
    private void promptPassword(WifiInfo wifiInfo, String s, boolean b) {

        showPasswordDialog(wifiInfo.getSsid(), getString(R.string.setup_input_password), s, s1 -> {
            onPasswordEntered(b, wifiInfo, s1);
        });
    }

    /**
     * Example: auth "WPAPSK" prompts and rejects empty input; "OPEN" with encrypt "NONE" connects
     * at once with ""; "OPEN" with "WEP" prompts but accepts empty input.
     */
    private void connectToNetwork(WifiInfo wifiInfo) {

        String s;
        boolean b;
        if (!"OPEN".equals(wifiInfo.getAuthMode())) {
            if ("RSNPSK".equals(wifiInfo.getAuthMode())) {
                // Both a message dialog and a yes/no dialog are shown; continuing still leads to
                // the password prompt.
                showMessageDialog("", getString(R.string.rsn_psk_notSupport));
                showCustomYesNoDialog("", getString(R.string.rsn_psk_notSupport), getString(R.string.str_continue), getString(R.string.str_cancel), b1 -> {
                    proceedWithSavedPassword(wifiInfo, b1);
                });
            } else {
                s = AppPrefs.getInstance().getString(wifiInfo.getSsid(), "");
                b = false;
                promptPassword(wifiInfo, s, b);
            }
        } else if (!"WEP".equals(wifiInfo.getEncryptType())) {
            connectRouter(deviceInfo.getIpAddress(), wifiInfo.getSsid(), wifiInfo.getAuthMode(), wifiInfo.getEncryptType(), "", wifiInfo);
        } else {
            s = AppPrefs.getInstance().getString(wifiInfo.getSsid(), "");
            b = true;
            promptPassword(wifiInfo, s, b);
        }
    }

    private void showNotDeviceTips() {

        // Fills the {SSID_Prefix} placeholder in the note text with the hotspot prefix.
        String note = getString(R.string.go_wifi_setting_note).replaceAll("[{]SSID_Prefix[}]", "LEDnet");
        String title = getString(R.string.tips_not_device);
        String goWifi = getString(R.string.setup_router_check_btn_gotowifi_setting);
        String cancel = getString(R.string.str_cancel);
        showCustomYesNoDialog(title, note, goWifi, cancel, b -> {
            onWifiSettingsChoice(b);
        });
    }

    /**
     * Checked on every tap and again inside connectRouter, so retries also fail over to the
     * settings tip if the phone has left the hotspot.
     */
    private boolean isDeviceHotspot() {

        String s = new CurrentWifiReader(this).getSsid();
        return s.startsWith("LEDnet") || s.startsWith("Armacost") || s.startsWith("FluxNet");
    }

    /**
     * A network counts as recommended when it matches the last successful SSID or has a non-empty
     * string stored under its SSID key. Example: last success "Home" and a stored value for
     * "Office" give [Home, Office] and others [Cafe], recommended true. With no matches, the first
     * group stays empty.
     */
    private void filterWifiList(ArrayList<WifiInfo> wifiInfos) {

        connectedWifis.clear();
        otherWifis.clear();
        ArrayList<WifiInfo> list = new ArrayList<>();
        ArrayList<WifiInfo> list1 = new ArrayList<>();
        String s = AppPrefs.getInstance().getLastSuccessSsid();
        for (WifiInfo wifiInfo : wifiInfos) {
            if (!wifiInfo.getSsid().equals(s) && AppPrefs.getInstance().getString(wifiInfo.getSsid(), "").equals("")) {
                list1.add(wifiInfo);
            } else {
                list.add(wifiInfo);
            }
        }
        if (list.size() != 0) {
            listAdapter.setRecommended(true);
            connectedWifis.addAll(list);
        } else {
            listAdapter.setRecommended(false);
        }
        otherWifis.addAll(list1);
    }

    /**
     * Networks whose SSID starts with a device hotspot prefix are skipped so they are never
     * offered as routers; WifiListFilter decides how each remaining entry is added.
     */
    private void refreshWifiList() {

        CurrentWifiReader reader = new CurrentWifiReader(context);
        reader.scan();
        WifiListFilter filter = new WifiListFilter();
        List<WifiInfo> infoList = WifiInfo.fromScanResults(reader.getScanResults());
        ArrayList<WifiInfo> wifiInfos = new ArrayList<>(infoList.size());
        for (WifiInfo info : infoList) {
            if (!info.getSsid().startsWith("LEDnet") && !info.getSsid().startsWith("FluxNet") && !info.getSsid().startsWith("Armacost")) {
                filter.add(info, wifiInfos);
            }
        }
        filterWifiList(wifiInfos);
        listAdapter.notifyDataSetChanged();
    }

    private void initViews() {

        ExpandableListView listView = findViewById(R.id.a_setup_connect_listView);
        refreshLayout = findViewById(R.id.a_setup_connect_router_SwipeRefreshLayout);
        refreshLayout.setColorSchemeResources(new int[]{R.color.colorAccent});
        listView.setAdapter(listAdapter = new WifiExpandableAdapter(this, connectedWifis, otherWifis));
        // Both groups start expanded, and the group listener below returns true, which consumes
        // group clicks so they cannot be collapsed.
        for (int i = 0; i < 2; ++i) {
            listView.expandGroup(i);
        }
        listView.setOnGroupClickListener((expandableListView, view, i, l) -> onGroupClick(expandableListView, view, i, l));
        listView.setOnChildClickListener((expandableListView, view, i, i1, l)->{

            if (!isDeviceHotspot()) {
                showNotDeviceTips();
            } else {
                WifiInfo info = (WifiInfo) listAdapter.getChild(i, i1);
                // The band comes from the scan result's frequency; the user may still continue
                // after the warning.
                if (!deviceInfo.supports5GHz() && CurrentWifiReader.is5GHzFrequency(info.getScanResult().frequency)) {
                    showYesNoDialog("", getString(R.string.is_5ghz_network), b -> {
                        onFiveGhzChoice(info, b);
                    });
                } else {
                    connectToNetwork(info);
                }
            }
            // Returning true marks the child click as handled.
            return true;
        });
        refreshLayout.setOnRefreshListener(() -> {
            onRefresh();
        });
    }

    /**
     * The deviceType parameter receives deviceInfo.getIpAddress() from every caller here, and
     * retries pass it through unchanged. buildConnectCommand runs inside the Observable given to
     * AsyncTaskRunner, and its emitted Result2 is handled by onConnectResult.
     */
    public void connectRouter(String deviceType, String wifiName, String authMode, String encryptType, String password, WifiInfo wifiInfo) {

        if (!isDeviceHotspot()) {
            showNotDeviceTips();
        } else {
            connectionError.capabilities = wifiInfo.getScanResult().capabilities;
            showLoadingWithMessage(getString(R.string.txt_Loading));
            AsyncTaskRunner.run(Observable.create(emitter -> buildConnectCommand(authMode, encryptType, deviceType, wifiName, password, emitter)))
                    .subscribe(o -> onConnectResult(wifiName, wifiInfo, password, deviceType, authMode, encryptType, o));
        }
    }

    /**
     * Yes repeats the attempt with identical arguments; No sends the failure report on a new
     * thread and leaves the user on this list.
     */
    private void onRetryChoice(String deviceType, String wifiName, String authMode, String encryptType, String password, WifiInfo wifiInfo, boolean b) {

        if (b) {
            connectRouter(deviceType, wifiName, authMode, encryptType, password, wifiInfo);
        } else {
            new Thread(() -> reportSwitchStaFailure(wifiName)).start();
        }
    }

    /**
     * Only code 0 counts as success; the network, password and last successful SSID are saved
     * before the next screen opens, so the list ranks this network next time.
     */
    private void onConnectResult(String wifiName, WifiInfo wifiInfo, String password, String deviceType, String authMode, String encryptType, Object o) {

        Result2 result2 = (Result2) o;
        dismissLoading();
        if (result2.getCode() == 0) {
            connectionError.ssid = wifiName;
            AppPrefs.getInstance().saveWifiInfo(wifiInfo);
            AppPrefs.getInstance().saveString(wifiName + "RememberWifiPassword", password);
            AppPrefs.getInstance().saveLastSuccessSsid(wifiInfo.getSsid());
            goToRouterCheck(wifiInfo, password, wifiInfo.getAuthModeType());
        } else {
            showYesNoDialog("", getString(R.string.java_SettingFailed_try_again), b -> {
                onRetryChoice(deviceType, wifiName, authMode, encryptType, password, wifiInfo, b);
            });
        }
    }

    /**
     * Newer modules always get WPA2PSK/AES, whatever the network reported.
     */
    private void buildConnectCommand(String authMode, String encryptType, String deviceType, String wifiName, String password, ObservableEmitter emitter) {
        String resp;
        if (deviceInfo != null && deviceInfo.isNewModule()) {
            authMode = "WPA2PSK";
            encryptType = "AES";
        }

        resp = (localOnlyMode) ? "" : deviceInfo.getSocketConfig();
        // Three cases: a new module without socket support gets the no-socket command, another new
        // module gets the logged socket command, and older modules get the plain socket command.
        // Example: with socket config "abc" and token support, the value sent is "abc," plus a
        // 32-character hyphen-free UUID plus ",1". Local-only mode makes the config empty, so no
        // token is added.
        emitter.onNext((deviceInfo.isNewModule() && !deviceInfo.supportsSocket()) ? ModuleAtCommands.configureStaNoSocket(deviceType, wifiName, authMode, encryptType, password) :
                (deviceInfo.isNewModule() ? ModuleAtCommands.configureStaWithSocketLogged(deviceType, wifiName, authMode, encryptType, password, resp != null && !resp.isEmpty() && deviceInfo.getModuleInfo().supportsToken() ? resp + "," + UUID.randomUUID().toString().replace("-", "") + "," + String.valueOf(1) : resp) : ModuleAtCommands.configureStaWithSocket(deviceType, wifiName, authMode, encryptType, password, resp)));
    }

    /**
     * Runs off the UI thread from onRetryChoice; it records the SSID on the shared error bean
     * before tagging the scene and reporting.
     */
    private void reportSwitchStaFailure(String s) {

        connectionError.ssid = s;
        CrashReport.setUserSceneTag(context, 103790);
        CrashReporter.reportAddDeviceError(context, localOnlyMode, "切换STA指令失败", connectionError);
    }

    private static boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        return true;
    }

    /**
     * Declining the 5 GHz warning leaves the user on the list.
     */
    private void onFiveGhzChoice(WifiInfo wifiInfo, boolean b) {

        if (b) {
            connectToNetwork(wifiInfo);
        }
    }

    private void onRefresh() {

        // The spinner is stopped before the rescan rather than after it.
        refreshLayout.setRefreshing(false);
        refreshWifiList();
    }

    /**
     * b2 true connects with the password, spaces included; otherwise the prompt reopens with the
     * same text and the same empty-input rule b.
     */
    private void onSpaceWarningChoice(WifiInfo wifiInfo, String s, boolean b, boolean b2) {

        if (b2) {
            connectRouter(deviceInfo.getIpAddress(), wifiInfo.getSsid(), wifiInfo.getAuthMode(), wifiInfo.getEncryptType(), s, wifiInfo);
        } else {
            promptPassword(wifiInfo, s, b);
        }
    }

    private void onPasswordEntered(boolean b, WifiInfo wifiInfo, String s) {

        // An empty password is rejected only when b is false; spaces trigger a confirmation, and
        // anything else connects directly.
        if (!b && TextUtils.isEmpty(s)) {
            showToastText(getString(R.string.setup_input_password));
        } else if (s.contains(" ")) {
            showCustomYesNoDialog("", getString(R.string.str_text_space_tips), getString(R.string.str_continue), getString(R.string.str_GoBack), b1 -> {
                onSpaceWarningChoice(wifiInfo, s, b, b1);
            });
        } else {
            connectRouter(deviceInfo.getIpAddress(), wifiInfo.getSsid(), wifiInfo.getAuthMode(), wifiInfo.getEncryptType(), s, wifiInfo);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setup_connect_router);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.actionBar_title_Setup);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // deviceInfo and connectionError must be set here before initViews and refreshWifiList,
        // since tapping, filtering and command building all use them.
        deviceInfo = (BaseDeviceInfo) intent.getSerializableExtra("BaseDeviceInfo");
        fromSsid = intent.getStringExtra("FromSSID");
        macId = intent.getStringExtra("MAC_ID");
        firmwareVersion = intent.getStringExtra("FirmwareVer");
        connectionError = (ConnectRemoteErrorBean) intent.getSerializableExtra("ConnectionError");
        localOnlyMode = AppPrefs.getInstance().getBoolean("SAVE_LocalOnly_MODE", false);
        initViews();
        refreshWifiList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_refresh_item) {
            refreshWifiList();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
