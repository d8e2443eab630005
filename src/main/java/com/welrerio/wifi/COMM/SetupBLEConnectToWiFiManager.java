/*
 * Takes a device through four setup stages in order: BLE configuration, router connection check,
 * local discovery and remote authorization check. A java.util.Timer calls pollProgress once a
 * second. When the previous stage's callback has set its done flag, pollProgress launches the next
 * stage through the Handler and turns that stage's progress into one 0–1 total. A stage callback
 * can end the run early through finish, which reports a single FinishedType. Progress and result
 * reach the listener as Handler messages.
 */
package com.welrerio.wifi.COMM;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.welrerio.wifi.COMM.SetupCheckerBase.CheckerCallback;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.BleWifiInfo;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SetupBLEConnectToWiFiManager {
    /**
     * Points at this instance so the anonymous callbacks, Runnables and the Handler can call into
     * it and pass it to the listener.
     */
    private SetupBLEConnectToWiFiManager self = this;
    // 组网的四个阶段
    // 1. BLE设置路由器ssid
    // 2. 校验路由器连接状态，失败则退出
    // 3. UDP查找设备
    // 4. 设备查找完毕，开始判断远程授权状态
    // 这四个阶段的进度条，分别占用10%、30%、30%、30%
    SetupBleNetworkChecker bleConfigTask;
    SetupRouterChecker routerConnectTask;
    SetupDiscoverChecker discoverTask;
    RemoteAuthorizeChecker remoteCheckTask;

    /**
     * pollProgress sets a stage's started flag so the stage is launched once; the stage's own
     * callback sets its done flag so the next poll moves on.
     */
    private boolean bleConfigStarted = false;
    private boolean bleConfigDone;

    private boolean routerConnectStarted = false;
    private boolean routerConnectDone;

    private boolean discoverStarted = false;
    private boolean deviceDiscoverDone;

    private boolean remoteCheckStarted = false;
    /**
     * Set when discovery ends in local-only mode or when the remote check finishes; the poll after
     * that stops the timer.
     */
    private boolean completed;

    BleProgressListener listener;
    Timer timer;

    /**
     * Read and set inside the synchronized finish, so only the first result is sent and later
     * calls do nothing.
     */
    Boolean finishReported = false;

    BleWifiInfo wifiInfo;
    BLERouterWifiInfo routerWifiInfo;
    String password = "";
    String deviceAddress = "";
    BaseDeviceInfo deviceInfo = null;
    String routerPassword = "";
    String deviceTag;
    boolean localOnly =false;


    public SetupBLEConnectToWiFiManager(BleWifiInfo wifiInfo, BLERouterWifiInfo routerWifi, String password, BaseDeviceInfo _deviceInfo, String ssidPassword, String address, boolean onlyLocal) {
        this.wifiInfo = wifiInfo;
        this.routerWifiInfo = routerWifi;
        this.password = password;
        this.deviceInfo = _deviceInfo;
        this.deviceAddress = address;
        this.routerPassword = ssidPassword;
        localOnly = onlyLocal;
        // Device type in lowercase hex, an underscore, then the firmware version: type 26 with
        // firmware 3 gives "1a_3".
        deviceTag = Integer.toHexString(deviceInfo.getDeviceType()) + "_" + wifiInfo.getFirmwareVer();
    }

    /**
     * The done flag is set for any outcome, but the run ends here only on an authorized result, as
     * success; otherwise the next poll starts the router check.
     */
    private void startBleConfig() {
        bleConfigTask = new SetupBleNetworkChecker(wifiInfo,deviceInfo,deviceAddress,deviceTag,localOnly);
        bleConfigTask.setListener(new CheckerCallback() {
            @Override
            public void onFinished(SetupCheckerBase checker) {
                bleConfigDone = true;
                SetupBleNetworkChecker tmp = (SetupBleNetworkChecker) checker;
                if (tmp.getAuthorized()){
                    self.finish(FinishedType.FinishedType_Success);
                }
            }
        });
        bleConfigTask.startChecking();
    }

    /**
     * The run fails here only when the checker reports no connection; a connected result lets the
     * next poll start discovery.
     */
    private void startRouterConnect() {
        routerConnectTask = new SetupRouterChecker(routerWifiInfo,routerPassword);
        routerConnectTask.setListener(new CheckerCallback() {
            @Override
            public void onFinished(SetupCheckerBase checker) {
                routerConnectDone = true;
                SetupRouterChecker tmp = (SetupRouterChecker) checker;
                if (!tmp.connectedResult){
                    self.finish(FinishedType.FinishedType_NetworkToRouterFailed);
                }
            }
        });
        // Android 10 (Q) and later use startChecking, older releases use startRouterCheck.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            routerConnectTask.startChecking();
        }
        else{
            routerConnectTask.startRouterCheck();
        }
    }

    private void startDiscover(){
        discoverTask = new SetupDiscoverChecker(routerWifiInfo.getSsid(),password,deviceInfo,this.deviceAddress,deviceTag,localOnly);
        discoverTask.setListener(new CheckerCallback() {
            @Override
            public void onFinished(SetupCheckerBase checker) {
                deviceDiscoverDone = true;
                SetupDiscoverChecker tmp = (SetupDiscoverChecker) checker;
                // Local-only mode ends the run here: local success if the device was found, a
                // discovery failure if not.
                if (localOnly){
                    completed = true;
                    if (tmp.foundFlag){
                        self.finish(FinishedType.FinishedType_Success_LocalOnly);
                    }
                    else{
                        self.finish(FinishedType.FinishedType_DiscorveDeviceFailed);
                    }
                }
                else{
                    // Otherwise the run fails only when the device was neither found nor saved; in
                    // any other case the next poll starts the remote check.
                    if (!tmp.foundFlag && !tmp.savedFlag){
                        self.finish(FinishedType.FinishedType_DiscorveDeviceFailed);
                    }
                }
            }
        });
        discoverTask.startChecking();
    }

    /**
     * Discovery is stopped first and its savedFlag goes to the remote checker; this stage starts
     * only after discovery's done flag is set, so discoverTask exists by then.
     */
    private void startRemoteCheck(){
            // 先停止发现设备
        if (discoverTask!=null) discoverTask.stopChecking();
        final SetupBLEConnectToWiFiManager self1 = this;
        remoteCheckTask = new RemoteAuthorizeChecker(deviceInfo,deviceAddress,deviceTag);
        remoteCheckTask.setListener(new CheckerCallback() {
            @Override
            public void onFinished(SetupCheckerBase checker) {
                self1.onRemoteCheckFinished(checker);
            }
        });
        remoteCheckTask.startChecking(discoverTask.savedFlag);
    }

    /**
     * Runs on the Timer thread and looks only at the first stage whose done flag is still false;
     * starting a stage is posted to the Handler rather than run here. Weights are 10%, 30%, 30%
     * and 30%, so discovery at 0.5 reports 0.5*0.3 + 0.4 = 0.55.
     */
    private void pollProgress() {
        float p = 0;
        if (!bleConfigDone){
            if (!bleConfigStarted){
                bleConfigStarted = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        self.startBleConfig();
                    }});
            }
            p = bleConfigProgress();
            // Progress of 1 or more means the stage is waiting for its callback, so nothing is
            // reported on this tick.
            if (!(p<1)) return;
            p = p * 0.1f;
        }
        else if (!routerConnectDone){
            if (!routerConnectStarted){
                routerConnectStarted = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        self.startRouterConnect();
                    }});
            }
            p = routerConnectProgress();
            if (!(p<1)) return;
            p = 0.1f + p*0.3f;
        }
        else if (!deviceDiscoverDone){
            if (!discoverStarted){
                discoverStarted = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        self.startDiscover();
                    }});
            }
            p = discoverProgress();
            if (!(p<1)) return;
            p = p*0.3f + 0.1f + 0.3f;
        }
        else if (!completed){
            if (!remoteCheckStarted){
                remoteCheckStarted = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        self.startRemoteCheck();
                    }});
            }
            p = remoteCheckProgress();
            if (!(p<1)) return;
            p = p*0.3f + 0.1f + 0.3f + 0.3f;
        }
        else {
            // Both places that set completed also call finish, so only the timer is left to stop.
            stopTimer();
            return;
        }
        reportProgress(p);
    }

    /**
     * Returns 0 until the posted startBleConfig has created the checker; the other progress
     * helpers work the same way.
     */
    private float bleConfigProgress(){
        if (bleConfigTask==null) return 0;
        return bleConfigTask.getProgress();
    }

    private float routerConnectProgress(){
        if (routerConnectTask == null) return 0;
        return routerConnectTask.getProgress();
    }

    private float discoverProgress(){
        if (discoverTask == null) return 0;
        return discoverTask.getProgress();
    }

    private float remoteCheckProgress(){
        // Once completed, 1 is returned, which pollProgress treats as nothing to report.
        if (completed) return 1.0f;
        if (remoteCheckTask== null) return  0;
        return remoteCheckTask.getProgress();
    }

    /**
     * Success needs both remote authorization and local discovery; otherwise the result is
     * remote-only, local-only, or a discovery failure when neither holds.
     */
    private void onRemoteCheckFinished(SetupCheckerBase check) {
        completed = true;
        if (remoteCheckTask.authorized && discoverTask.foundFlag){
            self.finish(FinishedType.FinishedType_Success);
        }
        else{
            if (remoteCheckTask.authorized){
                self.finish(FinishedType.FinishedType_Success_RemoteOnly);
            }
            else if (discoverTask.foundFlag){
                self.finish(FinishedType.FinishedType_Success_LocalOnly);
            }
            else{
                self.finish(FinishedType.FinishedType_DiscorveDeviceFailed);
            }
        }
    }

    /**
     * Synchronized with finishReported so only the first caller reports. Progress 1.0 is queued
     * before the result and the Handler delivers them in that order, so the listener sees full
     * progress just before onFinished.
     */
    private synchronized void finish(SetupBLEConnectToWiFiManager.FinishedType result) {
        if (finishReported) {
            return;
        }
        finishReported = true;
        reportProgress(1.0f);
        stopTimer();
        Message message = handler.obtainMessage(1);
        message.obj = result;
        handler.sendMessage(message);
    }

    /**
     * Message 0 carries a Float, which the Handler passes to listener.onProgress.
     */
    private void reportProgress(Float p){
        Message message = handler.obtainMessage(0);
        message.obj = p;
        handler.sendMessage(message);
    }
    /**
     * Cancels any earlier timer, because a cancelled Timer can't be scheduled again, then polls at
     * once and every 1000 ms after that.
     */
    public void start() {
        stopTimer();
        timer = new Timer();
        TimerTask t = new TimerTask() {
            public void run() {
                pollProgress();
            }
        };
        timer.schedule(t, new Date(), 1000);
    }

    /**
     * The field keeps the cancelled Timer, and calling cancel a second time has no effect.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * The result handed to onFinished. The router stage gives the router failure; the BLE,
     * discovery and remote stages give the rest.
     */
    public enum FinishedType {
        FinishedType_NetworkToRouterFailed,
        FinishedType_DiscorveDeviceFailed,
        FinishedType_Success,
        FinishedType_Success_RemoteOnly,
        FinishedType_Success_LocalOnly
    }

    public interface BleProgressListener {
        /**
         * 进度变化
         *
         * @param task     组网任务
         * @param progress 进度(0 ~ 1)
         */
        void onProgress(SetupBLEConnectToWiFiManager task, float progress);

        /**
         * 完成回调
         *
         * @param task 组网任务
         * @param ft   完成类型
         */
        void onFinished(SetupBLEConnectToWiFiManager task, FinishedType ft);
    }
    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
     * manager, and stage starts and listener calls run there. what 0 carries progress and what 1
     * the FinishedType; both are dropped while no listener is set.
     */
    private  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    final Float progress = (Float) msg.obj;
                    if (SetupBLEConnectToWiFiManager.this.listener != null) {
                        SetupBLEConnectToWiFiManager.this.listener.onProgress(self, progress);
                    }
                    break;
                case 1:
                    final FinishedType ft = (FinishedType) msg.obj;
                    if (SetupBLEConnectToWiFiManager.this.listener != null) {
                        SetupBLEConnectToWiFiManager.this.listener.onFinished(self, ft);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Empty before discovery has started; after that, the discovery checker's module id.
     */
    public String getDiscoveredAddress(){
        if (discoverTask==null) return "";
        return discoverTask.getModuleId();
    }

    /**
     * Read on every Handler message, so the listener can be set or replaced at any time; messages
     * handled while it is null are lost.
     */
    public void setListener(BleProgressListener listener) {
        this.listener = listener;
    }
}
