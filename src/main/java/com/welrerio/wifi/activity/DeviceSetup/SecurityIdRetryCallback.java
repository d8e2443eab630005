/*
 * Three-choice dialog handler for a failed security-ID query in AddDeviceActivity: Retry shows
 * loading and repeats loadModuleWithSecurity with the saved module, address and SSID, the neutral
 * button opens help, and Cancel does nothing.
 */
package com.welrerio.wifi.activity.DeviceSetup;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;

import welrerio.wifi.library.model.Module;

class SecurityIdRetryCallback implements ActivityBase.ThreeChoiceCallback {
    final AddDeviceActivity activity;
    final Module module;
    /**
     * Module address the query is sent to.
     */
    final String address;
    final String ssid;

    SecurityIdRetryCallback(AddDeviceActivity activity, Module module, String address, String ssid) {
        this.activity = activity;
        this.module = module;
        this.address = address;
        this.ssid = ssid;
    }

    @Override
    public void onNeutral() {
        activity.openHowToSolve();
    }

    @Override
    public void onPositive() {
        activity.showLoadingWithMessage(activity.getString(R.string.txt_Loading));
        activity.loadModuleWithSecurity(module, address, ssid);
    }

    @Override
    public void onNegative() {}
}
