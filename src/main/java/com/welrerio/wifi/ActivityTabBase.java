/*
 * Hosts one fragment per tab in a single container and switches between them by hiding and
 * showing, so each fragment is added once and keeps its state when the user leaves its tab.
 * onCreate sets up the toolbar, sets powerOn from the devices, lets the subclass add tabs through
 * initTabs and addTab, then shows the first tab. Most of the rest forwards fragment calls to the
 * senders and device lists inherited from ActivityCMDBase, with several names leading to the same
 * call. Power toggling and the delayed switch use powerOn as the screen's own record of the power
 * state.
 */
package com.welrerio.wifi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.Protocol.FourParamCommand;
import com.welrerio.wifi.COMM.Protocol.CommandPackage;
import com.welrerio.wifi.COMM.Protocol.CommandPackagePowerOverDuraion;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;

import app.device.query.CommandBuilder;
import app.scene2.Scene;
import app.scene2.SceneGroup;

import java.util.ArrayList;

/**
 * Control screen with a tab bar: each tab holds one control fragment for the device set given by
 * the GROUP_DEVICE_MAC extra. Subclasses add their tabs in initTabs; the fragments reach the
 * devices through the senders here and in ActivityCMDBase.
 */
public class ActivityTabBase extends ActivityCMDBase {
    /**
     * Same object as this, kept for callers that want a Context.
     */
    protected Context activityContext;
    /**
     * Starts true if any device reports on; after that only switchPower sets it.
     */
    protected boolean powerOn = false;
    /**
     * Title of the tab on screen, kept in step with currentTab by showTab.
     */
    protected String currentTabName = "";
    private View rootLayout;
    private TabLayout tabLayout;
    /**
     * tabFragments, tabNames and the TabLayout's tabs share one index, since addTab appends to all
     * three together.
     */
    private final ArrayList<Fragment> tabFragments = new ArrayList<>();
    private final ArrayList<String> tabNames = new ArrayList<>();
    /**
     * This is -1 until the first tab is shown, and setCurrentTab acts only while it is.
     */
    private int currentTab = -1;
    /**
     * Main-thread handler for delayed colours; onDestroy empties it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityContext = this;
        setContentView(R.layout.activity_tab_base);
        this.rootLayout = findViewById(R.id.a_command_root);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getDeviceTitle());
        }
        // The screen shows "on" while any device reports on.
        for (BaseDeviceInfo device : getDevices()) {
            if (device.isStateOn()) {
                this.powerOn = true;
            }
        }
        this.tabLayout = findViewById(R.id.a_command_tabLayout);
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Subclasses add their tabs here, after tabLayout exists, because addTab needs it.
        initTabs(savedInstanceState);
        if (!this.tabFragments.isEmpty()) {
            // With no tabs added, the container stays empty.
            showTab(0);
        }
    }

    /** Subclasses add their tabs here; the base screen has none. */
    protected void initTabs(Bundle savedInstanceState) {
    }

    /** Adds a tab; the first argument is the caller's tab count and is not needed here. */
    public void addTab(int count, int titleRes, int iconRes, Fragment fragment) {
        this.tabFragments.add(fragment);
        this.tabNames.add(getString(titleRes));
        // The tab is added with select false so that adding does not fire onTabSelected; onCreate
        // shows the first tab itself.
        this.tabLayout.addTab(this.tabLayout.newTab().setText(titleRes).setIcon(iconRes), false);
    }

    private void showTab(int index) {
        // Reselecting the shown tab, or an index with no fragment, does nothing.
        if (index == this.currentTab || index < 0 || index >= this.tabFragments.size()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (this.currentTab >= 0) {
            Fragment old = this.tabFragments.get(this.currentTab);
            old.setUserVisibleHint(false);
            transaction.hide(old);
        }
        Fragment fragment = this.tabFragments.get(index);
        // A fragment is added on its first show and only hidden and shown after that, so it is not
        // recreated while the screen lives.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.a_command_container, fragment);
        }
        // The commit runs now so the fragment is attached before it is told it is visible and
        // before the menu is updated; allowing state loss lets a switch go through even after
        // state has been saved.
        transaction.commitNowAllowingStateLoss();
        fragment.setUserVisibleHint(true);
        // currentTab is set before tab.select(), so the onTabSelected call that select() may
        // trigger reaches showTab with the same index and returns at once.
        this.currentTab = index;
        this.currentTabName = this.tabNames.get(index);
        TabLayout.Tab tab = this.tabLayout.getTabAt(index);
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
        updateMenuItems();
    }

