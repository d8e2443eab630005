/*
 * Connects the phone to a router SSID with the given password and reports the outcome through
 * ConnectionChecker's connectedResult and finish.
 */
package com.welrerio.wifi.COMM;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.WifiInfo;

import app.util.ZLog;

import welrerio.wifi.library.net.WifiConnectUtils;

public class RouterConnectChecker extends ConnectionChecker {
    WifiInfo wifiInfo;
    String password = "";

    public RouterConnectChecker(WifiInfo info, String password) {
        super(info.getSsid());
        wifiInfo = info;
        this.password = password;
    }

    /**
     * If the phone is already on the SSID, it finishes at once. Otherwise WifiConnectUtils
     * connects using the scan result and password, and its callbacks set connectedResult and
     * finish while a 25 s base-class timer runs. Unlike startChecking, this does not set checking,
     * so the inherited onCheck never finishes this check.
     */
    public void startChecking2() {

        ZLog.logDebug("======================SetupNetworkToRouterChecker startChecking");
        if (isConnectedToTarget()) {
            connectedResult = Boolean.TRUE;
            finish();
        } else {
            WifiConnectUtils wifiConnectUtils = new WifiConnectUtils(App.getInstance());
            wifiConnectUtils.setWifiConnectListener(new WifiConnectUtils.WifiConnectListener() {
                @Override
                public void onWifiConnectSuccessful(String ssID) {
                    ZLog.logDebug("SetupNetworkToRouterChecker onWifiConnectSuccessful: ssID=" + ssID);
                    connectedResult = Boolean.TRUE;
                    finish();
                }

                @Override
                public void onWifiConnectFailed(String ssID) {
                    ZLog.logDebug("SetupNetworkToRouterChecker onWifiConnectFailed: ssID=" + ssID);
                    connectedResult = Boolean.FALSE;
                    finish();
                }
            });

            wifiConnectUtils.connect(wifiInfo.getScanResult(), password);


            this.startTimer(25 * 1000);

        }
    }
}
