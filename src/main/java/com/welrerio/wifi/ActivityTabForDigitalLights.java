/*
 * Shows a single color tab for digital lights and turns color and effect selections into six-byte
 * commands sent to the activity's devices. initTabs builds the color fragment and keeps it in
 * tabFragments so the settings menu item can reach it by index. The tab bar is hidden after base
 * creation. Both send methods build the same frame layout and wrap it for the local device list.
 * They add a second package for remote devices only when asked to and when any exist.
 */
package com.welrerio.wifi;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.device.query.CommandBuilder;
import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.Protocol.FixedBytesCommandPackage;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;

public class ActivityTabForDigitalLights extends ActivityTabBase {
    private ArrayList<Fragment> tabFragments;

    /**
     * Frame layout: a fixed leading byte, the effect index, the speed, the byte 0xFF from the
     * (byte) -1 cast, a fixed byte, then the checksum. The casts keep only the low eight bits of
     * index and speed, so a speed of 300 is sent as 44.
     */
    private byte[] buildEffectCommand(int effectIndex, int speed) {
        byte[] command = new byte[6];
        command[0] = (byte) 49;
        command[1] = (byte) effectIndex;
        command[2] = (byte) speed;
        command[3] = (byte) -1;
        command[4] = (byte) 15;
        // last byte holds the checksum over the first five
        command[5] = CommandBuilder.sumChecksum(command, 5);
        return command;
    }

    /**
     * Same layout as the effect frame, but with the color index, a zero third byte and 0xF0 (from
     * (byte) -16) in the fourth byte. The two frames differ in bytes 1 to 3 and therefore in their
     * checksum.
     */
    private byte[] buildColorCommand(int colorIndex) {
        byte[] command = new byte[6];
        command[0] = (byte) 49;
        command[1] = (byte) colorIndex;
        command[2] = (byte) 0;
        command[3] = (byte) -16;
        command[4] = (byte) 15;
        // last byte holds the checksum over the first five
        command[5] = CommandBuilder.sumChecksum(command, 5);
        return command;
    }

    @Override
    protected void initTabs(Bundle savedInstanceState) {
        this.tabFragments = new ArrayList<>();
        Bundle args = new Bundle();
        DigitalLightsFragment colorFragment = new DigitalLightsFragment();
        colorFragment.setArguments(args);
        this.tabFragments.add(colorFragment);
        addTab(this.tabFragments.size(), R.string.tab_name_colors, R.drawable.sel_img_tab_color, colorFragment);
    }

    @Override
    protected void updateMenuItems() {
    }

    @Override
    protected void onPowerStateChanged(boolean isOn) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabBarVisible(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_digital_lights, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        if (itemID ==16908332) {
            finish();
            return true;
        }
        else if (itemID==R.id.menu_digital_lights_setting) {
            // Relies on initTabs having run, since the color fragment is the first and only entry
            // of tabFragments.
            DigitalLightsFragment fragment = (DigitalLightsFragment) this.tabFragments.get(0);
            fragment.openSettings();
        }
        return super.onOptionsItemSelected(item);
    }


    public void sendColorCommand(int colorIndex, boolean sendAll) {
        byte[] command = buildColorCommand(colorIndex);
        ArrayList<BaseDeviceInfo> localDevices = getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteDevices = getRemoteDevices();
        FixedBytesCommandPackage mainCommand = new FixedBytesCommandPackage(localDevices, command);
        FixedBytesCommandPackage remoteCommand = null;
        // Remote devices get their own package only if sendAll is set and the remote list is not
        // empty. Otherwise null is passed and only the local package is handed over.
        if (sendAll && remoteDevices.size() > 0) {
            remoteCommand = new FixedBytesCommandPackage(remoteDevices, command);
        }
        sendCommandPackages(mainCommand, remoteCommand, false);
    }

    public void sendEffectCommand(int effectIndex, int speed, boolean sendAll) {
        byte[] command = buildEffectCommand(effectIndex, speed);
        ArrayList<BaseDeviceInfo> localDevices = getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteDevices = getRemoteDevices();
        FixedBytesCommandPackage mainCommand = new FixedBytesCommandPackage(localDevices, command);
        FixedBytesCommandPackage remoteCommand = null;
        if (sendAll && remoteDevices.size() > 0) {
            remoteCommand = new FixedBytesCommandPackage(remoteDevices, command);
        }
        // Same as sendColorCommand except for the frame and the final flag, which is true here and
        // false there.
        sendCommandPackages(mainCommand, remoteCommand, true);
    }


}
