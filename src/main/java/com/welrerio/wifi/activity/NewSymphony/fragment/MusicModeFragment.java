package com.welrerio.wifi.activity.NewSymphony.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.Protocol.DelayedPowerCommand;
import com.welrerio.wifi.Device.BaseDeviceInfo;

import java.util.ArrayList;

/**
 * The music tab of the symphony controllers that have their own microphone: the same screen as
 * the phone-only variant, plus a choice between the phone's microphone and the device's.
 */
public class MusicModeFragment extends MusicModeFragmentWithoutMic {
    ImageView iv_app_mic;
    TextView tv_app_mic;
    ImageView iv_device_mic;
    TextView tv_device_mic;
    private boolean deviceMicSelected = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The phone-only screen hides its microphone rows while its views are created; this
        // screen's binding has no fields for them, so they start as stand-ins and are replaced by
        // the real rows in onViewCreated.
        this.llAppMic = new LinearLayout(context);
        this.llDeviceMic = new LinearLayout(context);
        this.llUnable = new LinearLayout(context);
        this.tvUnable = new TextView(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.llAppMic = view.findViewById(R.id.ll_app_mic);
        this.llDeviceMic = view.findViewById(R.id.ll_device_mic);
        this.llUnable = view.findViewById(R.id.ll_unable);
        this.tvUnable = view.findViewById(R.id.tv_unable);
        super.onViewCreated(view, savedInstanceState);
        this.llAppMic.setVisibility(View.VISIBLE);
        this.llDeviceMic.setVisibility(View.VISIBLE);
        showMicChoice();
    }

    void appMic() {
        selectMic(false);
    }

    void deviceMic() {
        selectMic(true);
    }

    /** Switches the device's own microphone on (device chosen) or off (phone chosen). */
    private void selectMic(boolean deviceMic) {
        this.deviceMicSelected = deviceMic;
        showMicChoice();
        ArrayList<BaseDeviceInfo> localDevices = getTabActivity().getLocalDevices();
        ArrayList<BaseDeviceInfo> remoteDevices = getTabActivity().getRemoteDevices();
        DelayedPowerCommand localCommand = new DelayedPowerCommand(localDevices, deviceMic, this.sb_sensitive.getProgress(), false);
        DelayedPowerCommand remoteCommand = remoteDevices.size() > 0 ? new DelayedPowerCommand(remoteDevices, deviceMic, this.sb_sensitive.getProgress(), true) : null;
        getTabActivity().sendCommands(localCommand, remoteCommand, false);
    }

    private void showMicChoice() {
        this.iv_app_mic.setSelected(!this.deviceMicSelected);
        this.tv_app_mic.setSelected(!this.deviceMicSelected);
        this.iv_device_mic.setSelected(this.deviceMicSelected);
        this.tv_device_mic.setSelected(this.deviceMicSelected);
    }
}
