/*
 * Shows one device's details and connection state, and sends taps on its rows to other screens or
 * to the presenter. initPresenter reads the device from the "BaseDeviceInfo" intent extra and
 * injects this activity's members. initViews then swaps that copy for the live entry found by MAC
 * in ConnectionManager, closes the screen if there is none, fills the text rows and hides rows by
 * login, BLE state and device capability. Between onStart and onStop the activity observes
 * ConnectionManager, and each device-list change looks the device up again and refreshes the
 * connection rows. The public set/show methods only change views, so callers must run them on the
 * UI thread.
 */
package com.welrerio.wifi.activity.DeviceInfo.deviceInfo;

import aa.SwitchableDeviceInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivitySettingRemote;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.activity.BaseActivity;
import com.welrerio.wifi.activity.ElectrificationReaction.ElectrificationReactionActivity;
import com.welrerio.wifi.activity.ShareDevice.ShareDeviceActivity;
import com.welrerio.wifi.flutter.utils.FlutterUtil;

import java.util.Observable;
import java.util.Observer;

import app.util.AppPrefs;

import ble.BleDeviceHelper;

import app.di.DeviceInfoComponent;

import modules.DeviceInfoModule;

import ui.deviceinfo.DeviceInfoPresenter;

public class DeviceInfoActivity extends BaseActivity<DeviceInfoPresenter> implements Observer {

    @BindView(R.id.tv_username)
    TextView tv_name;
    @BindView(R.id.tv_ver)
    TextView tv_ver;
    @BindView(R.id.tv_mac)
    TextView tv_mac;
    @BindView(R.id.tv_ip)
    TextView tv_ip;
    @BindView(R.id.ll_ip)
    LinearLayout ll_ip;
    @BindView(R.id.ll_remote)
    LinearLayout ll_remote;
    @BindView(R.id.tv_new)
    TextView tv_new;
    @BindView(R.id.iv_update)
    ImageView iv_update;
    @BindView(R.id.rl_access)
    RelativeLayout rl_access;
    @BindView(R.id.tv_remote)
    TextView tv_remote;
    @BindView(R.id.tv_local)
    TextView tv_local;
    @BindView(R.id.iv_remote)
    ImageView iv_remote;
    @BindView(R.id.iv_local)
    ImageView iv_local;
    @BindView(R.id.arrow_local)
    ImageView arrow_local;
    @BindView(R.id.arrow_remote)
    ImageView arrow_remote;

    @BindView(R.id.tv_ble)
    TextView tvBle;
    @BindView(R.id.iv_ble)
    ImageView ivBle;

    @BindView(R.id.arrow_ble)
    ImageView arrowBle;

    @BindView(R.id.ll_ble)
    LinearLayout llBle;

    @BindView(R.id.ll_local)
    LinearLayout llLocal;
    @BindView(R.id.ll_remote_line)
    View llRemoteLine;
    @BindView(R.id.ll_local_line)
    View llLocalLine;
    @BindView(R.id.ll_ip_line)
    View llIpLine;
    @BindView(R.id.ll_remote_control)
    LinearLayout llRemoteControl;
    @BindView(R.id.ll_share)
    LinearLayout llShare;

    @BindView(R.id.tv_strength)
    TextView tvStrength;
    @BindView(R.id.ll_strength)
    LinearLayout llStrength;
    @BindView(R.id.strength_line)
    View strengthLine;
    @BindView(R.id.iv_strength)
    ImageView ivStrength;

    @BindView(R.id.ll_electrification_reaction)
    LinearLayout llElectrificationReaction;
    /**
     * The device on screen. It is replaced by the live list entry in initViews and on every
     * device-list change, so click handlers read the latest status.
     */
    private BaseDeviceInfo deviceInfo;
    /**
     * Callback for the share-refused alert; it takes no action for either button.
     */
    private static void onShareDialogResult(boolean isTrue) {
    }

    /**
     * When the dialog answers true, opens the FAQ page: a device that is online but not reachable
     * locally gets the local-offline page, any other device gets the general offline page.
     */
    private void onLocalOfflineConfirmed(boolean whichButton) {
        if (whichButton) {
            openUrl("http://faq.vendor.example:8089" + (deviceInfo.isOnline() ? "/wifi/faqLocalOffline" : "/wifi/faqOffline") + "?webType=Android&appFrom=SampleApp");
        }
    }

