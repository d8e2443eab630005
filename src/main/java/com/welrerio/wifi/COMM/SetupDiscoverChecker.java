/*
 * Confirms a freshly set-up device in two ways. It binds the device to the user's account through
 * WebServiceClient.bindModule and retries every 5 s after an error. It also scans the local Wi-Fi
 * network for a module with the same MAC address. Both paths and the retry handle share one
 * monitor, because lock is this. finish cancels any queued retry and stops the scan, and each
 * callback checks finished first, so nothing acts after the check ends.
 */
package com.welrerio.wifi.COMM;

import android.os.Handler;

import network.CurrentWifiReader;

import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import network.IpAddressUtils;

import app.scene.WebServiceClient;

import app.util.ZLog;

import callback.RequestErrorCallback;

import java.net.SocketException;
import java.util.HashMap;
import java.util.TimeZone;

public class SetupDiscoverChecker extends SetupCheckerBase {
    DeviceDiscover scanner;
    welrerio.wifi.library.model.Module module;
    /**
     * Because lock is this, synchronized(lock) blocks and the synchronized methods all use the
     * same monitor.
     */
    SetupDiscoverChecker lock = this;
    Boolean foundFlag = Boolean.valueOf(Boolean.FALSE.booleanValue());
    private Handler handler = new Handler();
    boolean skipAuthorization = Boolean.FALSE.booleanValue();
    Boolean savedFlag = Boolean.valueOf(Boolean.FALSE.booleanValue());
    BaseDeviceInfo device = null;
    String password = "";
    /**
     * Holds the queued authorization attempt so finish can remove it from the handler; it is null
     * when nothing is queued.
     */
    private Runnable pendingCheck;
    String firmwareVer = "";
    String userName = "";
    String userToken;

    public SetupDiscoverChecker(String userName, String password, BaseDeviceInfo device, String userToken, String firmwareVersion, boolean skipAuthorization) {
        this.userName = userName;
        this.password = password;
        this.device = device;
        this.userToken = userToken;
        this.skipAuthorization = skipAuthorization;
        this.firmwareVer = firmwareVersion;
    }

    /**
     * The account binding succeeded. It marks the binding as saved and ends the check.
     */
    private void onAuthorizationSaved(Boolean result) {
        ZLog.logDebug("======================SetupDiscorveDeviceChecker saveAuthorizationUserAnsy uccessful");
        this.savedFlag = Boolean.TRUE;
        finish();
    }

