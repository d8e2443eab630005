/*
 * Runs a four-stage setup: it waits for the phone to leave the Wi-Fi named wifiSsid, checks the
 * router connection, discovers the device on the local network and checks remote authorization. A
 * once-a-second Timer calls pollProgress. When the previous stage's callback sets its done flag,
 * pollProgress posts the next stage's start to the Handler and folds that stage's progress into a
 * 0–1 total weighted 10/30/30/30. finish reports a single result. The Handler also passes a
 * discovered address and a network-change notice to the listener.
 */
package com.welrerio.wifi.COMM;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.welrerio.wifi.COMM.SetupCheckerBase.CheckerCallback;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Model.WifiInfo;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SetupConnectToWiFiManager {
    /**
     * Points at this instance so anonymous callbacks, Runnables and the Handler can call into it
     * and pass it to the listener.
     */
    private SetupConnectToWiFiManager self = this;
    // 组网的四个阶段
    // 1. 等待手机网络变化
    // 2. 检查路由器是否连接成功
    // 3. 开始查找UDP设备
    // 4. 设备查找完成后，判断是否有授权，

    NetworkChangeChecker networkChecker;
    RouterConnectChecker routerConnectTask;
    SetupDiscoverChecker discoverTask;
    RemoteAuthorizeChecker remoteCheckTask;

    private boolean networkCheckStarted = false;
    /**
     * Set by the network-change callback; pollProgress reads it as the end of the first stage.
     */
    private boolean bleConfigDone;

    /**
     * A stage's started flag keeps pollProgress from launching it twice; its done flag, set in its
     * callback, lets the next poll move on.
     */
    private boolean routerConnectStarted = false;
    private boolean routerConnectDone;

    private boolean discoverStarted = false;
    private boolean discoverDone;

    private boolean remoteCheckStarted = false;
    /**
     * Set when local-only discovery ends or the remote check finishes; the next poll then stops
     * the timer.
     */
    private boolean completed;

    WifiProgressListener listener;
    Timer timer;

    /**
     * Read and set inside the synchronized finish so only the first result reaches the listener.
     */
    Boolean finishReported = false;

    WifiInfo wifiInfo;
    String wifiSsid = "";
    String deviceAddress = "";
    BaseDeviceInfo deviceInfo = null;
    String routerPassword = "";
    String deviceTag;
    boolean localOnly =false;

    public SetupConnectToWiFiManager(WifiInfo wifiInfo, String wifiSsid, BaseDeviceInfo _deviceInfo, String ssidPassword, String address, String tag, boolean onlyLocal) {
        this.wifiInfo = wifiInfo;
        this.wifiSsid = wifiSsid;
        this.deviceInfo = _deviceInfo;
        this.deviceAddress = address;
        this.routerPassword = ssidPassword;
        localOnly = onlyLocal;
        // Passed unchanged to the discovery and remote checkers.
        deviceTag = tag;
    }

    /**
     * If the checker finishes without seeing a change, the run ends with NetworkNotChange.
     * Otherwise message 3 is sent, the Handler calls listener.onNetworkUnchanged, and the next
     * poll starts the router check.
     */
    private void startNetworkCheck() {
        networkChecker = new NetworkChangeChecker(wifiSsid);
        networkChecker.setListener(new CheckerCallback() {
            @Override
            public void onFinished(SetupCheckerBase checker) {
                bleConfigDone = true;
                NetworkChangeChecker tmp = (NetworkChangeChecker) checker;
                if (!tmp.changed){
                    self.finish(FinishedType.FinishedType_NetworkNotChange);
                }
                else{
                    // 等待路由器连接，
                    self.reportNetworkUnchanged();
                }
            }
        });
        networkChecker.startChecking();
    }

    /**
     * The run fails only when the checker reports no connection; a connected result lets the next
     * poll start discovery.
     */
    private void startRouterConnect() {
        routerConnectTask = new RouterConnectChecker(wifiInfo,routerPassword);
        routerConnectTask.setListener(new CheckerCallback() {
            @Override
            public void onFinished(SetupCheckerBase checker) {
                routerConnectDone = true;
                RouterConnectChecker tmp = (RouterConnectChecker) checker;
                if (!tmp.connectedResult){
                    self.finish(FinishedType.FinishedType_NetworkToRouterFailed);
                }
            }
        });
        // Android 10 (Q) and later use startChecking, older releases use startChecking2.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            routerConnectTask.startChecking();
        }
        else{
            routerConnectTask.startChecking2();
        }
    }

    private void startDiscover(){
        discoverTask = new SetupDiscoverChecker(wifiInfo.getSsid(),wifiSsid,deviceInfo,this.deviceAddress,deviceTag,localOnly);
        discoverTask.setListener(new CheckerCallback() {
            @Override
            public void onFinished(SetupCheckerBase checker) {
                discoverDone = true;
                SetupDiscoverChecker tmp = (SetupDiscoverChecker) checker;
                // Local-only mode ends the run after discovery: local success if the device was
                // found, a discovery failure if not.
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
                    else if (tmp.foundFlag){
                        // 设备已经在局域网中被发现
                        String address = getDiscoveredAddress();
                        // Returning only skips the address message; discoverDone is already true,
                        // so the next poll still moves on to the remote check.
                        if (address==null || address.isEmpty()) return;
                        self.reportDiscoveredAddress(address);
                    }
                }
            }
        });
        discoverTask.startChecking();
    }

    /**
     * Discovery is stopped first and its savedFlag goes to the remote checker; this stage starts
     * only after discovery's callback has run, so discoverTask exists.
     */
    private void startRemoteCheck(){
            // 先停止发现设备
        if (discoverTask!=null) discoverTask.stopChecking();
        final SetupConnectToWiFiManager self1 = this;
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
     * Runs on the Timer thread and handles only the first unfinished stage. Stage starts are
     * posted to the Handler. A network check at 0.5 reports 0.05, and a remote check at 0.5
     * reports 0.15 + 0.7 = 0.85. A stage at 1 or more reports nothing while it waits for its
     * callback.
     */
    private void pollProgress() {
        float p = 0;
        if (!bleConfigDone){
            if (!networkCheckStarted){
                networkCheckStarted = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        self.startNetworkCheck();
                    }});
            }
            p = networkCheckProgress();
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
        else if (!discoverDone){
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
            // Every path that sets completed has already called finish, so only the timer remains
            // to stop.
            stopTimer();
            return;
        }
        reportProgress(p);
    }

    /**
     * Returns 0 until the posted start has created the checker, as the other progress helpers do.
     */
    private float networkCheckProgress(){
        if (networkChecker ==null) return 0;
        return networkChecker.getProgress();
    }

    private float routerConnectProgress(){
        if (routerConnectTask == null) return 0;
        return routerConnectTask.getProgress();
    }

    private float discoverProgress(){
        if (discoverTask == null) return 0;
        return discoverTask.getProgress();
    }

    /**
     * Returns 1 once completed, which pollProgress treats as nothing to report.
     */
    private float remoteCheckProgress(){
        if (completed) return 1.0f;
        if (remoteCheckTask== null) return  0;
        return remoteCheckTask.getProgress();
    }

    /**
     * Authorized and found gives Success, authorized alone RemoteOnly, found alone LocalOnly, and
     * neither a discovery failure.
     */
    private void onRemoteCheckFinished(SetupCheckerBase checker) {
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
     * before the result, so the listener gets full progress just before onFinished.
     */
    private synchronized void finish(SetupConnectToWiFiManager.FinishedType result) {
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

    private void reportProgress(Float p){
        Message message = handler.obtainMessage(0);
        message.obj = p;
        handler.sendMessage(message);
    }

    /**
     * Message 2 carries the address string. It comes before the final result, because the remote
     * check still runs after discovery.
     */
    private synchronized void reportDiscoveredAddress(String address) {
        Message message = handler.obtainMessage(2);
        message.obj = address;
        handler.sendMessage(message);
    }

    /**
     * Message 3 has no payload. It is sent when the network-change checker reports a change, and
     * the Handler turns it into listener.onNetworkUnchanged.
     */
    private synchronized void reportNetworkUnchanged(){
        Message message = handler.obtainMessage(3);
        handler.sendMessage(message);
    }
    /**
     * Cancels any earlier timer, since a cancelled Timer can't be scheduled again, then polls at
     * once and every 1000 ms.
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
     * The cancelled Timer stays in the field, and a second cancel has no effect.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * NetworkNotChange comes only from the first stage and NetworkToRouterFailed only from the
     * router stage; the rest come from discovery or onRemoteCheckFinished.
     */
    public enum FinishedType {
        FinishedType_NetworkNotChange,
        FinishedType_NetworkToRouterFailed,
        FinishedType_DiscorveDeviceFailed,
        FinishedType_Success,
        FinishedType_Success_RemoteOnly,
        FinishedType_Success_LocalOnly
    }

    /**
     * Every method is called on the Handler's thread; onAddressFound and onNetworkUnchanged can
     * arrive before onFinished.
     */
    public interface WifiProgressListener {
        /**
         * 进度变化
         *
         * @param task     组网任务
         * @param progress 进度(0 ~ 1)
         */
        void onProgress(SetupConnectToWiFiManager task, float progress);

        /**
         * 完成回调
         *
         * @param task 组网任务
         * @param ft   完成类型
         */
        void onFinished(SetupConnectToWiFiManager task, FinishedType ft);

        void onNetworkUnchanged();

        void onAddressFound(SetupConnectToWiFiManager task,String address);
    }
    /**
     * Built without a Looper argument, so it binds to the constructing thread's Looper. It handles
     * what 0 progress, 1 result, 2 discovered address and 3 network change; each is dropped while
     * the listener is null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    final Float progress = (Float) msg.obj;
                    if (listener != null) {
                        listener.onProgress(self, progress);
                    }
                    break;
                case 1:
                    final FinishedType ft = (FinishedType) msg.obj;
                    if (listener != null) {
                        listener.onFinished(self, ft);
                    }
                    break;
                case 2:
                    if (listener!=null){
                        String address = (String) msg.obj;
                        listener.onAddressFound(self,address);
                    }
                    break;
                case 3:
                    if (listener!=null){
                        listener.onNetworkUnchanged();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Empty before discovery starts; after that, the discovery checker's module id.
     */
    public String getDiscoveredAddress(){
        if (discoverTask==null) return "";
        return discoverTask.getModuleId();
    }

    /**
     * Read on each Handler message, so messages handled before it is set are lost.
     */
    public void setListener(WifiProgressListener listener) {
        this.listener = listener;
    }
}
