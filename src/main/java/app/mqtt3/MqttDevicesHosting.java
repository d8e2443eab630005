/*
 * Keeps an MQTT device session and remote device status aligned with a chosen list of target MAC
 * addresses. The constructor registers this object with the connection manager as a java.util
 * Observer, with the MqttControl service for session, device-state and client-state callbacks, and
 * on the MQTT client's login state. Login changes rebuild the DeviceSession from the client's
 * login info and the stored login response. Uploaded device state updates the device's remote
 * online flag and is parsed and forwarded to the DeviceStateListener. setTargetMacs publishes
 * start commands for the targets, and the handler can repeat sync queries for targets that are not
 * yet online.
 */
package app.mqtt3;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.COMM.mqtt.MQTTLoginInfo;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttClientState;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttCommand;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttDeviceStateUpload;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.flutter.plugin.LedWifiAppApiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import app.mqtt2.ClientStateListener;
import app.mqtt2.DeviceSession;
import app.mqtt2.DeviceStateListener;
import app.mqtt2.MqttControl;

import app.service.ServiceManager;
import app.device.query.CommandBuilder;
import app.util.AppPrefs;

import util.HexUtils;


import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

public class MqttDevicesHosting implements ClientStateListener, app.mqtt2.DeviceStateListener, Observer {
    /**
     * Set in the constructor and nulled by release. Methods that read it must not run after
     * release.
     */
    private ConnectionManager connectionManager;

    /**
     * Matched with List.contains, which is case-sensitive, while onDeviceStateUpload compares MACs
     * without regard to case.
     */
    private final List<String> targetMacs = new ArrayList<>();

    /**
     * Updated at the end of every onClientStateChanged call and read by isConnected.
     */
    private MqttClientState connectionState = MqttClientState.DisConnect;
    //第一次连接状态初始化对齐设备状态
    private boolean initialSyncDone = false;

    /**
     * A synchronized set, cleared on each remote login change and on release.
     */
    private Set<String> syncedMacs = Collections.synchronizedSet(new HashSet<>());

    /**
     * Kept in a field so release can pass the same instance to removeObserver.
     */
    private androidx.lifecycle.Observer<Object> stateObserver = o -> refreshSession(o);

    //计划任务
    @SuppressLint("HandlerLeak")
    private final Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs only for message code -5 while fewer than 3 attempts are counted in arg1 and
            // the client is connected.
            if (msg.what != -5 || msg.arg1 >= 3 || !isConnected()) {
                return;
            }
            List<BaseDeviceInfo> targetDevices = new ArrayList<>();
            for (BaseDeviceInfo device : connectionManager.getAllDeviceModules()) {
                if (targetMacs.contains(device.getMacAddress())
                        && device.getRemoteStatus() != BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine) {
                    targetDevices.add(device);
                }
            }

            // Once every target reports online, no further retry is scheduled.
            if (targetDevices.isEmpty()) {
                return;
            }

            sendStatusQueries(targetDevices);

