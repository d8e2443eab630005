/*
 * Builds the bulb control screen's tabs from the first listed device and keeps the toolbar's power
 * icon in step with the online device's reported state. onCreate hooks that device's state
 * listener to updateSwitchIcon, and onDestroy removes it again. The menu items exist only after
 * onCreateOptionsMenu, so updateSwitchIcon and updateMenuItems skip their view work until then,
 * and onCreateOptionsMenu replays the cached powerOn and the visibility rules once the items are
 * found. Menu selections go to the base class's togglePower, to openTimerList and to
 * showAutoOnOffMenu.
 */
package com.welrerio.wifi;

import aa.CctControlDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;
import y9.TabItem;

import java.util.ArrayList;

/**
 * Tab screen of the white, CCT and dimmer bulbs: the tabs are the first device's own scene items,
 * or its white tabs where it has none; the menu holds power, timer and delay.
 */
public class ActivityTabForBulb extends ActivityTabBase {
    /**
     * The device whose listener this screen installs, kept so onDestroy can clear that same
     * listener.
     */
    private BaseDeviceInfo deviceInfo;
    /**
     * Null until onCreateOptionsMenu runs; the three menu fields are checked together before any
     * use.
     */
    private MenuItem switchMenuItem;
    private MenuItem timerMenuItem;
    private MenuItem delayMenuItem;

    @Override
    protected void initTabs(Bundle savedInstanceState) {
        ArrayList<BaseDeviceInfo> devices = getDevices();
        // With no devices, no tab is added and the tab bar visibility is left as it is.
        if (devices.size() > 0) {
            BaseDeviceInfo device = devices.get(0);
            ArrayList<TabItem> tabs = device.getSceneItems(!hasDevicesWithoutGroup());
            if (tabs == null) {
                // white-only types offer no scene tabs: CCT lights get the CCT tabs, dimmers the brightness tab
                tabs = device instanceof CctControlDevice ? DeviceUiFactory.createCctTabs(device.getTabOptions())
                        : DeviceUiFactory.createCoolTabs(device.getTabOptions());
            }
            for (TabItem tab : tabs) {
                // Every call receives the total tab count as its first argument, so three tabs
                // give three calls of addTab(3, ...).
                addTab(tabs.size(), tab.getTitleRes(), tab.getIconRes(), tab.getFragment());
            }
            // A single tab hides the tab bar, as there is nothing to switch to.
            setTabBarVisible(tabs.size() > 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.deviceInfo = getOnlineDevice();
        if (this.deviceInfo != null) {
            this.deviceInfo.setStateListener(this::updateSwitchIcon);
        }
    }

    public void updateSwitchIcon(boolean isOn) {
        // The state is stored even before the menu exists, so onCreateOptionsMenu can apply it
        // later.
        this.powerOn = isOn;
        if (this.switchMenuItem != null) {
            this.switchMenuItem.setIcon(isOn ? R.drawable.ic_menu_power_on : R.drawable.ic_menu_power_off);
        }
    }

    @Override
    protected void onPowerStateChanged(boolean isOn) {
        updateSwitchIcon(isOn);
    }

    @Override
    protected void updateMenuItems() {
        if (this.switchMenuItem == null || this.timerMenuItem == null || this.delayMenuItem == null) {
            return;
        }
        // The music tabs drive the light themselves, so power, timer and delay are hidden there.
        boolean music = this.currentTabName.equals(getString(R.string.tab_name_mic)) || this.currentTabName.equals(getString(R.string.tab_name_music));
        this.switchMenuItem.setVisible(!music);
        // The timer is also hidden when the device type does not support timers.
        this.timerMenuItem.setVisible(!music && !BaseDeviceInfo.isTimerUnsupported(getDeviceType()));
        // Delay is offered only while isAllOn() holds.
        this.delayMenuItem.setVisible(!music && isAllOn());
    }

    @Override
    protected void openTimerList() {
        Intent intent = new Intent(this.activityContext, ActivityCMDTimerList.class);
        intent.putExtra("DEVICE_TITLE", getDeviceTitle());
        intent.putExtra("DEVICE_TYPE", getDeviceType());
        intent.putExtra("GROUP_DEVICE_MAC", getGroupMacs());
        intent.putExtra("WIRING_TYPE", getWiringType());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_command_base, menu);
        this.switchMenuItem = menu.findItem(R.id.menu_command_base_Switch);
        this.timerMenuItem = menu.findItem(R.id.menu_command_base_Timer);
        this.delayMenuItem = menu.findItem(R.id.menu_command_base_Delay);
        // The shared menu's Setting and combined TimerAndDelay entries are hidden; this screen
        // uses the separate Timer and Delay items.
        menu.findItem(R.id.menu_command_base_Setting).setVisible(false);
        menu.findItem(R.id.menu_command_base_TimerAndDelay).setVisible(false);
        // These must follow the findItem calls, or both would return early on the null fields.
        updateSwitchIcon(this.powerOn);
        updateMenuItems();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (this.deviceInfo != null) {
            // Cleared before super.onDestroy so the device stops calling into a finished screen.
            this.deviceInfo.setStateListener(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID == android.R.id.home) {
            finish();
            return true;
        } else if (itemID == R.id.menu_command_base_Switch) {
            togglePower();
        } else if (itemID == R.id.menu_command_base_Timer) {
            openTimerList();
        } else if (itemID == R.id.menu_command_base_Delay) {
            showAutoOnOffMenu();
        }
        // Switch, Timer and Delay are still passed on to the base class after being handled here,
        // and its result is returned.
        return super.onOptionsItemSelected(item);
    }
}