    /**
     * When skipAuthorization is set, nothing is sent, so only discovery or the timer started in
     * startChecking can end the check.
     */
    private void submitAuthorization() {
        if (this.skipAuthorization) {
            return;
        }
        ZLog.logDebug("======================SetupDiscorveDeviceChecker saveAuthorizationUserAnsy");
        if (this.finished) {
            return;
        }
        SOModuleItem item = new SOModuleItem();
        item.deviceType = this.device.getDeviceType();
        item.ledVersionNum = this.device.getLedVersion();
        item.moduleID = this.device.getModuleType().moduleId;
        item.macAddress = this.device.getMacAddress();
        item.deviceName = this.device.getDeviceNameValue();
        TimeZone tz = TimeZone.getDefault();
        item.timeZoneID = tz.getID();
        // Both offsets are converted from milliseconds to seconds, so one hour is sent as 3600.
        item.dstOffset = tz.getDSTSavings() / 1000;
        item.rawOffset = tz.getRawOffset() / 1000;
        item.firmwareVer = this.firmwareVer;
        // Success finishes the checker. An error queues another attempt 5 s later, and this
        // repeats until finished is set.
        WebServiceClient.bindModule(item, this.userToken, "SetUp").subscribe(success -> onAuthorizationSaved(success), new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException error) {
                ZLog.logDebug("======================SetupDiscorveDeviceChecker saveAuthorizationUserAnsy Error:" + error.getMessage());
                if (SetupDiscoverChecker.this.finished) {
                    return;
                }
                // Retry the authorization after a delay
                synchronized (SetupDiscoverChecker.this.lock) {
                    SetupDiscoverChecker.this.pendingCheck = () -> {
                        SetupDiscoverChecker.this.submitAuthorization();
                        synchronized (SetupDiscoverChecker.this.lock) {
                            SetupDiscoverChecker.this.pendingCheck = null;
                        }
                    };
                    SetupDiscoverChecker.this.handler.postDelayed(SetupDiscoverChecker.this.pendingCheck, 5000);
                }
            }
        });
    }

    /**
     * A scan starts only when none is running and the phone reports a Wi-Fi connection; otherwise
     * the call does nothing. If startDeepScan throws, the exception is printed and the scanner
     * stays set, so later calls do not retry.
     */
    private synchronized void startLocalDiscovery() {
        ZLog.logDebug("SetupDiscorveDeviceChecker startDiscoverLocalDevice");
        if (this.scanner == null) {
            CurrentWifiReader wifiReader = new CurrentWifiReader(App.getInstance());
            if (wifiReader.isConnected()) {
                int currentIp = wifiReader.getIpAddress();
                ZLog.logDebug("SetupDiscorveDeviceChecker startDiscoverLocalDevice currentIp:" + IpAddressUtils.toIpString(currentIp));
                this.scanner = new DeviceDiscover(currentIp);
                this.scanner.setListener(new DeviceDiscover.DiscoverListener() {
                    @Override // com.welrerio.wifi.COMM.DeviceDiscover.DiscoverListener
                    public void onFoundModule(DeviceDiscover discover, welrerio.wifi.library.model.Module module) {
                        if (SetupDiscoverChecker.this.finished) {
                            return;
                        }
                        // The match ignores case, so the same MAC address written in upper or
                        // lower case still counts as found.
                        if (module.getMacAddress().equalsIgnoreCase(SetupDiscoverChecker.this.device.getMacAddress())) {
                            SetupDiscoverChecker.this.module = module;
                            Boolean valueOf = Boolean.TRUE;
                            SetupDiscoverChecker.this.foundFlag = valueOf;
                            SetupDiscoverChecker.this.finish();
                        }
                    }

                    @Override // com.welrerio.wifi.COMM.DeviceDiscover.DiscoverListener
                    public void onScanFinished(DeviceDiscover discover, HashMap<String, welrerio.wifi.library.model.Module> devices) {
                        SetupDiscoverChecker.this.stopLocalDiscovery();
                    }

                    @Override // com.welrerio.wifi.COMM.DeviceDiscover.DiscoverListener
                    public void onProgressChanged(DeviceDiscover discover, int percentage) {
                    }
                });
                try {
                    this.scanner.startDeepScan();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized void stopLocalDiscovery() {
        if (this.scanner != null) {
            // The listener is cleared before aborting, so callbacks arriving after the stop are
            // not delivered to this checker.
            this.scanner.setListener(null);
            this.scanner.abort2();
            this.scanner = null;
        }
    }

    @Override // com.welrerio.wifi.COMM.SetupCheckerBase
    protected synchronized void onCheck() {
        startLocalDiscovery();
    }

    @Override // com.welrerio.wifi.COMM.SetupCheckerBase
    protected void finish() {
        super.finish();
        synchronized (this.lock) {
            if (this.pendingCheck != null) {
                this.handler.removeCallbacks(this.pendingCheck);
            }
        }
        stopLocalDiscovery();
    }

    /**
     * Returns an empty string until discovery has found the matching module.
     */
    public String getModuleId() {
        if (this.module == null) {
            return "";
        }
        return this.module.getModuleId();
    }

    /**
     * Starts the timer with 20000 and queues the first binding attempt 5 s later; discovery is
     * started separately, by onCheck.
     */
    public void startChecking() {
        ZLog.logDebug("======================SetupDiscorveDeviceChecker startChecking");
        startTimer(20000);
        synchronized (this.lock) {
            this.pendingCheck = new Runnable() {
                @Override
                public void run() {
                    SetupDiscoverChecker.this.submitAuthorization();
                    synchronized (SetupDiscoverChecker.this.lock) {
                        SetupDiscoverChecker.this.pendingCheck = null;
                    }
                }
            };
            this.handler.postDelayed(this.pendingCheck, 5000L);
        }
    }

    public void stopChecking() {
        cancelTimer();
        // Finishes with no listener, so no queued or retried binding runs afterwards.
        this.listener = null;
        finish();
        // finish has already stopped the scan and set scanner to null, so this second call does
        // nothing.
        stopLocalDiscovery();
    }
}
