/*
 * Waits until the phone's current Wi-Fi is the target SSID, records the outcome in connectedResult
 * and ends through the base class finish. startChecking tests once at once and otherwise starts a
 * 10 s base-class timer. When the base class calls onCheck, it finishes only after startChecking
 * has set checking.
 */
package com.welrerio.wifi.COMM;

import network.CurrentWifiReader;

import com.welrerio.wifi.Common.App;

import app.util.ZLog;

public abstract class ConnectionChecker extends SetupCheckerBase {
    String ssid;
    Boolean connectedResult;
    Boolean checking = Boolean.FALSE;

    protected ConnectionChecker(String ssid) {
        connectedResult = Boolean.FALSE;
        this.ssid = ssid;
    }

    @Override
    protected synchronized void onCheck() {
        if (this.checking && this.isConnectedToTarget()) {
            this.connectedResult = Boolean.TRUE;
            this.finish();
        }
    }

    /**
     * True only when Wi-Fi is connected and its SSID is non-empty and equals ssid ignoring case,
     * so "Home" matches "home".
     */
    protected boolean isConnectedToTarget() {
        CurrentWifiReader currentWifi = new CurrentWifiReader(App.getInstance());
        if (CurrentWifiReader.isWifiConnected(App.getInstance())) {
            String wifiSSID = currentWifi.getSsid();
            if (wifiSSID != null && !wifiSSID.isEmpty() && wifiSSID.equalsIgnoreCase(ssid)) {
                ZLog.logDebug("SetupCheckerBase checkConnectTouter :true");
                return true;
            }
        }
        ZLog.logDebug("SetupCheckerBase checkConnectTouter :false");
        return false;
    }

    public void startChecking() {
        checking = Boolean.TRUE;
        ZLog.logDebug("======================SetupCheckerBase startChecking");
        if (this.isConnectedToTarget()) {
            this.connectedResult = Boolean.TRUE;
            this.finish();
        } else {
            this.startTimer(10 * 1000);
        }
    }
}
