/*
 * Hosts the control tabs for color-capable lights. initTabs picks one set of tabs from
 * DeviceUiFactory by device type, and the options menu offers power, timer, delay, a combined
 * timer-and-delay sheet and a setting entry. onCreate keeps the online device and registers
 * updateSwitchIcon as its state listener, which onDestroy removes again. Menu visibility depends
 * on the current tab, the device type, whether all devices are on and whether every device
 * supports color calibration. The same calibration test decides whether the setting item opens the
 * calibration screen or a bead-count popup, which first reads the current count from the device.
 */
package com.welrerio.wifi;

import aa.BeadsDeviceInfo;
import aa.ColorCapable;
import aa.SwitchableDeviceInfo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.device.query.CommandBuilder;
import app.popup.ActionSheetPopup;
import app.popup.SymphonyControllerSettingsPopup;
import com.liteWRX.wifi.R;
import com.welrerio.hagallbjarkan.utils.ConvertUtil;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.activity.NewSymphony.SymphonyColorCalibrationActivity;
import com.welrerio.wifi.activity.deviceSetting.ColorCalibrationActivity;
import y9.TabItem;

import java.util.ArrayList;

public class ActivityTabForRGB extends ActivityTabBase {
    /**
     * Null when no device was online at creation; onCreate and onDestroy check for that before
     * touching its listener.
     */
    private BaseDeviceInfo deviceInfo;
    /**
     * Created on first use in showSymphonySettings and reused afterwards, so its overridden
     * callbacks stay bound to this activity.
     */
    private SymphonyControllerSettingsPopup symphonySettingsPopup;
    private ArrayList<Fragment> tabFragments;
    /**
     * These menu items stay null until onCreateOptionsMenu assigns them; updateMenuItems checks
     * all five before use.
     */
    private MenuItem switchMenuItem;
    private MenuItem timerMenuItem;
    private MenuItem delayMenuItem;
    private MenuItem timerAndDelayMenuItem;
    private MenuItem settingMenuItem;


    /**
     * Returns true as soon as one device is a SwitchableDeviceInfo that reports isSwitchable, and
     * false for an empty device list.
     */
    private boolean hasSwitchableDevice() {
        ArrayList<BaseDeviceInfo> devices = getDevices();
        for (BaseDeviceInfo device : devices) {
            if ((device instanceof SwitchableDeviceInfo) && ((SwitchableDeviceInfo) device).isSwitchable()) {
                return true;
            }
        }
        return false;
    }

    private void openColorCalibration() {
        Intent intent = new Intent(this, ColorCalibrationActivity.class);
        ArrayList<String> macs = new ArrayList<>();
        macs.add(this.deviceInfo.getMacAddress());
        intent.putStringArrayListExtra("GROUP_DEVICE_MAC", macs);
        startActivity(intent);
    }

