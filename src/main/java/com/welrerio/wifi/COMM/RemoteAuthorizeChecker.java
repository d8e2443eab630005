/*
 * Registers the device with the web service by passing its details and time zone to bindModule,
 * and records the server's answer in authorized. startChecking either accepts a cached
 * authorization at once or starts a 20 s base-class timer and sends the request. A failed request
 * is retried 5 s later through handler3, and again after each failure, until the check finishes.
 * finish cancels any retry still queued.
 */
package com.welrerio.wifi.COMM;

import android.os.Handler;

import app.scene.WebServiceClient;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import callback.RequestErrorCallback;

import java.util.TimeZone;

import app.util.ZLog;

public class RemoteAuthorizeChecker extends SetupCheckerBase {
    private Runnable pendingRetry;
    /**
     * Same object as this, so blocks on lock also exclude the synchronized instance methods.
     */
    RemoteAuthorizeChecker lock = this;
    Boolean authorized = Boolean.FALSE;
    String token = "";
    String firmwareVersion = "";
    BaseDeviceInfo deviceInfo = null;
    /**
     * Takes the constructing thread's Looper, so construct this on a thread that has one, such as
     * the main thread.
     */
    private Handler handler3 = new Handler();

    public RemoteAuthorizeChecker(BaseDeviceInfo deviceInfo, String token, String firmwareVersion) {
        this.deviceInfo = deviceInfo;
        this.token = token;
        this.firmwareVersion = firmwareVersion;
    }

    private void onAuthorizeSaved(Boolean granted) {
        ZLog.logDebug("======================SetupRemoteAuthorizeChecker saveAuthorizationUserAnsy uccessful");
        this.authorized = granted;
        this.finish();
    }

    private void saveAuthorization() {
        ZLog.logDebug("======================SetupRemoteAuthorizeChecker saveAuthorizationUserAnsy");
        // Stops a queued retry from sending again once the check has ended.
        if (finished) return;
        SOModuleItem item = new SOModuleItem();
        item.deviceType = deviceInfo.getDeviceType();
        item.ledVersionNum = deviceInfo.getLedVersion();
        item.moduleID = deviceInfo.getModuleType().moduleId;
        item.macAddress = deviceInfo.getMacAddress();
        item.deviceName = deviceInfo.getDeviceNameValue();
        TimeZone tz = TimeZone.getDefault();
        item.timeZoneID = tz.getID();
        // TimeZone reports milliseconds and the service gets seconds: a raw offset of 28,800,000
        // ms becomes 28800.
        item.dstOffset = tz.getDSTSavings() / 1000;
        item.rawOffset = tz.getRawOffset() / 1000;
        item.firmwareVer = firmwareVersion;
        WebServiceClient.bindModule(item, token, "SetUp")
                .subscribe(this::onAuthorizeSaved, (new RequestErrorCallback() {
                    // Clears pendingRetry after resending, so finish has nothing to cancel once
                    // this retry has run.
                    private void retrySave() {
                        RemoteAuthorizeChecker.this.saveAuthorization();
                        synchronized (RemoteAuthorizeChecker.this.lock) {
                            RemoteAuthorizeChecker.this.pendingRetry = null;
                        }
                    }

                    @Override
                    public void onError(RequestErrorException ex) {
                        ZLog.logDebug("======================SetupDiscorveDeviceChecker saveAuthorizationUserAnsy Error:" + ex.getMessage());

                        if (RemoteAuthorizeChecker.this.finished) {
                            return;
                        }

                        synchronized (RemoteAuthorizeChecker.this.lock) {
                            RemoteAuthorizeChecker.this.pendingRetry = this::retrySave;
                            RemoteAuthorizeChecker.this.handler3.postDelayed(RemoteAuthorizeChecker.this.pendingRetry, 5000L);
                        }
                    }
                }));

    }

    /**
     * Does nothing on timer ticks; the result comes only from the web-service callbacks or the
     * cache.
     */
    @Override
    protected synchronized void onCheck() {
    }

    @Override
    protected void finish() {
        super.finish();
        synchronized (this.lock) {
            if (this.pendingRetry != null) {
                this.handler3.removeCallbacks(this.pendingRetry);
            }
        }
    }

    public void startChecking(Boolean fromCache) {
        ZLog.logDebug("======================SetupRemoteAuthorizeChecker startChecking");
        if (fromCache) {
            this.authorized = Boolean.TRUE;
            this.finish();
        } else {
            this.startTimer(20000);
            this.saveAuthorization();
        }
    }
}
