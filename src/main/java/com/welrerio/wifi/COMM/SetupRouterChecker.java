/*
 * Joins the phone to the router's Wi-Fi during setup. If isConnectedToTarget already reports true,
 * it records success and finishes at once. Otherwise it starts a connect with the stored password
 * and the router's auth type, sets the result from the connect callbacks, and starts a 25-second
 * timer through startTimer.
 */
package com.welrerio.wifi.COMM;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.welrerio.wifi.Common.App;

import app.util.ZLog;

import welrerio.wifi.library.net.WifiConnectUtils;

public class SetupRouterChecker extends ConnectionChecker {
    String password = "";
    BLERouterWifiInfo routerInfo;

    public SetupRouterChecker(BLERouterWifiInfo routerInfo, String password) {
        // The router's SSID is passed to the parent as the target network.
        super(routerInfo.getSsid());
        this.routerInfo = routerInfo;
        this.password = password;
    }

    public void startRouterCheck() {
        ZLog.logDebug("======================SetupNetworkToRouterChecker startChecking");
        boolean connected = isConnectedToTarget();
        // On this path no connect and no timer are started.
        if (connected) {
            connectedResult = true;
            finish();
            return;
        }
        WifiConnectUtils wifiConnectUtils = new WifiConnectUtils(App.getInstance());
        wifiConnectUtils.setWifiConnectListener(new WifiConnectUtils.WifiConnectListener() {
            @Override
            public void onWifiConnectSuccessful(String ssid) {
                ZLog.logDebug("SetupNetworkToRouterChecker onWifiConnectSuccessful: ssID=" + ssid);
                connectedResult = true;
                finish();
            }

            @Override
            public void onWifiConnectFailed(String ssid) {
                ZLog.logDebug("SetupNetworkToRouterChecker onWifiConnectFailed: ssID=" + ssid);
                connectedResult = false;
                finish();
            }
        });
        // The timer starts after the connect request; a success or failure callback sets
        // connectedResult and calls finish.
        wifiConnectUtils.connect(routerInfo.getSsid(), password, routerInfo.getAuth());
        startTimer(25 * 1000);
    }
}