    /**
     * The remote row is shown only when the session is valid and BLE status is BleNotFound. Its
     * arrow appears only when remote is offline while the device is online and logged in, the same
     * test remote() applies, so the arrow marks exactly when a tap does something.
     */
    private void refreshConnectionViews() {
        boolean logged = AppPrefs.getInstance().isSessionValid();
        int strOnOffRes;
        if (logged &&
                deviceInfo.getBleStatus() == BaseDeviceInfo.ConnectionStatusBle.BleNotFound) {
            ll_remote.setVisibility(View.VISIBLE);
            llRemoteLine.setVisibility(View.VISIBLE);
            boolean isRemoteConnected = deviceInfo.getRemoteStatus() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine;
            boolean needShowRemoteArrow = (!isRemoteConnected && deviceInfo.isOnline() && AppPrefs.getInstance().isSessionValid());
            strOnOffRes = isRemoteConnected ? R.string.str_online : R.string.str_offline;
            tv_remote.setText(getString(strOnOffRes));
            arrow_remote.setVisibility(needShowRemoteArrow ? View.VISIBLE : View.GONE);
            iv_remote.setVisibility(isRemoteConnected ? View.GONE : View.VISIBLE);
        } else {
            ll_remote.setVisibility(View.GONE);
            llRemoteLine.setVisibility(View.GONE);
        }
        boolean isLocalConnected = deviceInfo.getLocalStatus() == BaseDeviceInfo.ConnectionStatusLocal.LocalConnected;

        strOnOffRes = isLocalConnected ? R.string.str_online : R.string.str_offline;
        tv_local.setText(getString(strOnOffRes));
        // Local icon and arrow both appear only while not locally connected, which is also the
        // only case in which local() reacts.
        iv_local.setVisibility(isLocalConnected ? View.GONE : View.VISIBLE);
        arrow_local.setVisibility(isLocalConnected ? View.GONE : View.VISIBLE);
    }

    public void hideIpInfo() {
        ll_ip.setVisibility(View.GONE);
        llIpLine.setVisibility(View.GONE);
    }

    public void setDeviceName(String name) {
        tv_name.setText(name);
    }

    public void showUpdateAvailable(boolean available) {
        tv_new.setVisibility(available ? View.VISIBLE : View.GONE);
        iv_update.setVisibility(available ? View.VISIBLE : View.GONE);
    }

    public void setVersionText(String version) {
        tv_ver.setText(version);
    }

    /**
     * Percentage is level + 5 and bars come from level - 100. Example: level 40 gives 45% and -60,
     * which fails > -60 but passes > -70, so wifi3; level 41 gives -59 and wifi4; anything at or
     * below -80 gives wifi1.
     */
    public void setSignalStrength(int level) {
        int percentage = level - 100 + 105;
        tvStrength.setText(percentage + "%");
        ivStrength.setVisibility(View.VISIBLE);
        //将wifi信号强度换算为格数
        int strength = level - 100;
        if (strength > -60) {
            ivStrength.setImageResource(R.drawable.wifi4);
        } else if (strength > -70) {
            ivStrength.setImageResource(R.drawable.wifi3);
        } else if (strength > -80) {
            ivStrength.setImageResource(R.drawable.wifi2);
        } else {
            ivStrength.setImageResource(R.drawable.wifi1);
        }

    }

    public void showStrengthLoadFailed() {
        tvStrength.setText(R.string.setup_ble_load_info_fail_title);
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
        // while there is no reading.
        ivStrength.setVisibility(View.INVISIBLE);
    }

    public void showIpInfo() {
        ll_ip.setVisibility(View.VISIBLE);
        llIpLine.setVisibility(View.VISIBLE);
    }

