/*
 * Three-choice dialog handler for a failed module load: OK opens system WiFi settings with request
 * code 13, so AddDeviceActivity reloads on return; the neutral button opens help, and Cancel does
 * nothing.
 */
package com.welrerio.wifi.activity.DeviceSetup;

import android.content.Intent;

import com.welrerio.wifi.ActivityBase;

class WifiSettingsCallback implements ActivityBase.ThreeChoiceCallback {
    final AddDeviceActivity activity;

    WifiSettingsCallback(AddDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNeutral() {
        activity.openHowToSolve();
    }

    @Override
    public void onPositive() {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        activity.startActivityForResult(intent, 13);
    }

    @Override
    public void onNegative() {}
}
