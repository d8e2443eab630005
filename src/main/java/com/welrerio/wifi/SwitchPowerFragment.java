/*
 * Shows one power toggle per channel for a switch with 1, 2 or 4 channels and sends on/off
 * commands for them. onCreateView casts the host's online device to SwitchDeviceInfo and picks a
 * layout by channel count; bindViews then reads each channel's state into the power fields, tints
 * the icons and wires clicks to togglePower. togglePower sends a PlayModeCommand to both local and
 * remote devices, and only in the completion callback updates the fields, icons and the device's
 * stored power state.
 */
package com.welrerio.wifi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.Protocol.PlayModeCommand;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseType.SwitchDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class SwitchPowerFragment extends com.welrerio.wifi.BaseFragment {
    private SwitchDeviceInfo deviceInfo;
    private TextView channel2Label;
    private TextView channel3Label;
    private TextView channel4Label;
    /**
     * Channels the device lacks keep true and are still passed to setChannelPower, e.g. channels 2
     * to 4 on a one-channel switch.
     */
    private boolean power1On = true;
    private boolean power2On = true;
    private boolean power3On = true;
    private boolean power4On = true;
    private ImageView power1Icon;
    private ImageView power2Icon;
    private ImageView power3Icon;
    private ImageView power4Icon;
    private TextView channel1Label;

    /**
     * Channel 1 is always bound; any count other than 2 or 4 binds only channel 1.
     */
    private void bindViews(View view) {
        power1On = deviceInfo.isOn();
        channel1Label = view.findViewById(R.id.tv_channel1);
        channel1Label.setText(deviceInfo.getChannel1Name());
        power1Icon = view.findViewById(R.id.iv_power1);
        // White means on and gray means off, here and in togglePower.
        int color1 = power1On ? Color.WHITE : Color.GRAY;
        power1Icon.setColorFilter(color1);

        view.findViewById(R.id.rl_power1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is flipped only in onDone, so taps before the command finishes send
                // the same value again.
                togglePower(1, !power1On);
            }
        });

        if (deviceInfo.getChannelCount() == 2) {
            power2On = deviceInfo.isChannel2On();
            channel2Label = view.findViewById(R.id.tv_channel2);
            channel2Label.setText(deviceInfo.getChannel2Name());

            power2Icon = view.findViewById(R.id.iv_power2);
            int color2 = power2On ? Color.WHITE : Color.GRAY;
            power2Icon.setColorFilter(color2);

            view.findViewById(R.id.rl_power2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePower(2, !power2On);
                }
            });
        }

        if (deviceInfo.getChannelCount() == 4) {
            // Channel 2 is bound again here because the block above runs only for exactly 2
            // channels.
            power2On = deviceInfo.isChannel2On();
            power3On = deviceInfo.isChannel3On();
            power4On = deviceInfo.isChannel4On();
            channel2Label = view.findViewById(R.id.tv_channel2);
            channel2Label.setText(deviceInfo.getChannel2Name());
            channel3Label = view.findViewById(R.id.tv_channel3);
            channel3Label.setText(deviceInfo.getChannel3Name());
            channel4Label = view.findViewById(R.id.tv_channel4);
            channel4Label.setText(deviceInfo.getChannel4Name());

            power2Icon = view.findViewById(R.id.iv_power2);
            power3Icon = view.findViewById(R.id.iv_power3);
            power4Icon = view.findViewById(R.id.iv_power4);

            int color2 = power2On ? Color.WHITE : Color.GRAY;
            power2Icon.setColorFilter(color2);
            int color3 = power3On ? Color.WHITE : Color.GRAY;
            power3Icon.setColorFilter(color3);
            int color4 = power4On ? Color.WHITE : Color.GRAY;
            power4Icon.setColorFilter(color4);

            view.findViewById(R.id.rl_power2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePower(2, !power2On);
                }
            });
            view.findViewById(R.id.rl_power3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePower(3, !power3On);
                }
            });
            view.findViewById(R.id.rl_power4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePower(4, !power4On);
                }
            });
        }
    }

    /**
     * Opens the loading dialog, sends one command to local and one to remote devices, then applies
     * the new state when both are done.
     */
    private void togglePower(final int channel, final boolean on) {
        ArrayList<BaseDeviceInfo> localDevices = getTabActivity().getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteDevices = getTabActivity().getRemoteDevices();
        PlayModeCommand localCmd = new PlayModeCommand(localDevices, channel, on);
        PlayModeCommand remoteCmd = new PlayModeCommand(remoteDevices, channel, on);
        getTabActivity().showLoadingWithMessage(getString(R.string.txt_Loading));
        getTabActivity().sendCommandsAsync(localCmd, remoteCmd, new ActivityBase.DoneCallback() {
            @Override
            public void onDone() {
                // A channel outside 1 to 4 changes no field or icon.
                switch (channel) {
                    case 1:
                        power1On = on;
                        power1Icon.setColorFilter(power1On ? Color.WHITE : Color.GRAY);
                        break;
                    case 2:
                        power2On = on;
                        power2Icon.setColorFilter(power2On ? Color.WHITE : Color.GRAY);
                        break;
                    case 3:
                        power3On = on;
                        power3Icon.setColorFilter(power3On ? Color.WHITE : Color.GRAY);
                        break;
                    case 4:
                        power4On = on;
                        power4Icon.setColorFilter(power4On ? Color.WHITE : Color.GRAY);
                        break;
                }

                // Writes the four fields into deviceInfo, not into the iterated entry, once per
                // local entry with a device state; with none, this loop leaves deviceInfo
                // unchanged.
                Iterator<BaseDeviceInfo> it = localDevices.iterator();
                while (true) {
                    if (!it.hasNext()) break;
                    BaseDeviceInfo info = it.next();
                    if (info.getDeviceState() != null) {
                        deviceInfo.setChannelPower(power1On, power2On, power3On, power4On);
                        deviceInfo.setPowerState(power1On, power2On, power3On, power4On);
                    }
                }
                // Same rule as the local loop, applied to the remote entries.
                Iterator<BaseDeviceInfo> remoteIt = remoteDevices.iterator();
                while (true) {
                    if (!remoteIt.hasNext()) break;
                    BaseDeviceInfo info = remoteIt.next();
                    if (info.getDeviceState() != null) {
                        deviceInfo.setChannelPower(power1On, power2On, power3On, power4On);
                        deviceInfo.setPowerState(power1On, power2On, power3On, power4On);
                    }
                }
                // Ends the loading dialog opened before sending.
                getTabActivity().dismissLoading();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseDeviceInfo base = getTabActivity().getOnlineDevice();
        // Assumes the online device is a SwitchDeviceInfo; any other type throws a
        // ClassCastException here.
        deviceInfo = (SwitchDeviceInfo) base;
        if (deviceInfo.getChannelCount() == 1) {
            return inflater.inflate(R.layout.fragment_switch_power_1, null);
        }
        if (deviceInfo.getChannelCount() == 2) {
            return inflater.inflate(R.layout.fragment_switch_power_2, null);
        }
        if (deviceInfo.getChannelCount() == 4) {
            return inflater.inflate(R.layout.fragment_switch_power_4, null);
        }
        // For an unsupported count, such as 3, the host is finished but a view must still be
        // returned, so the one-channel layout is used and bindViews wires only channel 1.
        getTabActivity().finish();
        return inflater.inflate(R.layout.fragment_switch_power_1, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on deviceInfo having been set in onCreateView.
        bindViews(view);
    }
}
