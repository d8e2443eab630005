/*
 * Polls a device's network status during setup. In LAN mode it finishes once the device reports
 * LAN code 0; otherwise, once both LAN and WAN codes are 0, it binds the module to the user
 * through the web service. Non-zero codes, query errors and bind errors each schedule a retry 5
 * seconds later on the handler. Only the latest retry is tracked, so finish can cancel it. The run
 * is bounded by the 20-second timer of SetupCheckerBase, and the finished flag stops further
 * retries once finish has run.
 */
package com.welrerio.wifi.COMM;

import android.os.Handler;

import com.example.blelibrary.protocol.WifiNetworkInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.BleWifiInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.scene.WebServiceClient;

import callback.RequestErrorCallback;

import java.util.TimeZone;

import device.wifi.WifiDeviceRegistry;

import app.util.ZLog;

public class SetupBleNetworkChecker extends SetupCheckerBase {
    /**
     * The instance itself is the monitor that guards pendingRunnable.
     */
    SetupBleNetworkChecker syncLock = this;
    /**
     * Result of the bind call; stays FALSE if the checker ends without a bind result.
     */
    Boolean authorized = Boolean.FALSE;
    BleWifiInfo wifiInfo;
    /**
     * True finishes on a LAN connection alone; false also needs WAN and a successful bind.
     */
    boolean checkLan;
    String userToken = "";
    String firmwareVersion;
    BaseDeviceInfo deviceInfo = null;

    private Handler handler4 = new Handler();
    private Runnable pendingRunnable;

    public SetupBleNetworkChecker(BleWifiInfo bleWifiInfo, BaseDeviceInfo deviceInfo, String token, String firmwareVersion, boolean lan) {
        wifiInfo = bleWifiInfo;
        this.deviceInfo = deviceInfo;
        userToken = token;
        checkLan = lan;
        this.firmwareVersion = firmwareVersion;
    }

    private void saveAuthorization() {
        ZLog.logDebug("======================SetupBLENetworkStateChecker saveAuthorizationUserAnsy");
        // A retry that fires after the checker has ended does nothing.
        if (this.finished) {
            return;
        }
        SOModuleItem moduleInfo = new SOModuleItem();
        moduleInfo.deviceType = deviceInfo.getDeviceType();
        moduleInfo.ledVersionNum = deviceInfo.getLedVersion();
        moduleInfo.moduleID = deviceInfo.getModuleType().moduleId;
        moduleInfo.macAddress = deviceInfo.getMacAddress();
        moduleInfo.deviceName = deviceInfo.getDeviceNameValue();

        TimeZone tz = TimeZone.getDefault();
        moduleInfo.timeZoneID = tz.getID();
        // Offsets are sent in seconds; for example, a raw offset of 3600000 ms is sent as 3600.
        moduleInfo.dstOffset = tz.getDSTSavings() / 1000;
        moduleInfo.rawOffset = tz.getRawOffset() / 1000;
        moduleInfo.firmwareVer = this.firmwareVersion;
        WebServiceClient.bindModule(moduleInfo, userToken, "SetUp").subscribe(this::onAuthorized, new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException o) {
                ZLog.logDebug("======================SetupBLENetworkStateChecker saveAuthorizationUserAnsy Error:" + o.getMessage());
                if (finished) {
                    return;
                }

                postDelayed(() -> retrySave(), 5000);
            }

            private void retrySave() {
                saveAuthorization();
            }
        });
    }

    private void checkBleNetwork() {
        ZLog.logDebug("======================SetupBLENetworkStateChecker checkBLENetWorkStateAnsy");
        if (finished) {
            return;
        }
        // Asks the device client for its network info; either callback leads to finish, a bind or
        // a delayed retry.
        WifiDeviceRegistry.getOrCreateClient(wifiInfo.toLedNetDevice()).getNetworkInfo((info) -> {
            onNetworkInfo(info);
        }, (e) -> {
            onCheckError(e);
        });
    }

    private void retryLanCheck() {
        checkBleNetwork();
    }

    private void retryWanCheck() {
        checkBleNetwork();
    }

    private void retryCheck() {
        checkBleNetwork();
    }

    private void onNetworkInfo(WifiNetworkInfo info) {
        Runnable r;
        if (checkLan) {
            if (info.getLANcode() == 0) {
                finish();
                return;
            } else {
                r = () -> retryLanCheck();
            }
        } else {
            if (info.getLANcode() == 0 && info.getWANcode() == 0) {
                saveAuthorization();
                return;
            } else {
                r = () -> retryWanCheck();
            }
        }
        postDelayed(r, 5000);
    }

    private void onCheckError(Throwable e) {
        postDelayed(() -> retryCheck(), 5000);
    }

    /**
     * Left empty, so the base timer's per-second ticks only update progress and enforce the
     * timeout.
     */
    @Override
    protected synchronized void onCheck() {

    }

    /**
     * Clears the tracked retry once it has run, so finish does not try to remove it.
     */
    private void runAndClear(Runnable r) {
        r.run();

        synchronized (syncLock) {
            pendingRunnable = null;
        }
    }

    @Override
    protected void finish() {
        // Ends through the base class, then cancels any retry still waiting on the handler.
        super.finish();
        synchronized (syncLock) {
            if (pendingRunnable != null) {
                handler4.removeCallbacks(pendingRunnable);
            }
        }
    }

    private void onAuthorized(Boolean success) {
        ZLog.logDebug("======================SetupRemoteAuthorizeChecker saveAuthorizationUserAnsy uccessful");
        authorized = success;
        finish();
    }

    /**
     * Wraps the action so it clears itself when run; a newer post replaces the tracked runnable.
     */
    private void postDelayed(Runnable r, long delay) {
        synchronized (syncLock) {
            pendingRunnable = () -> runAndClear(r);
            handler4.postDelayed(pendingRunnable, delay);
        }
    }

    public Boolean getAuthorized() {
        return authorized;
    }

    public void startChecking() {
        ZLog.logDebug("======================SetupRemoteAuthorizeChecker startChecking");
        // Bounds the whole check to 20 seconds before the first query is sent.
        startTimer(20000);

        checkBleNetwork();
    }
}