    /**
     * Builds the popup once, then shows a loading indicator and sends a sync query. The popup is
     * shown only from the success callback, after the bead count read from the reply has been put
     * into it. A failed or empty reply therefore leaves it hidden.
     */
    private void showSymphonySettings() {
        if (this.symphonySettingsPopup == null) {
            this.symphonySettingsPopup = new SymphonyControllerSettingsPopup(this) {
                @Override
                public void onDismissed() {
                }

                @Override
                public void onBeadCountChanged(int newBeadCount) {
                    Log.i("ActivityTabForRGB", "onBeadsCountChanged: " + newBeadCount);
                    // The device model is updated only when the device is online and has a bead
                    // setting, but the delay command below is sent in either case.
                    if (ActivityTabForRGB.this.deviceInfo.isOnline() && ActivityTabForRGB.this.deviceInfo.hasBeadsSetting()) {
                        ((BeadsDeviceInfo) ActivityTabForRGB.this.deviceInfo).setBeadsCount(newBeadCount);
                    }
                    byte[] command = CommandBuilder.buildDelayCommand(newBeadCount);
                    Log.i("ActivityTabForRGB", "onBeadsCountChanged: data: " + ConvertUtil.byte2HexStr(command, command.length));
                    ActivityTabForRGB.this.sendRawBytes(command);
                }

                @Override
                public void onStartCalibration() {
                    Intent startIntent = new Intent(ActivityTabForRGB.this, SymphonyColorCalibrationActivity.class);
                    ArrayList<String> macs = new ArrayList<>();
                    macs.add(ActivityTabForRGB.this.deviceInfo.getMacAddress());
                    startIntent.putStringArrayListExtra("GROUP_DEVICE_MAC", macs);
                    ActivityTabForRGB.this.startActivity(startIntent);
                    // Closes the popup once the calibration screen has been started, so it is not
                    // left open underneath.
                    ActivityTabForRGB.this.symphonySettingsPopup.dismiss();
                }
            };
        }

        showLoading();

        byte[] command = CommandBuilder.buildSyncCommand();

        sendQueryCommand(this, this.deviceInfo, command, 8, new ActivityCMDBase.ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                ActivityTabForRGB.this.dismissLoading();
                if (data == null) {
                    Log.e("showSymphonySettingDialog", "showSymphonySettingDialog: no data");
                    return;
                }
                Log.i("showSymphonySettingDialog", "onSuccess: " + ConvertUtil.byte2HexStr(data, data.length));
                // bead count is a big-endian 16-bit value at offset 11
                int beadsCount = ((data[11] & 255) << 8) | (data[12] & 255);
                ActivityTabForRGB.this.symphonySettingsPopup.setBeadCount(beadsCount);
                ActivityTabForRGB.this.symphonySettingsPopup.show2(ActivityTabForRGB.this.getRootLayout());
            }

            // An error only clears the loading indicator and logs; the popup is not shown.
            @Override
            public void onError(String errorMsg, int errorCode) {
                ActivityTabForRGB.this.dismissLoading();
                Log.e("sendQueryCommand", "onError: " + errorMsg);
            }
        });
    }

    private void showTimerAndDelayDialog() {
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(0, getString(R.string.str_timer)));
        items.add(new ListValueItem(1, getString(R.string.str_delay)));

        // Positions follow the order of the list above: 0 opens the timer list and 1 the auto
        // on/off menu. Any other position does nothing.
        ActionSheetPopup actionPopup = new ActionSheetPopup(this) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                if (position == 0) {
                    ActivityTabForRGB.this.openTimerList();
                } else if (position == 1) {
                    ActivityTabForRGB.this.showAutoOnOffMenu();
                }
            }
        };
        actionPopup.setItems(items);
        actionPopup.show2(getRootLayout());
    }

    public void updateSwitchIcon(boolean isOn) {
        // powerOn is stored even when the menu does not exist yet, so updateMenuVisibility can
        // apply the matching icon once the menu is created.
        this.powerOn = isOn;
        if (this.switchMenuItem != null) {
            this.switchMenuItem.setIcon(isOn ? 2131231113 : 2131231112);
        }
    }

    /**
     * Reads every menu item without a null check, so it must only run after onCreateOptionsMenu
     * has assigned them.
     */
    private void updateMenuVisibility() {
        this.switchMenuItem.setVisible(true);
        updateSwitchIcon(this.powerOn);

        // This device type shows the combined timer-and-delay item plus the setting item instead
        // of the separate timer and delay items, and skips the rules below.
        if (getDeviceType() == 167) {
            this.timerMenuItem.setVisible(false);
            this.delayMenuItem.setVisible(false);
            this.settingMenuItem.setVisible(true);
            this.timerAndDelayMenuItem.setVisible(true);
            return;
        }

        // The delay item is shown only while all devices are on.
        this.delayMenuItem.setVisible(isAllOn());

        if (BaseDeviceInfo.isTimerUnsupported(getDeviceType())) {
            this.timerMenuItem.setVisible(false);
        } else {
            this.timerMenuItem.setVisible(true);
        }

        this.settingMenuItem.setVisible(allDevicesSupportCalibration());


        this.timerAndDelayMenuItem.setVisible(false);
    }

    /**
     * Each add...Tabs method asks DeviceUiFactory for a list of TabItem entries and registers
     * every entry with addTab, using its title, icon and fragment. The boolean arguments come from
     * this activity's grouping, switchable and all-on checks.
     */
    private void addWhiteTabs() {
        boolean showBadge = !hasDevicesWithoutGroup();
        ArrayList<TabItem> tabs = DeviceUiFactory.createWhiteTabs(showBadge, isAllOn());
        for (TabItem tab : tabs) {
            addTab(tabs.size(), tab.getTitleRes(), tab.getIconRes(), tab.getFragment());
        }
    }

    private void addCctTabs() {
        boolean showBadge = !hasDevicesWithoutGroup();
        ArrayList<TabItem> tabs = DeviceUiFactory.createCctTabs(showBadge, isAllOn());
        for (TabItem tab : tabs) {
            addTab(tabs.size(), tab.getTitleRes(), tab.getIconRes(), tab.getFragment());
        }
    }

    private void addRgbTabs() {
        ArrayList<TabItem> tabs = DeviceUiFactory.createRgbTabs(isAllOn());
        for (TabItem tab : tabs) {
            addTab(tabs.size(), tab.getTitleRes(), tab.getIconRes(), tab.getFragment());
        }
    }

    private void addSceneTabs() {
        boolean showBadge = !hasDevicesWithoutGroup();
        ArrayList<TabItem> tabs = DeviceUiFactory.createSceneTabs(showBadge, false, isAllOn());
        for (TabItem tab : tabs) {
            addTab(tabs.size(), tab.getTitleRes(), tab.getIconRes(), tab.getFragment());
        }
    }

    private void addMusicTabs(boolean isMic) {
        boolean showBadge = !hasDevicesWithoutGroup();
        // In the non-mic case the switchable result is passed as the second scene-tab flag,
        // whereas addSceneTabs always passes false there.
        boolean isDimmable = hasSwitchableDevice();
        ArrayList<TabItem> tabs;
        if (isMic) {
            tabs = DeviceUiFactory.createMicTabs(showBadge, isDimmable);
        } else {
            tabs = DeviceUiFactory.createSceneTabs(showBadge, isDimmable, isAllOn());
        }
        for (TabItem tab : tabs) {
            addTab(tabs.size(), tab.getTitleRes(), tab.getIconRes(), tab.getFragment());
        }
    }

    private void addSymphonyTabs() {
        boolean showBadge = !hasDevicesWithoutGroup();
        ArrayList<TabItem> tabs = DeviceUiFactory.createSymphonyTabs(showBadge, hasSwitchableDevice(), isAllOn());
        for (TabItem tab : tabs) {
            addTab(tabs.size(), tab.getTitleRes(), tab.getIconRes(), tab.getFragment());
        }
    }

    private void addCalibratedTabs() {
        boolean showBadge = !hasDevicesWithoutGroup();
        ArrayList<TabItem> tabs = DeviceUiFactory.createCalibrationTabs(showBadge, true, isAllOn());
        for (TabItem tab : tabs) {
            addTab(tabs.size(), tab.getTitleRes(), tab.getIconRes(), tab.getFragment());
        }
    }

    private void addUncalibratedTabs() {
        boolean showBadge = !hasDevicesWithoutGroup();
        ArrayList<TabItem> tabs = DeviceUiFactory.createCalibrationTabs(showBadge, false, isAllOn());
        for (TabItem tab : tabs) {
            addTab(tabs.size(), tab.getTitleRes(), tab.getIconRes(), tab.getFragment());
        }
    }

    /**
     * Returns false if any device is not color capable or does not support calibration. The
     * short-circuit means the cast is reached only after isColorCapable is true. An empty list
     * yields true.
     */
    private boolean allDevicesSupportCalibration() {
        ArrayList<BaseDeviceInfo> devices = getDevices();
        boolean allSupport = true;
        for (BaseDeviceInfo device : devices) {
            if (!device.isColorCapable() || !((ColorCapable) device).supportsColorCalibration()) {
                allSupport = false;
            }
        }
        return allSupport;
    }


    @Override
    protected void initTabs(Bundle savedInstanceState) {
        this.tabFragments = new ArrayList<>();
        // Exactly one branch runs for the device type, and each listed type maps to one tab
        // builder. Types 51 and 8 share addMusicTabs and differ only in its mic flag.
        int deviceType = getDeviceType();

        BaseDeviceInfo.isTimerUnsupported(deviceType);

        if (deviceType == 33554432) {
            addWhiteTabs();
        } else if (deviceType == 67108864) {
            addCctTabs();
        } else if (deviceType == 134217728) {
            addCalibratedTabs();
        } else if (deviceType == 16777216) {
            addUncalibratedTabs();
        } else if (deviceType == 268435456) {
            addSceneTabs();
        } else if (deviceType == 536870912) {
            addRgbTabs();
        } else if (deviceType == 51) {
            addMusicTabs(false);
        } else if (deviceType == 161) {
            addSymphonyTabs();
        } else if (deviceType == 8) {
            addMusicTabs(true);
        } else {
            // Any other type takes its tabs from the first device's own scene items; with an empty
            // device list no tabs are added.
            ArrayList<BaseDeviceInfo> devices = getDevices();

            if (devices.size() > 0) {
                ArrayList<TabItem> tabs = devices.get(0).getSceneItems(!hasDevicesWithoutGroup());
                for (TabItem tab : tabs) {
                    addTab(tabs.size(), tab.getTitleRes(), tab.getIconRes(), tab.getFragment());
                }
            }
        }
    }


    @Override
    protected void openTimerList() {
        // Passes the title, type, group MACs and wiring type so the timer list addresses the same
        // devices.
        Intent intent = new Intent(this.activityContext, ActivityCMDTimerList.class);
        intent.putExtra("DEVICE_TITLE", getDeviceTitle());
        intent.putExtra("DEVICE_TYPE", getDeviceType());
        intent.putExtra("GROUP_DEVICE_MAC", getGroupMacs());
        intent.putExtra("WIRING_TYPE", getWiringType());
        startActivity(intent);
    }

    @Override
    protected void onPowerStateChanged(boolean isOn) {
        // Keeps the stored power state and the switch icon in step with power changes reported to
        // the base class.
        updateSwitchIcon(isOn);
    }

    @Override
    protected void updateMenuItems() {

        // Does nothing until the menu has been created, since each item is null before
        // onCreateOptionsMenu.
        if (this.timerMenuItem != null && this.switchMenuItem != null && this.delayMenuItem != null && this.settingMenuItem != null && this.timerAndDelayMenuItem != null) {
            // On the mic, music and cinema tabs the switch, timer and delay items are hidden. The
            // setting and combined items keep whatever visibility they had before.
            if (this.currentTabName.equals(getString(R.string.tab_name_mic)) || this.currentTabName.equals(getString(R.string.tab_name_music)) || this.currentTabName.equals(getString(R.string.tab_name_cinema))) {
                this.switchMenuItem.setVisible(false);
                this.timerMenuItem.setVisible(false);
                this.delayMenuItem.setVisible(false);
            } else {
                updateMenuVisibility();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.deviceInfo = getOnlineDevice();
        if (this.deviceInfo != null) {
            // The listener receives the device's on/off state and updates both the switch icon and
            // powerOn.
            this.deviceInfo.setStateListener(this::updateSwitchIcon);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_command_base, menu);
        this.switchMenuItem = menu.findItem(R.id.menu_command_base_Switch);
        this.timerMenuItem = menu.findItem(R.id.menu_command_base_Timer);
        this.delayMenuItem = menu.findItem(R.id.menu_command_base_Delay);
        this.settingMenuItem = menu.findItem(R.id.menu_command_base_Setting);
        this.timerAndDelayMenuItem = menu.findItem(R.id.menu_command_base_TimerAndDelay);
        // Applies the visibility rules right after inflation, now that all five item fields are
        // assigned.
        updateMenuVisibility();
        return true;
    }


    @Override
    protected void onDestroy() {
        if (this.deviceInfo != null) {
            // Clears the listener registered in onCreate, so the device keeps no reference to this
            // activity once it is destroyed.
            this.deviceInfo.setStateListener(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID ==16908332) {
            finish();
            return true;
        } else if (itemID==R.id.menu_command_base_Switch) {
            togglePower();
        } else if (itemID==R.id.menu_command_base_Timer) {
            openTimerList();
        } else if (itemID==R.id.menu_command_base_Delay) {
            showAutoOnOffMenu();
        } else if (itemID==R.id.menu_command_base_Setting) {
            // The same test that decides whether the setting item is shown also picks its action.
            // It opens the calibration screen when all devices support it, and the bead-count
            // popup otherwise.
            if (allDevicesSupportCalibration()) {
                openColorCalibration();
            } else {
                showSymphonySettings();
            }
        }
        else if (itemID==R.id.menu_command_base_TimerAndDelay) {
            showTimerAndDelayDialog();
        }
        return super.onOptionsItemSelected(item);
    }

}