    public void openUrl(String url) {
        // Any exception from startActivity, such as no app able to view the URL, is printed and
        // dropped, so the tap does nothing instead of crashing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.rl_access)
    void goToAccess() {
        presenter.openAccessibilitySettings();
    }

    @OnClick(R.id.ll_remote_control)
    public void goToRemoteControlSettings() {

        Intent intent = FlutterUtil.createRemoteControlIntent(this, deviceInfo);
        startActivity(intent);
    }

    @OnClick(R.id.ll_share)
    public void goToShareDeviceactivity() {
        // Sharing is offered only while remote is online; otherwise the user gets a single-button
        // alert instead of the share screen.
        if (deviceInfo.getRemoteStatus() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine) {
            Intent intent = new Intent(DeviceInfoActivity.this, ShareDeviceActivity.class);
            // The extra key matches the one initPresenter reads, so the next screen can read the
            // device the same way.
            intent.putExtra("BaseDeviceInfo", deviceInfo);
            startActivity(intent);
        } else {
            showAlertDialog("", getString(R.string.unallowed_share), getString(R.string.str_OK),
                    DeviceInfoActivity::onShareDialogResult);
        }
    }

    @OnClick(R.id.ll_electrification_reaction)
    public void gotoElectrificationReactionSettings() {
        Intent intent = new Intent(DeviceInfoActivity.this, ElectrificationReactionActivity.class);
        intent.putExtra("BaseDeviceInfo", deviceInfo);
        startActivity(intent);
    }

    @OnClick(R.id.ll_strength)
    public void loadStrength() {
        // Shows the loading text and hides the icon until setSignalStrength or
        // showStrengthLoadFailed replaces them.
        tvStrength.setText(R.string.txt_Loading);
        ivStrength.setVisibility(View.INVISIBLE);
        presenter.queryWifiStrength();

    }

    @OnClick(R.id.ll_local)
    void local() {
        // Tapping the local row acts only when it is not connected, asking whether to open help.
        if (deviceInfo.getLocalStatus() != BaseDeviceInfo.ConnectionStatusLocal.LocalConnected) {
            showConfirmDialog("", getString(R.string.local_offline), getString(R.string.actionBar_title_help), getString(R.string.str_confirm), this::onLocalOfflineConfirmed);
        }
    }

    @OnClick(R.id.iv_local)
    void localFaq() {
        openUrl("http://faq.vendor.example:8089" + (deviceInfo.isOnline() ? "/wifi/faqLocalOffline" : "/wifi/faqOffline") + "?webType=Android&appFrom=SampleApp");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Only request code 99 with RESULT_OK reloads device info; every other result is only
        // logged.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            presenter.loadDeviceInfo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding fills every @BindView field and attaches the @OnClick handlers through
        // DeviceInfoActivity_ViewBinding; code that touches these fields must run after it.
        ButterKnife.bind(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering here means list changes arrive only while the screen is visible; the refresh
        // that follows catches any change made while it was stopped.
        ConnectionManager.getCurrent().addObserver(this);

        refreshConnectionViews();
    }

    @Override
    protected void onStop() {

        // Unregistering before super.onStop keeps notifications from reaching a stopped activity.
        ConnectionManager.getCurrent().deleteObserver(this);
        super.onStop();
    }

    @OnClick(R.id.ll_remote)
    void remote() {
        // Opens remote setup only when remote is offline, the device is online and the session is
        // valid; in any other state the tap is ignored.
        if (deviceInfo.getRemoteStatus() != BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine && deviceInfo.isOnline() && AppPrefs.getInstance().isSessionValid()) {
            Intent intent = new Intent(this, ActivitySettingRemote.class);
            intent.putExtra("BaseDeviceInfo", deviceInfo);
            startActivity(intent);
        }
    }

    @OnClick(R.id.iv_remote)
    void remoteFaq() {
        openUrl("http://faq.vendor.example:8089" + (deviceInfo.isOnline() ? "/wifi/faqRemoteOffline" : "/wifi/faqOffline") + "?webType=Android&appFrom=SampleApp");
    }

    @OnClick(R.id.ll_rename)
    void rename() {
        presenter.showRenameDialog();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_device_info;
    }

    /**
     * Click handler for the update row, separate from the Observer update(Observable, Object)
     * below.
     */
    @OnClick(R.id.ll_update)
    void update() {
        presenter.startUpgrade();
    }

    @Override
    public void update(Observable o, Object data) {
        // Only device-list changes are handled; every other notification type is ignored.
        if (data.equals(ConnectionManager.NotifyChangedType.NotifyChangedType_DeviceListChanged)) {
            // The device is looked up again by MAC so the screen shows the fresh entry from the
            // list. If the device is no longer listed, the screen closes.
            BaseDeviceInfo found = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(deviceInfo.getMacAddress());
            if (found == null) {
                finish();
                return;
            }
            deviceInfo = found;
            refreshConnectionViews();
        }
    }

    @Override
    protected void initPresenter() {
        // The extra may be absent, giving null here; initViews checks for that. The module
        // receives both the device and this activity before members are injected.
        this.deviceInfo = (BaseDeviceInfo) getIntent().getSerializableExtra("BaseDeviceInfo");

        DeviceInfoComponent.builder().setModule(new DeviceInfoModule(deviceInfo,this)).build().injectMembers(this);
    }

    @Override
    protected void initViews() {

    // initViews uses deviceInfo and presenter, both set in initPresenter, so that must run first;
    // with no device or no ConnectionManager the screen closes at once.
    if (deviceInfo == null || ConnectionManager.getCurrent() == null) {
            finish();
            return;
        }

        // The intent carries a copy, so the live entry is fetched by MAC; if the device is no
        // longer listed the screen closes.
        deviceInfo = ConnectionManager.getCurrent().findDeviceInfoByMacAddress(deviceInfo.getMacAddress());
        if (deviceInfo == null) {
            finish();
            return;
        }
        tv_name.setText(deviceInfo.getName());
        tv_mac.setText(deviceInfo.getMacAddress());
        tv_ip.setText(deviceInfo.getIpAddress());
        // For a local BLE connection the version is built from an empty string plus "." and the
        // MAC suffix; otherwise it is built from the firmware version.
        if (deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OnlineLocal_BLE) {
            tv_ver.setText(deviceInfo.buildModuleDetailInfo("").toString() + "." + BleDeviceHelper.getMacSuffix(deviceInfo.getMacAddress()));
        } else {
            tv_ver.setText(deviceInfo.buildModuleDetailInfo(deviceInfo.getFirmwareVer()).toString());
        }


        boolean logged = AppPrefs.getInstance().isSessionValid();
        // When logged in, the remote arrow and icon show whenever remote is offline; when not
        // logged in the whole remote row and its divider are hidden.
        if (logged) {
            boolean isRemoteConnected = deviceInfo.getRemoteStatus() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine;
            int strOnOffRes = isRemoteConnected ? R.string.str_online : R.string.str_offline;
            tv_remote.setText(getString(strOnOffRes));
            iv_remote.setVisibility(isRemoteConnected ? View.GONE : View.VISIBLE);
            arrow_remote.setVisibility(isRemoteConnected ? View.GONE : View.VISIBLE);
        } else {
            ll_remote.setVisibility(View.GONE);
            llRemoteLine.setVisibility(View.GONE);
        }
        boolean isLocalConnected = deviceInfo.getLocalStatus() == BaseDeviceInfo.ConnectionStatusLocal.LocalConnected;
        tv_local.setText(getString(isLocalConnected ? R.string.str_online : R.string.str_offline));
        iv_local.setVisibility(isLocalConnected ? View.GONE : View.VISIBLE);
        arrow_local.setVisibility(isLocalConnected ? View.GONE : View.VISIBLE);
        // Any BLE status other than BleNotFound shows the BLE row with online/offline text and
        // hides the local, share and remote rows; without BLE the BLE row itself is hidden.
        if (deviceInfo.getBleStatus() != BaseDeviceInfo.ConnectionStatusBle.BleNotFound) {
            boolean isOnLine = deviceInfo.getBleStatus() == BaseDeviceInfo.ConnectionStatusBle.BleOnline;
            int strOnOffRes = isOnLine ? R.string.str_online : R.string.str_offline;
            tvBle.setText(getString(strOnOffRes));
            ivBle.setVisibility(View.GONE);
            arrowBle.setVisibility(View.GONE);
            llLocal.setVisibility(View.GONE);
            llLocalLine.setVisibility(View.GONE);
            llShare.setVisibility(View.GONE);
            ll_remote.setVisibility(View.GONE);
            llRemoteLine.setVisibility(View.GONE);
        } else {
            llBle.setVisibility(View.GONE);
        }
        boolean isOffline = deviceInfo.getConnectionStatus() == BaseDeviceInfo.ConnectionStatus.OffLine;
        // These two rows are only ever made visible here, never hidden, so in every other case
        // their state comes from the layout.
        if (deviceInfo.isVersion8Plus() && !isOffline) {
            llRemoteControl.setVisibility(View.VISIBLE);
        }
        if (deviceInfo.supportsGroups() && !isOffline) {
            llElectrificationReaction.setVisibility(View.VISIBLE);
        }
        // SwitchableDeviceInfo decides access through its own flag; every other device type
        // qualifies only when it is subtype A.
        boolean accessAllowed = (deviceInfo instanceof SwitchableDeviceInfo)
                ? ((SwitchableDeviceInfo) deviceInfo).isAccessAllowed()
                : deviceInfo.isSubtypeA();

        if (!accessAllowed) {
            rl_access.setVisibility(View.GONE);
        } else {
            rl_access.setVisibility(View.VISIBLE);
        }

        // Strength is queried only for version 9 or later devices reachable locally or remotely;
        // otherwise the row and its divider are hidden and nothing is requested.
        if (deviceInfo.isVersion9Plus() && (deviceInfo.getLocalStatus() == BaseDeviceInfo.ConnectionStatusLocal.LocalConnected ||
                deviceInfo.getRemoteStatus() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine)) {
            tvStrength.setText(R.string.txt_Loading);
            ivStrength.setVisibility(View.INVISIBLE);
            presenter.queryWifiStrength();
            strengthLine.setVisibility(View.VISIBLE);
            llStrength.setVisibility(View.VISIBLE);
        } else {
            strengthLine.setVisibility(View.GONE);
            llStrength.setVisibility(View.GONE);
        }
        // Device info is requested last, after every row's visibility has been set.
        presenter.loadDeviceInfo();
    }
}
