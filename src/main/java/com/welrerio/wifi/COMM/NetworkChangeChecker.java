/*
 * Checks whether the phone is still on the Wi-Fi named expectedSsid and, on each timer tick of the
 * base checker, marks a change and finishes once Wi-Fi is down, the SSID can't be read, or it
 * differs ignoring case.
 */
package com.welrerio.wifi.COMM;

import network.CurrentWifiReader;

import com.welrerio.wifi.Common.App;

import app.util.ZLog;

public class NetworkChangeChecker extends SetupCheckerBase {

    String expectedSsid = "";
    Boolean changed = false;

    public NetworkChangeChecker(String expected){
        expectedSsid = expected;
    }

    @Override
    protected synchronized void onCheck() {
        CurrentWifiReader wifiReader = new CurrentWifiReader(App.getInstance());
        String ssid = wifiReader.getSsid();
        // 手机已离开原来的网络
        if (!CurrentWifiReader.isWifiConnected(App.getInstance()) || ssid==null || !ssid.equalsIgnoreCase(expectedSsid)){
            changed = true;
            finish();
        }
    }

    public  void startChecking(){
        ZLog.logDebug("======================SetupNetworkChangeChecker startChecking");
        // Cleared on each start, because only onCheck ever sets it to true.
        changed = false;
        startTimer(20000);
    }
}