            // Starting from arg1 0, rounds run with arg1 0, 1 and 2, 7 seconds apart. The message
            // with arg1 3 then stops, so at most three query rounds are sent.
            int tries = msg.arg1 + 1;
            sendMessageDelayed(Message.obtain(this, -5, tries, 0), 7000L);
        }
    };

    /**
     * Returns null when the MQTT client, its login info or the saved login response is missing.
     */
    private DeviceSession createSubscription() {
        MqttClientProxy mqttClient = connectionManager.getMqttClient();
        if (mqttClient == null) {
            return null;
        }
        MQTTLoginInfo loginInfo = mqttClient.getLoginInfo();
        if (loginInfo == null) {
            return null;
        }

        // For a topic UUID "abc", this subscribes to "abc/+/mh-device", where "+" matches any one
        // level, and publishes to "abc/1/mh-control".
        String udpSubscriptionTopic = loginInfo.getTopicUuid() + "/+/mh-device";
        String udpPublishTopic = loginInfo.getTopicUuid() + "/1/mh-control";

        LoginResponse loginResponse = AppPrefs.getInstance().getLoginResponse();
        if (loginResponse == null) {
            return null;
        }
        String deviceName = loginResponse.userName;
        return new DeviceSession(
                udpSubscriptionTopic,
                udpPublishTopic,
                deviceName);
    }

    /**
     * The observed login-state value is ignored. The session is rebuilt from current data and may
     * be set to null.
     */
    private void refreshSession(Object o) {
        MqttControl mqttControl = ServiceManager.getInstance().getService(MqttControl.class);
        if (mqttControl != null) {
            DeviceSession session = createSubscription();
            mqttControl.setSession(session);
        }
    }

    /**
     * True only for a device whose MAC is in targetMacs and whose remote status is online.
     */
    private boolean isTargetOnline(BaseDeviceInfo device) {
        if (!targetMacs.contains(device.getMacAddress())) {
            return false;
        }
        return device.getRemoteStatus() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine;
    }

    private static void notifyStatusChanged(List devices) {
        LedWifiAppApiManager.notifyDeviceStatusChanged(devices);
    }

    @Override
    public void onDeviceStateUpload(MqttDeviceStateUpload stateUpload) {
        List<BaseDeviceInfo> devices = connectionManager.getAllDeviceModules();
        BaseDeviceInfo deviceInfo = null;
        for (BaseDeviceInfo device : devices) {
            // MACs are compared without regard to case, and the first match wins. An upload for an
            // unknown MAC is ignored.
            if (device.getMacAddress().equalsIgnoreCase(stateUpload.getDeviceMac())) {
                deviceInfo = device;
                break;
            }
        }
        if (deviceInfo == null) {
            return;
        }

        // The online flag is updated even when the upload carries no state data.
        deviceInfo.setRemoteStatus(stateUpload.isOnline() ? BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine : BaseDeviceInfo.ConnectionStatusRemote.RemoteOffLine);
        if (stateUpload.getStateData() != null) {
            byte[] stateBuff = HexUtils.hexToBytes(stateUpload.getStateData());
            DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(stateBuff, true);

            // The listener is skipped while unset, or when the parser returns no state.
            if (stateListener != null && state != null) {
                stateListener.onDeviceState(deviceInfo, state);
            }
        }

    }

    private static void broadcastDeviceList(List commands) {
        // The whole list goes out in a single publish call.
        ServiceManager.getInstance().getService(MqttControl.class).publish(commands);
    }

    private static MqttCommand buildCommand(String command, BaseDeviceInfo deviceInfo) {
        return new MqttCommand(deviceInfo.getMacAddress(), command);
    }

    /**
     * 查询设备状态监听器
     */
    public interface DeviceStateListener {
        /**
         * Called with the matched device and its parsed state for each upload that carries
         * parseable state data.
         */
        void onDeviceState(BaseDeviceInfo deviceInfo, DeviceState state);
    }

    private static void broadcastDeviceInfo(List queries) {
        ServiceManager.getInstance().getService(MqttControl.class).publish(queries);
    }

    private void requestDeviceStates() {
        io.reactivex.Observable.fromIterable(targetMacs)
                .map(new Function<String, MqttCommand>() {
                    @Override
                    public MqttCommand apply(String deviceMac) {
                        ConnectionManager connectionManager = ConnectionManager.getCurrent();
                        BaseDeviceInfo deviceInfo = connectionManager.findDeviceInfoByMacAddress(deviceMac);
                        // A MAC with no known device gets the start command for the non-new
                        // protocol.
                        byte[] startCommand = CommandBuilder.buildStartCommand(deviceInfo != null && deviceInfo.getModuleType().isNewProtocol());
                        String cmdHex = HexUtils.bytesToHex(startCommand);
                        return new MqttCommand(deviceMac, cmdHex);
                    }
                })
                .toList()
                .subscribe(list -> broadcastDeviceList(list));
    }

    //上层订阅事件回调
    private DeviceStateListener stateListener;

    /**
     * The MQTT client must exist here, unlike in createSubscription and release, which check for
     * null.
     */
    public MqttDevicesHosting(ConnectionManager manager, DeviceStateListener listener) {
        connectionManager = manager;
        connectionManager.addObserver(this);
        MqttControl mqttControl = ServiceManager.getInstance().getService(MqttControl.class);
        // 注册会话监听器 -> 回调 forwardResult
        mqttControl.addSessionListener(this::forwardResult);
        mqttControl.setDeviceStateListener(this);
        mqttControl.setClientStateListener(this);

        MqttClientProxy mqttClient = connectionManager.getMqttClient();
        mqttClient.loginState.observeForever(stateObserver);

        //初始化 状态/属性 更新监听
        stateListener = listener;
    }

    /**
     * Resync happens on the first call, whatever the state. A later transition into Connected
     * clears the flag so that the next call aligns device status again.
     */
    @Override
    public void onClientStateChanged(MqttClientState state) {
        if (!initialSyncDone) {
            initialSyncDone = true;

            // Only targets currently reported online are passed to the status notifier.
            io.reactivex.Observable.fromIterable(connectionManager.getAllDeviceModules())
                    .filter(deviceInfo -> isTargetOnline(deviceInfo))
                    .toList()
                    .subscribe(list -> notifyStatusChanged(list));
        } else if (state == MqttClientState.Connected) {
            //重新连接后再次对齐设备状态
            if (connectionState != state) {
                // Only a change into Connected resets the flag; repeated Connected calls do not.
                initialSyncDone = false;
            }
        }

        connectionState = state;
    }

    /**
     * Removes the login-state and connection-manager observers and pending retries. The
     * MqttControl listeners set in the constructor are not removed here.
     */
    public void release() {
        MqttClientProxy mqttClient = connectionManager.getMqttClient();
        if (mqttClient != null) {
            mqttClient.loginState.removeObserver(stateObserver);
        }

        syncedMacs.clear();
        retryHandler.removeCallbacksAndMessages(null);

        connectionManager.deleteObserver(this);
        connectionManager = null;
    }

    public boolean isConnected() {
        return connectionState == MqttClientState.Connected;
    }

    public void setTargetMacs(List<String> macs) {
        // The list is replaced under this object's lock, and start commands for the new targets
        // are requested after the lock is released.
        synchronized (this) {
            targetMacs.clear();
            targetMacs.addAll(macs);
        }
        requestDeviceStates();
    }

    // 与当前订阅信息比较
    public void forwardResult(DeviceSession session) {
        Intrinsics.areEqual(session, createSubscription());
    }

    @Override
    public void update(Observable o, Object arg) {
        // Compared by identity with the enum constant; other notification types are ignored.
        if (arg == ConnectionManager.NotifyChangedType.NotifyChangedType_RemoteLoginStatusChanged) {
            syncedMacs.clear();
            // Pending retry rounds are dropped, since they belong to the previous login.
            retryHandler.removeCallbacksAndMessages(null);

            MqttControl mqttControl = ServiceManager.getInstance().getService(MqttControl.class);
            mqttControl.setSession(createSubscription());
        }
    }

    public void sendStatusQueries(List<BaseDeviceInfo> devices) {
        // One sync command is built and hex-encoded once, then shared by every device's
        // MqttCommand.
        byte[] queryCommand = CommandBuilder.buildSyncCommand();
        String cmdHex = HexUtils.bytesToHex(queryCommand);

        io.reactivex.Observable.fromIterable(devices)
                .map(new Function<BaseDeviceInfo, MqttCommand>() {
                    @Override
                    public MqttCommand apply(BaseDeviceInfo deviceInfo) {
                        return buildCommand(cmdHex, deviceInfo);
                    }
                })
                .toList()
                .subscribe(list -> broadcastDeviceInfo(list));
    }
}