    /**
     * Selects the first tab to show. Its one caller, the cinema tab, calls it with 1 as it shows
     * its camera; once a tab is on screen the user's choice stays, or the camera would be hidden
     * at once.
     */
    public void setCurrentTab(int index, boolean smooth) {
        if (this.currentTab < 0) {
            showTab(index);
        }
    }

    public void setTabBarVisible(boolean visible) {
        this.tabLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getRootLayout() {
        return this.rootLayout;
    }

    protected void openTimerList() {
    }

    protected void onPowerStateChanged(boolean isOn) {
    }

    protected void updateMenuItems() {
    }

    /**
     * The menu's power: reads the first device's state and switches the devices to the other one
     * (the screen's own idea of it is kept when the device does not answer).
     */
    public void togglePower() {
        // With no device to ask, the screen flips its own record.
        BaseDeviceInfo device = getOnlineDevice();
        if (device == null) {
            switchPower(!this.powerOn);
            return;
        }
        // The state query's reply is read with 14 as its length. If the reply parses, the devices
        // go to the opposite of the reported state; otherwise they go to the opposite of powerOn.
        queryDeviceValue(this, device, CommandBuilder.queryStateCommand(), 14, new ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] reply) {
                DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(reply, false);
                switchPower(state == null ? !powerOn : !state.isOn());
            }

            @Override
            public void onError(String error, int code) {
                switchPower(!powerOn);
            }
        });
    }

    private void switchPower(boolean on) {
        // The record is updated before sending, so onPowerStateChanged and later toggles see the
        // new state.
        this.powerOn = on;
        sendPowerState(on, true);
        onPowerStateChanged(on);
    }

    /** Asks for a delay in minutes, then switches the devices to the other power state after it. */
    public void showAutoOnOffMenu() {
        // The dialog starts at 30 with bounds 1 and 1440, and 30 minutes becomes 1800 below.
        showIntRangeDialog(getString(R.string.str_delay), getString(R.string.tabs_delay_minutes), 30, 1, 1440, value -> {
            // The target is the opposite of powerOn when the value is picked, so a screen that
            // shows on schedules an off; powerOn itself is not changed here.
            CommandPackagePowerOverDuraion.PowerType type = this.powerOn
                    ? CommandPackagePowerOverDuraion.PowerType.PowerType_PowerOFF
                    : CommandPackagePowerOverDuraion.PowerType.PowerType_PowerON;
            // the device counts the delay in seconds, as the main screen's delay menu sends it
            sendPowerOverDuration(type, value * 60, 0, true);
        });
    }

    /** Devices that cannot join a group keep the tab badges off. */
    public boolean hasDevicesWithoutGroup() {
        for (BaseDeviceInfo device : getDevices()) {
            // One device without group support is enough.
            if (!device.supportsGroups()) {
                return true;
            }
        }
        return false;
    }

    // ---- devices, by the names the fragments use ------------------------------------------------

    public ArrayList<BaseDeviceInfo> getDeviceList() {
        return getDevices();
    }

    public ArrayList<BaseDeviceInfo> getSelectedDevices() {
        return getDevices();
    }

    /** The first locally connected device, else the first remote one online; null if none. */
    public BaseDeviceInfo getOnlineDevice() {
        return BaseDeviceInfo.getPrimaryDevice(getDevices());
    }

    public BaseDeviceInfo getCurrentDevice() {
        return getOnlineDevice();
    }

    /** Camera colours go to every device as one colour unless a device has addressable beads. */
    public boolean isSingleColorMode() {
        for (BaseDeviceInfo device : getDevices()) {
            // One beads device turns single-colour mode off, and an empty device list gives true.
            if (device.isBeadsDevice()) {
                return false;
            }
        }
        return true;
    }

    /** Fast updates (camera, music) only when no device is reached through the cloud. */
    public boolean isFastMode() {
        // An empty remote list, including the case of no devices at all, counts as fast.
        return getRemoteDevices().isEmpty();
    }

    public boolean isAnimationEnabled() {
        return isFastMode();
    }

    /** The unified frame is understood by the newer modules only. */
    public boolean supportsUniteCommand() {
        for (BaseDeviceInfo device : getDevices()) {
            if (!device.isNewModule()) {
                return false;
            }
        }
        // With no devices the loop proves nothing, so an empty list gives false; one older module
        // among several also gives false.
        return !getDevices().isEmpty();
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void showToast(int resId) {
        showToastRes(resId);
    }

    public void showLoadingMessage(String message) {
        showLoadingWithMessage(message);
    }

    public void showAlertDialog(String title, String message, BooleanCallback callback) {
        showConfirmDialog(title, message, callback);
    }

    public void openWebPage(String url) {
        openUrl(url);
    }

    // ---- senders, by the names the fragments use ------------------------------------------------

    public void sendQueryCommand(Context context, BaseDeviceInfo device, byte[] cmdBytes, int responseLength, ResultCallback<byte[]> callback) {
        queryDeviceValue(context, device, cmdBytes, responseLength, callback);
    }

    /**
     * This and the three senders below it make the same call, under the names different fragments
     * use.
     */
    public void sendCommandPackages(CommandPackage localCommands, CommandPackage remoteCommands, boolean isQueryCommand) {
        sendPackages(localCommands, remoteCommands, isQueryCommand);
    }

    public void sendCommands(CommandPackage localCommands, CommandPackage remoteCommands, boolean isQueryCommand) {
        sendPackages(localCommands, remoteCommands, isQueryCommand);
    }

    public void sendCommand(CommandPackage localCommands, CommandPackage remoteCommands, boolean isQueryCommand) {
        sendPackages(localCommands, remoteCommands, isQueryCommand);
    }

    public void sendDelayedCommands(CommandPackage localCommands, CommandPackage remoteCommands, boolean isQueryCommand) {
        sendPackages(localCommands, remoteCommands, isQueryCommand);
    }

    /** A colour; while the user drags (commit false) it goes through the query loop. */
    public void sendColor(int color, boolean commit) {
        sendTimerValue(color, commit);
    }

    public void setRgbColor(int color, boolean commit) {
        sendColor(color, commit);
    }

    public void setColor(int color, boolean commit) {
        sendColor(color, commit);
    }

    /**
     * Without a commit flag, the colour goes out as a drag update (commit false).
     */
    public void setColor(int color) {
        sendColor(color, false);
    }

    /** Sends the colour after delayMillis, on the main thread. */
    public void setColorWithDelay(int color, int delayMillis) {
        // The delayed colour is sent uncommitted, and onDestroy drops it if the screen closes
        // first.
        this.handler.postDelayed(() -> setColor(color), delayMillis);
    }

    public void sendRgb(int color) {
        // The channels are split from the packed colour, and alpha is dropped.
        sendTripleValue(Color.red(color), Color.green(color), Color.blue(color));
    }

    /** Colour plus warm white (RGBW UFO) in one RGBW command. */
    public void sendRgbw(int color, int warm, boolean commit) {
        ArrayList<BaseDeviceInfo> remotes = getRemoteDevices();
        // Local devices always get the command; remote ones get it only when commit is true and
        // there are any, so a drag reaches the cloud devices only with its final value.
        sendPackages(new FourParamCommand(getLocalDevices(), Color.red(color), Color.green(color), Color.blue(color), warm),
                commit && remotes.size() > 0 ? new FourParamCommand(remotes, Color.red(color), Color.green(color), Color.blue(color), warm) : null, false);
    }

    public void setWhiteBrightness(int value, boolean commit) {
        sendBrightnessValue(value, commit);
    }

    public void setWarmBrightness(int value, boolean commit) {
        // Warm-only setters pass 0 for cool, cool-only ones pass 0 for warm, and sendWarmCool sets
        // both.
        sendWhiteGrowValue(value, 0, commit);
    }

    public void setWarmWhite(int value, boolean commit) {
        sendWhiteGrowValue(value, 0, commit);
    }

    public void setColdWhite(int value, boolean commit) {
        sendWhiteGrowValue(0, value, commit);
    }

    public void sendCoolBrightness(int value, boolean commit) {
        sendWhiteGrowValue(0, value, commit);
    }

    public void sendWarmCool(int warm, int cool, boolean commit) {
        sendWhiteGrowValue(warm, cool, commit);
    }

    public void sendPValue(int mode, boolean sendToRemote) {
        sendPowerModeValue(mode, sendToRemote);
    }

    public void sendSceneIndex(int color) {
        sendColorValue(color);
    }

    public void sendSceneGroup(SceneGroup sceneGroup, boolean isPlay) {
        sendSchedulePack(sceneGroup, isPlay);
    }

    public void sendEffectParams(int mode, float speed, int brightness, boolean sendToRemote) {
        sendBrightnessPackage(mode, speed, brightness, sendToRemote);
    }

    public void sendCandleEffect(boolean isMixMode, int mode, int speed, int intensity, int white, int changeMode, int manualValue, boolean sendToRemote) {
        sendModeParams(isMixMode, mode, speed, intensity, white, changeMode, manualValue, sendToRemote);
    }

    public void applyMode(Scene scene) {
        sendScene(scene);
    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed colours so none is sent after the screen is destroyed.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
