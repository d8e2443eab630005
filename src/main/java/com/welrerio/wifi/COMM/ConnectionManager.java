/*
 * Keeps the app's device list and links each device over three paths: a local TCP client per
 * device, BLE, and remote web-service or MQTT requests. startLoadDevices tears down the previous
 * session with Close, registers a connectivity receiver, picks a remote login or load path from
 * saved preferences, then starts LAN discovery and a BLE scan. Discovered and server-listed
 * devices land in deviceInfoList, and local client callbacks update their status and schedule
 * reconnects through doReConnectionDelay. Changes reach java.util.Observable observers as a
 * NotifyChangedType, and reach LedWifiAppApiManager per device; home-screen widgets are refreshed
 * on an io thread.
 */
package com.welrerio.wifi.COMM;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.christmas.DeviceStore;
import app.christmas.WidgetConfigurationDao;
import app.device.query.CommandBuilder;
import app.device.query.DeviceQueries;
import app.mqtt2.MqttControl;
import app.scene.WebServiceClient;
import app.scene2.DeviceGroup;
import app.scene2.WidgetInfo;
import app.service.ManagedService;
import app.service.ServiceManager;
import app.util.AppPrefs;
import app.util.AppUtils;
import app.util.ZLog;
import com.welrerio.wifi.LwlEventBus.EventBus;
import events.SceneChangedEvent;
import com.welrerio.wifi.LwlEventBus.Subscribe;
import network.CurrentWifiReader;
import com.liteWRX.wifi.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Data.model.DeviceInfo;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.BaseDeviceInfo.ConnectionStatusLocal;
import com.welrerio.wifi.Device.DeviceState;
import com.welrerio.wifi.Device.DeviceUiFactory;
import com.welrerio.wifi.Model.BleWifiInfo;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;
import com.welrerio.wifi.flutter.bean.ble.BleAppConnectionManager;
import com.welrerio.wifi.flutter.plugin.LedWifiAppApiManager;

import util.HexUtils;

import device.callback.DeviceListenerRegistry;
import device.discovery.BleScanManager;

import callback.RequestErrorCallback;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Observable;

import io.reactivex.schedulers.Schedulers;

import ble.BleDeviceHelper;

import app.device.link.DeviceFactory;

import app.mqtt3.MqttClientProxy;
import app.mqtt3.MqttDevicesHosting;


import androidx.core.os.HandlerCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.util.Pair;

import result.Result2;

/**
 * Observers receive a NotifyChangedType as the notifyObservers argument; the MQTT client proxy is
 * registered as one of them in initMqtt.
 */
public class ConnectionManager extends Observable implements DeviceDiscover.DiscoverListener {
    /**
     * Process-wide instance; getCurrent returns null until createConnectionManager has run.
     */
    private static ConnectionManager _current = null;

    private final static String TAG = ConnectionManager.class.getName();

    /**
     * Replaces whatever instance _current held; init gets the login's userUniID, or an empty id
     * when loginResponse is null.
     */
    public static void createConnectionManager(LoginResponse loginResponse) {
        if (!"wifi".equals("blev2") && !"".equals("brandblev2") && !"".equals("partnerapp")) {
            _current = new ConnectionManager();
            _current.init(loginResponse == null ? "" : loginResponse.userUniID);
        } else {
            _current = new BleAppConnectionManager();
        }
    }

    public static ConnectionManager getCurrent() {
        return _current;
    }

    /**
     * Alias for this, used inside anonymous callbacks and lambdas where this would mean the inner
     * object.
     */
    private ConnectionManager me = this;

    private String userUniId;

    private static final Object lockObject = new Object();
    /**
     * Static lock that most writers hold while changing deviceInfoList and moduleTCLClients; being
     * static, it is shared by every instance.
     */
    private static final Object lockObject_list = new Object();

    /**
     * The LAN discovery in progress, or null; Close, stopDiscover and onScanFinished detach and
     * clear it.
     */
    private DeviceDiscover _dicserver;

    //设备控制客户端实例
    private LinkedHashMap<String, LedControllerClient> moduleTCLClients = new LinkedHashMap<>();

    //设备列表信息
    private HashMap<String, BaseDeviceInfo> deviceInfoList = new HashMap<>();
    //包含的ble设备列表信息
    private HashMap<String, BaseDeviceInfo> bleDeviceInfoList = new HashMap<>();

    /**
     * SSID given to startLoadDevices; the connectivity receiver compares new SSIDs against it, and
     * an empty value sends it down the reconnect branch.
     */
    private String _currentSSID = "";
    private WifiChangeBroadcastReceiver _wifiChangeBroadcastReceiver;
    /**
     * Set by the connectivity receiver when the network differs from _currentSSID; only
     * startLoadDevices resets it to false.
     */
    private boolean _hasNetWorkChanged = false;

    public boolean hasNetWorkChanged() {
        return this._hasNetWorkChanged;
    }


    /**
     * Stores the current SSID first, then posts the AP-mode result on the event bus;
     * checkApModeNoPost does the same check without posting.
     */
    public void checkApMode() {
        CurrentWifiReader wifiReader = new CurrentWifiReader(App.getInstance());
        saveRecentlySSID(wifiReader);
        boolean isAPMode = AppUtils.isTargetRouter(wifiReader);

        ApModeChangedEvent event = new ApModeChangedEvent(isAPMode);
        EventBus.getInstance().post(event);
    }

    public boolean checkApModeNoPost() {
        CurrentWifiReader wifiReader = new CurrentWifiReader(App.getInstance());
        saveRecentlySSID(wifiReader);
        return AppUtils.isTargetRouter(wifiReader);
    }

    public static class ApModeChangedEvent {
        public boolean apMode;

        public ApModeChangedEvent(boolean apMode) {
            this.apMode = apMode;
        }
    }

    /**
     * 是否在搜索设备或正在登陆
     */
    public boolean isLoading() {
        // Because _remoteLoginStatus starts as Logining, this reports true from construction until
        // a login path sets another login status.
        return (_remoteLoginStatus == RemoteLoginStatus.RemoteLoginStatus_Logining)
                || (_remoteLoadDevicesStatus == RemoteLoadDevicesStatus.RemoteLoadDevicesStatus_LoadingDevices)
                || (_localLoadingStatus == LocalLoadingStatus.LocalLoadingStatus_Discoverying);
    }

    public enum LocalLoadingStatus {
        LocalLoadingStatus_Discoverying,
        LocalLoadingStatus_Finished
    }

    private LocalLoadingStatus _localLoadingStatus = LocalLoadingStatus.LocalLoadingStatus_Finished;

    public LocalLoadingStatus getLocalLoadingStatus() {
        return _localLoadingStatus;
    }

    /**
     * Notifies IsLoadingChanged on every call, even when the status is unchanged.
     */
    public void setLocalLoadingStatus(LocalLoadingStatus localLoadingStatus) {
        this._localLoadingStatus = localLoadingStatus;
        NotifyChanged(NotifyChangedType.NotifyChangedType_IsLoadingChanged);
    }

    public enum RemoteLoginStatus {
        RemoteLoginStatus_UnLogin,
        RemoteLoginStatus_Logining,
        RemoteLoginStatus_LoginNetworkError, // 网络错误
        RemoteLoginStatus_LoginPasswordError, // 用户密码错误
        RemoteLoginStatus_LoginSuccess
    }

    /**
     * Initial value is Logining rather than UnLogin, which keeps isLoading true until
     * startLoadDevices or a login callback decides.
     */
    private RemoteLoginStatus _remoteLoginStatus = RemoteLoginStatus.RemoteLoginStatus_Logining;

    public RemoteLoginStatus getRemoteLoginStatus() {
        return _remoteLoginStatus;
    }

    /**
     * Sends two notifications in this order, so observers of IsLoadingChanged already see the new
     * login status.
     */
    public void setRemoteLoginStatus(RemoteLoginStatus remoteLoginStatus) {
        this._remoteLoginStatus = remoteLoginStatus;
        NotifyChanged(NotifyChangedType.NotifyChangedType_IsLoadingChanged);
        NotifyChanged(NotifyChangedType.NotifyChangedType_RemoteLoginStatusChanged);
    }


    public enum RemoteLoadDevicesStatus {
        RemoteLoadDevicesStatus_LoadingDevices,
        RemoteLoadDevicesStatus_LoadedSuccess,
        RemoteLoadDevicesStatus_LoadFailed
    }

    private RemoteLoadDevicesStatus _remoteLoadDevicesStatus = RemoteLoadDevicesStatus.RemoteLoadDevicesStatus_LoadedSuccess;

    public void setRemoteLoadDevicesStatus(RemoteLoadDevicesStatus remoteLoadDevicesStatus) {
        this._remoteLoadDevicesStatus = remoteLoadDevicesStatus;
        NotifyChanged(NotifyChangedType.NotifyChangedType_IsLoadingChanged);
    }

    /**
     * Created with no looper argument, so it binds to the looper of the thread that built the
     * manager; reconnect runnables run there.
     */
    private Handler _handlerDoReConnection = new Handler();
    /**
     * One pending reconnect runnable per MAC, kept so a newer schedule or Close can cancel it.
     */
    private HashMap<String, Runnable> _runnableDoReConnectionList = new HashMap<>();

    private LedControllerClient.DeviceListener _lEDControllerClientListener = new LedControllerClient.DeviceListener() {
        // Raw bytes from a device are not parsed here; the registry routes them to whatever
        // listeners are registered for that client.
        @Override
        public void onData(LedControllerClient client, byte[] data, int length) {
            DeviceListenerRegistry.getInstance().dispatch(client, data, length);
        }

        // Handles the first state report after a connect. The local status is read before it is
        // set to LocalConnected, so the store save and time sync below run only on the transition
        // into connected. A device of type 0 is rebuilt from the state's effect index and replaces
        // the entry under the list lock. The module-version field doubles as the retry counter in
        // onTimeout; zeroing it here gives a later failure the full retry budget again.
        @Override
        public void onState(LedControllerClient client, DeviceState state) {
            Log.i(TAG, "onConnected: " + client.getDeviceInfo().getMacAddress());
            BaseDeviceInfo device = client.getDeviceInfo();
            if (device == null) {
                return;
            }
            ConnectionStatusLocal localState = device.getLocalStatus();
            int ledVersion = state.getEffectSpeed();
            // a device of unknown type is replaced by one of its reported type: the lists reload
            boolean replaced = device.getDeviceType() == 0;
            if (replaced) {
                device = DeviceUiFactory.changeDeviceType(device, state.getEffectIndex());
                synchronized (lockObject_list) {
                    deviceInfoList.put(device.getMacAddress(), device);
                }
            }
            device.setLocalStatus(ConnectionStatusLocal.LocalConnected);
            device.setModuleVersion(0);
            device.setLedVersion(ledVersion);
            device.setDeviceState(state);

            client.setDeviceInfo(device);

            if (localState != ConnectionStatusLocal.LocalConnected) {
                DeviceStore.saveDeviceInfo(device, App.getInstance(), true);
                //新连接时同步设备时间
                SendSynchronizationTime(device);
            }

            NotifyChanged(replaced ? NotifyChangedType.NotifyChangedType_DeviceListChanged : NotifyChangedType.NotifyChangedType_DeviceStateChanged);
            LedWifiAppApiManager.notifyDeviceStatusChanged(device);
        }

        // Applies the new state through onDeviceStateUpdate, which debounces the notification per
        // MAC.
        @Override
        public void onStateChanged(LedControllerClient client, DeviceState state) {
            BaseDeviceInfo device = client.getDeviceInfo();
            if (device == null) {
                return;
            }
            onDeviceStateUpdate(device, state);
            client.setDeviceInfo(device);
        }

        // The listener is detached so this dead client sends no more callbacks. The module-version
        // field counts failed tries: while it is below 20 it is incremented and a reconnect is
        // scheduled, immediately for new values 1 to 3 and after 10 seconds from 4 on. For
        // example, a counter of 3 becomes 4 and waits 10 s, and a counter of 20 schedules nothing,
        // so a device gets at most 20 retries until onState resets the counter.
        @Override
        public void onTimeout(LedControllerClient client) {
            client.setListener(null);
            BaseDeviceInfo device = client.getDeviceInfo();
            ZLog.logDebug("onConnecteFailed:" + client.ip + "   mac:" + device.getMacAddress());

            device.setLocalStatus(ConnectionStatusLocal.LocalFailed);

            if (device.getModuleVersion() < 20) {
                //连接失败后重试，前几次立即重连，之后延迟10秒
                device.setModuleVersion(device.getModuleVersion() + 1);
                if (device.getModuleVersion() < 4) {
                    doReConnectionDelay(device.getMacAddress(), 0);
                } else {
                    doReConnectionDelay(device.getMacAddress(), 10000L);
                }
            }


            NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceStateChanged);
            LedWifiAppApiManager.notifyDeviceStatusChanged(device);
        }

        // A drop after a working link resets the retry counter to 0 and reconnects at once, so the
        // onTimeout budget starts over.
        @Override
        public void onDisconnected(LedControllerClient client) {
            client.setListener(null);
            BaseDeviceInfo device = client.getDeviceInfo();

            ZLog.logDebug("onLostConnect:" + client.ip + "   mac:" + device.getMacAddress());

            device.setModuleVersion(0);
            device.setLocalStatus(ConnectionStatusLocal.LocalFailed);
            doReConnectionDelay(device.getMacAddress(), 0);

            NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceStateChanged);
            LedWifiAppApiManager.notifyDeviceStatusChanged(device);
        }
    };

    private MqttClientProxy mqttClient;
    private MqttDevicesHosting mqttDevicesHosting;
    private BleScanManager bleDiscover;

    /**
     * The crash reporter user id is the account id when one exists, else the device id when the
     * local-only mode preference is set. Registering on the event bus is what delivers
     * SceneChangedEvent to onSceneChange.
     */
    private void init(String userUniId) {
        Log.i(TAG, "ConnectingManager init ");

        this.userUniId = userUniId;
        if (!TextUtils.isEmpty(userUniId)) {
            CrashReport.setUserId(userUniId);
        } else if (AppPrefs.getInstance().getBoolean("SAVE_LocalOnly_MODE", false)) {
            CrashReport.setUserId(AppPrefs.getInstance().getDeviceId());
        }
        ZLog.logDebug("CrashReport UserId end:" + CrashReport.getUserId());

        EventBus.getInstance().register(this);

        bleDiscover = BleScanManager.getInstance();
        // Only whitelisted BLE devices whose MAC is already in deviceInfoList are enabled and
        // connected; any other advertisement is ignored.
        bleDiscover.setWhitelistListener(bleDevice -> {
            BleWifiInfo bleWifiInfo = new BleWifiInfo(bleDevice);
            BaseDeviceInfo device = deviceInfoList.get(bleWifiInfo.getMacAddress());
            if (device != null) {
                Log.i(TAG, "onFoundDevice : " + bleWifiInfo.toString());
                DeviceStore.setDeviceEnabled(device, true);
                device.setBleStatus(BaseDeviceInfo.ConnectionStatusBle.BleConnecting);
                connectBle(bleWifiInfo);
                NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceListChanged);
            }
        });
        initMqtt();
    }

    /**
     * The MQTT client proxy is created once and added as an observer so it receives every
     * NotifyChanged type; the service config and the devices hosting are rebuilt on each call, and
     * the hosting reports states back through onDeviceStateUpdate.
     */
    private void initMqtt() {
        if (mqttClient == null) {
            mqttClient = new MqttClientProxy();
            addObserver(mqttClient);
        }
        ServiceManager.getInstance().setConfig(mqttClient);

        mqttDevicesHosting = new MqttDevicesHosting(this, this::onDeviceStateUpdate);
    }

    /**
     * Asynchronous handler on the main looper, used below with the MAC string as message token to
     * debounce per-device notifications.
     */
    private Handler stateUpdateHandler = HandlerCompat.createAsync(Looper.getMainLooper());

    /**
     * The state is applied at once, but the notification is debounced: any pending callback posted
     * with this MAC string as token is removed and a new one is posted 1500 ms later. A burst of
     * updates at 0, 500 and 1000 ms therefore yields one notification at 2500 ms. When it runs, it
     * notifies only if a device with this MAC is still in the list, and it passes the listed
     * object, which may be a type-0 replacement.
     */
    private void onDeviceStateUpdate(BaseDeviceInfo device, DeviceState state) {
        int ledVersion = state.getEffectSpeed();
        if (device.getDeviceType() == 0) {
            device = DeviceUiFactory.changeDeviceType(device, state.getEffectIndex());
            synchronized (lockObject_list) {
                deviceInfoList.put(device.getMacAddress(), device);
            }
        }
        device.setLedVersion(ledVersion);
        device.setDeviceState(state);
        String macAddress = device.getMacAddress();
        stateUpdateHandler.removeCallbacksAndMessages(macAddress);
        HandlerCompat.postDelayed(stateUpdateHandler, () -> {
            for (BaseDeviceInfo info : getAllDeviceModules()) {
                if (Objects.equals(macAddress, info.getMacAddress())) {
                    Log.i(TAG, "onDeviceStateUpdate: " + macAddress);
                    NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceStateChanged);
                    LedWifiAppApiManager.notifyDeviceStatusChanged(info);
                    break;
                }
            }
        }, macAddress, 1500);
    }

    /**
     * Set only by setState: 0 after a successful load or with no account, 1 for a 401 or a saved
     * login without token, 2 for code -1 or a login network error, 3 for any other request error.
     */
    private int netWorkState = 0;

    public int getNetWorkState() {
        return this.netWorkState;
    }

    private void LoadRemoteDevicesByUserAccount() {
        // When the phone is on a device's own access point the server is not queried and the
        // remote load status is left as it was.
        if (checkApModeNoPost()) {
            return;
        }

        // A view of the values of the map held at call time; the error callback marks those
        // devices offline.
        final Collection<BaseDeviceInfo> blindDevices = deviceInfoList.values();
        setRemoteLoadDevicesStatus(RemoteLoadDevicesStatus.RemoteLoadDevicesStatus_LoadingDevices);

        // On success the network state goes to 0 before the list is merged, and LoadedSuccess is
        // set only after onLoadRemoteDevicesSuccessful returns.
        WebServiceClient.
                getMyBindDevices().
                subscribe(devices -> {
                    setState(0);
                    onLoadRemoteDevicesSuccessful(devices);
                    setRemoteLoadDevicesStatus(RemoteLoadDevicesStatus.RemoteLoadDevicesStatus_LoadedSuccess);
                }, new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException exception) {
                        setRemoteLoadDevicesStatus(RemoteLoadDevicesStatus.RemoteLoadDevicesStatus_LoadFailed);
                        for (BaseDeviceInfo device : blindDevices) {
                            device.setRemoteStatus(BaseDeviceInfo.ConnectionStatusRemote.RemoteOffLine);
                        }
                        setState(exception);
                    }
                });
    }

    //同步设备时间
    private void SendSynchronizationTime(BaseDeviceInfo deviceInfo) {
        // Calendar months are zero-based, hence the +1; the year is sent minus 2000, and the
        // weekday is converted by CommandBuilder.previousDayIndex from Calendar's DAY_OF_WEEK. The
        // command goes out through sendDataByDevice, so both the TCP client and BLE receive it.
        Calendar calendar = Calendar.getInstance();
        byte[] command = CommandBuilder.buildSceneCommand(calendar.get(Calendar.YEAR) - 2000,
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                CommandBuilder.previousDayIndex(calendar.get(Calendar.DAY_OF_WEEK)),
                false);
        sendDataByDevice(deviceInfo, command);
    }

    /**
     * Only devices already in deviceInfoList are connected; on connect the device is cached in
     * bleDeviceInfoList and its clock is synced, while state and disconnect events only notify.
     */
    private void connectBle(BleWifiInfo bleWifiInfo) {
        Log.i(TAG, " connectBle " + bleWifiInfo.toString());
        BaseDeviceInfo device = deviceInfoList.get(bleWifiInfo.getMacAddress());
        if (device == null) {
            return;
        }
        BleDeviceHelper.connect(bleWifiInfo, device, new BleDeviceHelper.BleConnectionListener() {
            @Override
            public void onStateChange(DeviceState state) {
                Log.i(TAG, "onStateChange ");
                NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceStateChanged);
                LedWifiAppApiManager.notifyDeviceStatusChanged(device);
            }

            @Override
            public void onConnect() {
                Log.i(TAG, "onConnect " + device.getConnectionStatus());
                bleDeviceInfoList.put(bleWifiInfo.getMacAddress(), device);
                SendSynchronizationTime(device);
            }

            @Override
            public void onDisconnect() {
                NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceStateChanged);
                LedWifiAppApiManager.notifyDeviceStatusChanged(device);
            }
        });
    }

    /**
     * changed is computed before the new value is stored, so the event is posted only on a real
     * change; state 1 also forces the singleton's login status to UnLogin, which notifies even
     * when the state is unchanged.
     */
    public void setState(int state) {
        boolean changed = this.netWorkState != state;
        if (state == 1) {
            ConnectionManager.getCurrent().setRemoteLoginStatus(RemoteLoginStatus.RemoteLoginStatus_UnLogin);
        }
        this.netWorkState = state;
        // posted once the new state is stored: the subscribers read it
        if (changed) {
            EventBus.getInstance().post(new NetworkStateChangedEvent());
        }
    }

    /**
     * Keeps the exception for getException and maps its code: 401 gives 1, -1 gives 2, anything
     * else gives 3.
     */
    public void setState(RequestErrorException exception) {
        this.currentException = exception;

        int state = 3;
        if (exception.getCode() == 401) {
            state = 1;
        } else if (exception.getCode() == -1) {
            state = 2;
        }

        setState(state);
    }

    public static class NetworkStateChangedEvent {
    }

    private RequestErrorException currentException;

    /**
     * Never returns null: without a stored exception a new one with code -99 and empty message is
     * returned.
     */
    public RequestErrorException getException() {
        if (currentException != null) {
            return currentException;
        }
        return new RequestErrorException(-99, "");
    }

    /**
     * Wraps a server entry's MAC, local IP and module id in a discovery module so a server-listed
     * device on the same Wi-Fi goes through the same path as one found on the LAN.
     */
    private void onFoundLocalDeviceFromRemote(SOModuleItem module) {
        welrerio.wifi.library.model.Module deviceInfo = new welrerio.wifi.library.model.Module();
        deviceInfo.setMacAddress(module.macAddress);
        deviceInfo.setIp(module.localIP);
        deviceInfo.setModuleType(module.moduleID);

        ZLog.logDebug("ConnectionManager onFoundLocalDeviceFromRemote:" + deviceInfo.getMacAddress() + "," + deviceInfo.getIp());
        onFoundModule(deviceInfo);
    }

    /**
     * Discovery callback; the discover object is not needed beyond logging, so it delegates to the
     * shared handler.
     */
    @Override
    public void onFoundModule(DeviceDiscover discover, welrerio.wifi.library.model.Module deviceInfo) {
        ZLog.logDebug("ConnectionManager onFoundModule by DeviceDiscover:" + deviceInfo.getMacAddress() + "," + deviceInfo.getIp() + "," + deviceInfo.getModuleType());
        onFoundModule(deviceInfo);
    }

    /**
     * Adds or refreshes a device from a discovery hit. An unknown MAC creates a device, whose
     * alias is already the IP, and counts as changed. A known device counts as changed only when
     * it is neither connected nor connecting and its non-null alias differs from the new IP,
     * ignoring case. The store entry is enabled in both cases.
     */
    private void onFoundModule(welrerio.wifi.library.model.Module module) {
        Boolean changed = false;
        BaseDeviceInfo device;
        synchronized (lockObject_list) {
            device = deviceInfoList.get(module.getMacAddress());
            if (device == null) {
                device = createBaseDeviceInfoByWifiModule(module);
                deviceInfoList.put(device.getMacAddress(), device);
                changed = true;
            } else {
                // A device that is connected or connecting keeps its current IP, so a repeated
                // discovery does not restart its link.
                if (device.getLocalStatus() != ConnectionStatusLocal.LocalConnected && device.getLocalStatus() != ConnectionStatusLocal.LocalConnecting) {
                    if (device.getAlias() != null && !device.getAlias().equalsIgnoreCase(module.getIp())) {
                        changed = true;
                    }
                }
            }
            DeviceStore.setDeviceEnabled(device, true);
        }

        // The alias holds the IP that ReConnection uses as host; devices where isLpb100 is true
        // are neither re-addressed nor reconnected here.
        if (changed && !device.isLpb100()) {
            device.setAlias(module.getIp());
            this.doReConnectionDelay(device.getMacAddress(), 0);
        }


        // Notifies a list change even when nothing changed.
        NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceListChanged);
    }

    /**
     * Merges the server's device list under the list lock. Missing MACs get a new device; every
     * entry has firmware, flags from routerRssi, remote online status and, when non-empty, the
     * server's name copied, and is saved to the store. A server device that is online, still
     * LocalNotFound and reports the same router SSID as _currentSSID, ignoring case, with a local
     * IP, is handed to onFoundLocalDeviceFromRemote 200 ms later on the main handler, outside this
     * lock.
     */
    private void onLoadRemoteDevicesSuccessful(List<SOModuleItem> devices) {
        synchronized (lockObject_list) {
            //更新在线状态module
            for (SOModuleItem module : devices) {
                BaseDeviceInfo device = deviceInfoList.get(module.macAddress);
                if (device == null) {
                    device = createBaseDeviceInfoBySOModuleItem(module);

                    me.deviceInfoList.put(device.getMacAddress(), device);
                }

                device.setFirmwareVer(module.firmwareVer);
                device.setFlags(module.routerRssi);

                // Zero is treated as no reading, so a stored strength is not overwritten by it.
                if (module.routerRssi != 0) {
                    AppPrefs.getInstance().saveInt(device.getMacAddress() + "SAVE_WIFI_STRENGTH", module.routerRssi);
                }

                DeviceStore.saveDeviceInfo(device, App.getInstance(), true);
                device.setRemoteStatus(module.isOnline ? BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine : BaseDeviceInfo.ConnectionStatusRemote.RemoteOffLine);

                if (!TextUtils.isEmpty(module.deviceName)) {
                    device.setDeviceNameValue(module.deviceName);
                }

                ZLog.logDebug(device.getMacAddress() + "     " + (device.getRemoteStatus() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine ? "" : ""));

                //如果没查询到本地连接信息,且设备与当前网络在同一wifi,通过远程信息中的本地IP连接
                if (module.isOnline && device.getLocalStatus() == ConnectionStatusLocal.LocalNotFound) {
                    if (module.routerSSID != null && module.routerSSID.equalsIgnoreCase(_currentSSID) && module.localIP != null) {
                        App.getMainHandler().postDelayed(() -> {
                            onFoundLocalDeviceFromRemote(module);
                        }, 200);
                    }
                }
            }

            // The MQTT hosting gets exactly the MACs the server returned; with no scheduler the
            // collect and subscribe run on this thread while the lock is held.
            if (mqttDevicesHosting != null) {
                io.reactivex.Observable.fromIterable(devices)
                        .map(it -> it.macAddress)
                        .toList()
                        .subscribe(mqttDevicesHosting::setTargetMacs);
            }
        }
        // Widgets are refreshed from a copy of the whole list, not only the server's entries,
        // before observers are told the list changed.
        refreshWidgetDevices(new ArrayList<>(deviceInfoList.values()));
        ZLog.logDebug("onLoadRemoteDevicesSuccessful.....");
        NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceListChanged);

        //延迟获取远程设备状态
        App.getMainHandler().postDelayed(() -> {
            // The remote state poll runs one second later, after local connection attempts have
            // had time to answer.
            loadRemoteDeviceStateInfo();
        }, 1000);
    }

    /**
     * Candidates are remote-online devices without a local link, collected under the lock;
     * requests are sent outside it.
     */
    private void loadRemoteDeviceStateInfo() {
        ArrayList<BaseDeviceInfo> loadStateDevices = new ArrayList<>();
        synchronized (lockObject_list) {
            //远程在线且未本地连接的设备
            for (BaseDeviceInfo module : me.deviceInfoList.values()) {
                if (module.getRemoteStatus() != BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine
                        || module.getLocalStatus() == ConnectionStatusLocal.LocalConnected) continue;

                loadStateDevices.add(module);
            }

        }
        // A state that came from a local request outranks a remote one, so such devices are
        // skipped here, and the reply handler checks again because a local answer can arrive while
        // the request is in flight.
        for (BaseDeviceInfo a : loadStateDevices) {
            if (a.getDeviceState() != null
                    && a.getDeviceState().isFromLocalRequest()) {
                continue;
            }

            String macAddress = a.getMacAddress();
            byte[] command = CommandBuilder.buildStartCommand(a.getModuleType().isNewProtocol());
            WebServiceClient
                    .sendRequestCommand(macAddress, command, 14)
                    .subscribe(result -> {
                        // The server returns the device reply as a hex string; it is decoded and
                        // parsed, and a null parse result is ignored.
                        byte[] data = HexUtils.hexToBytes(result);
                        DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(data, true);

                        if (state != null
                                && (a.getDeviceState() == null
                                || !a.getDeviceState().isFromLocalRequest())) {
                            ZLog.logDebug("loadSendCommandAnsyByMacAddress OK:" + macAddress);
                            a.setDeviceState(state);
                            me.NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceStateChanged);
                            LedWifiAppApiManager.notifyDeviceStatusChanged(a);
                        }
                    }, new RequestErrorCallback() {
                        @Override
                        public void onError(RequestErrorException exception) {
                            // On failure a device with no state gets an InitEmpty state, so it
                            // leaves the null state; a device that already has one keeps it.
                            if (a.getDeviceState() == null) {
                                a.setDeviceState(new DeviceState(DeviceState.StateDataFromType.InitEmpty));
                                me.NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceStateChanged);
                                LedWifiAppApiManager.notifyDeviceStatusChanged(a);
                            }
                        }
                    });
        }
    }

    @Override
    public void onProgressChanged(DeviceDiscover discover, int progress) {

    }

    /**
     * Only the current discovery is cleared, so a finish reported by an older discover cannot drop
     * a newer one; the loading status is set to Finished in either case.
     */
    @Override
    public void onScanFinished(DeviceDiscover discover, HashMap<String, welrerio.wifi.library.model.Module> deviceInfos) {
        discover.setListener(null);
        discover.abort2();
        if (_dicserver == discover) {
            _dicserver = null;
        }
        me.setLocalLoadingStatus(LocalLoadingStatus.LocalLoadingStatus_Finished);
    }

    /**
     * Does nothing once release has cleared the scanner. Each stored device is taken from the BLE
     * cache keyed by its device-name field, or built as BleOffline with an empty alias, and put
     * into deviceInfoList under that same key, replacing any entry there. Observers are notified
     * before both scans start with the stored device ids as whitelist.
     */
    private void startDiscoverBleDevices() {
        if (bleDiscover != null) {
            Log.i(TAG, "start discover ble");
            for (DeviceInfo dbDevice : DeviceStore.getAllDeviceInfos()) {
                BaseDeviceInfo device = bleDeviceInfoList.get(dbDevice.getDeviceName());
                if (device == null) {
                    Log.i(TAG, "startDiscoverBleDevices");
                    device = DeviceUiFactory.createDevice(dbDevice.getDeviceType(), dbDevice);
                    device.setLedVersion(dbDevice.getLedVersion());
                    device.setBleStatus(BaseDeviceInfo.ConnectionStatusBle.BleOffline);
                    device.setAlias("");
                    device.setFirmwareVer(dbDevice.getFirmwareVersion());
                    device.setDeviceNameValue(dbDevice.getMacAddress());
                }
                deviceInfoList.put(dbDevice.getDeviceName(), device);
            }
            NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceListChanged);
            bleDiscover.startWhitelistScan(8, DeviceStore.getAllDeviceIds());
            bleDiscover.startListScan(8);
        }
    }

    private void startDiscoverLocalDevices() {
        CurrentWifiReader wifiReader = new CurrentWifiReader(App.getInstance());
        this.saveRecentlySSID(wifiReader);
        // Discovery runs only with a connected Wi-Fi; it scans from the phone's own IP address.
        if (wifiReader.isConnected()) {
            _dicserver = new DeviceDiscover(wifiReader.getIpAddress());
            _dicserver.setListener(this);
            try {
                _dicserver.startDeepScan();
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
            // The Discovering status is cleared again by onScanFinished or stopDiscover.
            me.setLocalLoadingStatus(LocalLoadingStatus.LocalLoadingStatus_Discoverying);
        }
    }

    /**
     * Resets the session: pending reconnects are cancelled, discovery is aborted, clients are
     * closed and the device and client maps are replaced with empty ones, then the connectivity
     * receiver is unregistered. bleDeviceInfoList is kept.
     */
    public synchronized void Close() {
        Log.i(TAG, "Close");
        synchronized (ConnectionManager.class) {
            // Cancels each pending reconnect before the list is replaced, so no stale runnable
            // calls ReConnection on the emptied maps.
            for (Runnable runnable : this._runnableDoReConnectionList.values()) {
                this._handlerDoReConnection.removeCallbacks(runnable);
            }
            this._runnableDoReConnectionList = new HashMap<>();
        }
        if (_dicserver != null) {
            _dicserver.setListener(null);
            _dicserver.abort2();
            _dicserver = null;
        }

        synchronized (lockObject_list) {
            if (moduleTCLClients == null) {
                return;
            }
            // The listener is removed before disconnecting so onDisconnected does not fire and
            // schedule an immediate reconnect for each closed client.
            for (LedControllerClient client : moduleTCLClients.values()) {
                client.setListener(null);
                client.disconnect();
            }
            moduleTCLClients = new LinkedHashMap<>();
            deviceInfoList = new HashMap<>();
        }


        // Unregistering fails with an exception when the receiver is not registered, hence the
        // try.
        if (_wifiChangeBroadcastReceiver != null) {
            try {
                App.getInstance().unregisterReceiver(_wifiChangeBroadcastReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            _wifiChangeBroadcastReceiver = null;
        }
    }

    /**
     * java.util.Observable notifies only after setChanged, and clears the flag again; observers
     * run synchronously on the calling thread.
     */
    public void NotifyChanged(NotifyChangedType type) {
        setChanged();
        notifyObservers(type);
    }


    /**
     * Rebuilds the TCP link for a MAC that is still in deviceInfoList, and does nothing otherwise.
     * Any old client is disconnected, a new one is created for the alias as host, given the shared
     * listener and connected, and the device is marked LocalConnecting before observers are told.
     * The log shows the retry counter kept in the module-version field.
     */
    public void ReConnection(String macaddress) {
        synchronized (lockObject_list) {
            BaseDeviceInfo device = deviceInfoList.get(macaddress);

            if (device != null) {
                LedControllerClient client = moduleTCLClients.get(device.getMacAddress());
                if (client != null) {
                    client.disconnect();
                }

                client = DeviceFactory.create(device.getAlias(), device);
                client.setListener(_lEDControllerClientListener);
                client.connect();
                device.setLocalStatus(ConnectionStatusLocal.LocalConnecting);
                moduleTCLClients.put(device.getMacAddress(), client);
                ZLog.logDebug("连接LEDControllerClient ip:" + device.getAlias() + "   mac:" + device.getMacAddress() + ",tryCount:" + device.getModuleVersion());

                NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceStateChanged);
                LedWifiAppApiManager.notifyDeviceStatusChanged(device);
            }
        }
    }

    /**
     * Sets the stopped flag on every current TCP client to the music-mode value.
     */
    public void changeMusicMode(boolean isMusicMode) {
        synchronized (lockObject_list) {
            if (moduleTCLClients == null) {
                return;
            }
            for (LedControllerClient client : moduleTCLClients.values()) {
                client.stopped = isMusicMode;
            }
        }
    }

    /**
     * getSsid must not return null here, since startsWith is called on it.
     */
    public void saveRecentlySSID(CurrentWifiReader wifiReader) {
        final String ssid = wifiReader.getSsid();
        // SSIDs starting with LEDnet are not stored, so the saved recent SSID and IP keep the
        // previous network's values.
        if (!ssid.startsWith("LEDnet")) {
            AppPrefs.getInstance().saveRecentlySsid(ssid);
            AppPrefs.getInstance().saveRecentlyIp(wifiReader.getIpAddress() + "");
        }
    }

    /**
     * Same teardown as in Close, but under the list lock and followed by a Finished status
     * notification.
     */
    public void stopDiscover() {
        synchronized (lockObject_list) {

            if (_dicserver != null) {
                _dicserver.setListener(null);
                _dicserver.abort2();
                _dicserver = null;
            }
            me.setLocalLoadingStatus(LocalLoadingStatus.LocalLoadingStatus_Finished);
        }
    }

    /**
     * 获取所有设备
     */
    public ArrayList<BaseDeviceInfo> getAllDeviceModules() {
        // Returns a copy, so callers can iterate while the map changes; it is read without the
        // list lock.
        return new ArrayList<>(deviceInfoList.values());
    }

    /**
     * Only devices whose isSelected is true.
     */
    public ArrayList<BaseDeviceInfo> getAllAvailableDevice() {
        ArrayList<BaseDeviceInfo> devices = new ArrayList<>();
        for (BaseDeviceInfo device : deviceInfoList.values()) {
            if (device.isSelected()) {
                devices.add(device);
            }
        }

        return devices;
    }

    /**
     * Null when no TCP client was created for the device's MAC.
     */
    public LedControllerClient getClient(BaseDeviceInfo device) {
        return moduleTCLClients.get(device.getMacAddress());
    }

    public BaseDeviceInfo findDeviceInfoByMacAddress(String macAddress) {
        return deviceInfoList.get(macAddress);
    }

    /**
     * 无论设备是否在线都发送。
     */
    public void sendDataByDevice(BaseDeviceInfo device, byte[] command) {
        // Both paths are tried for every call: the TCP client when one exists, and the BLE helper
        // by MAC in any case.
        synchronized (lockObject_list) {
            LedControllerClient client = moduleTCLClients.get(device.getMacAddress());
            if (client != null) {
                client.sendData(command);
            }
            BleDeviceHelper.sendBytes(device.getMacAddress(), command);
        }
    }

    /**
     * Same as sendDataByDevice, addressed by MAC string.
     */
    public void sendDataByMacAddress(String macaddress, byte[] command) {
        synchronized (lockObject_list) {
            LedControllerClient client = moduleTCLClients.get(macaddress);
            if (client != null) {
                client.sendData(command);
            }

            BleDeviceHelper.sendBytes(macaddress, command);
        }
    }

    // 开启设备扫描
    public void startLoadDevices(String ssid) {
        // Starts a new session for the given SSID. Close runs first, re-entering this monitor, so
        // old clients, reconnects, discovery and receiver are gone before new ones are set up.
        synchronized (this) {
            Log.i(TAG, "startLoadDevices.");

            this.Close();
            _currentSSID = ssid;
            _hasNetWorkChanged = false;
            // A new receiver is registered for every session; Close unregisters the previous one.
            _wifiChangeBroadcastReceiver = new WifiChangeBroadcastReceiver();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(WifiChangeBroadcastReceiver.NETWORK_CONNECTION_ACTION);
            try {
                App.getInstance().registerReceiver(_wifiChangeBroadcastReceiver, mIntentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String authorization = AppPrefs.getInstance().getAuthToken();
            LoginResponse response = AppPrefs.getInstance().getLoginResponse();

            // With a saved token and login response the login counts as successful and devices are
            // loaded; a response without token sets state 1 (UnLogin); otherwise a saved account
            // is logged in when enabled, else state 0. Local discovery and the BLE scan below
            // start on every path.
            if (!TextUtils.isEmpty(authorization) && response != null) {
                ConnectionManager.this.setRemoteLoginStatus(RemoteLoginStatus.RemoteLoginStatus_LoginSuccess);
                LoadRemoteDevicesByUserAccount();
            } else if (response != null && TextUtils.isEmpty(authorization)) {
                ConnectionManager.this.setState(1);
            } else if (AppPrefs.enabled && AppPrefs.getInstance().isAccountLoggedIn()) {
                loginForHasBindedUserAccount();
            } else {
                ConnectionManager.this.setState(0);
            }

            startDiscoverLocalDevices();
            startDiscoverBleDevices();

            ZLog.logDebug("ConnectionManager startLoadDevices End");
        }
    }

    /**
     * 更新设备状态.
     */
    @SuppressLint("CheckResult")
    public void refreshDevicesState(List<String> macList) {
        // Queries state for all devices, or only those whose MAC is in macList; a null macList
        // means all.
        Log.i(TAG, "refreshDevicesState: ");
        io.reactivex.Observable.fromIterable(getAllDeviceModules())
                .filter(it -> macList == null || macList.contains(it.getMacAddress()))
                .flatMap(
                        it -> {
                            // Each device is queried in its own observable on an io thread, so
                            // flatMap runs the queries concurrently. A locally connected device is
                            // asked over the TCP link; a remote-online one through the web
                            // service, using the MQTT-backed call when MQTT control is active,
                            // waiting for the reply with blockingFirst.
                            return io.reactivex.Observable.<Pair<BaseDeviceInfo, DeviceState>>create(emitter -> {
                                Result2<byte[]> result = new Result2<>();
                                if (it.getLocalStatus() == BaseDeviceInfo.ConnectionStatusLocal.LocalConnected) {
                                    result = DeviceQueries.sendBytesExpectLength(it, CommandBuilder.buildSyncCommand(), 14);
                                } else if (it.getRemoteStatus() == BaseDeviceInfo.ConnectionStatusRemote.RemoteOnLine) {
                                    String response = (String) (isMqttControlEnable()
                                            ? WebServiceClient.sendRequestCommandObservable(it.getMacAddress(), CommandBuilder.buildSyncCommand(), 14)
                                            : WebServiceClient.sendRequestCommand(it.getMacAddress(), CommandBuilder.buildSyncCommand(), 14))
                                            .blockingFirst();
                                    result.setError(0, "");
                                    result.setData(HexUtils.hexToBytes(response));
                                }
                                Throwable throwable = null;
                                // A non-zero result code or an unparsable reply ends this inner
                                // observable with an error; with flatMap's default error handling
                                // that error ends the whole stream and is only printed.
                                if (result.getCode() != 0) {
                                    throwable = new RuntimeException("Request query state failed!!");
                                } else {
                                    DeviceState state = CommandBuilder.ResponseParser.parseAnyDeviceState(result.getData(), false);
                                    if (state != null) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onNext(new Pair<>(it, state));
                                            emitter.onComplete();
                                        }
                                        return;
                                    } else {
                                        throwable = new RuntimeException("Parsing state failed!!");
                                    }
                                }
                                emitter.onError(throwable);
                            }).subscribeOn(Schedulers.io())
                                    .defaultIfEmpty(new Pair<>(null, null));
                        }
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    // Pairs of nulls come from inner observables that completed empty; they are
                    // ignored. Real states go through onDeviceStateUpdate on the main thread,
                    // which debounces the notifications.
                    BaseDeviceInfo device = (BaseDeviceInfo) it.first;
                    DeviceState deviceState = (DeviceState) it.second;
                    if (device != null && deviceState != null) {
                        onDeviceStateUpdate(device, deviceState);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Only asks an existing MQTT client to reconnect; before initMqtt or after destroyMqtt it does
     * nothing.
     */
    public void checkMqttLoginInfoIsExpired() {
        if (mqttClient != null) {
            mqttClient.autoConnect();
        }
    }

    public MqttClientProxy getMqttClient() {
        return mqttClient;
    }

    /**
     * True only when a MqttControl service is registered and active.
     */
    public boolean isMqttControlEnable() {
        ManagedService service = ServiceManager.getInstance().getService(MqttControl.class);
        return service != null && service.isActive();
    }

    /**
     * The client is removed from the observers before it is destroyed, so NotifyChanged no longer
     * reaches it; nulling it lets a later initMqtt build a new one.
     */
    public void destroyMqtt() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        serviceManager.destroyAll();
        if (mqttDevicesHosting != null) {
            mqttDevicesHosting.release();
        }

        if (mqttClient != null) {
            deleteObserver(mqttClient);
            mqttClient.destroy();
            mqttClient = null;
        }
    }

    public String getCurrentSSID() {
        return this._currentSSID;
    }


    /**
     * Builds a device from a server entry, using the stored record when there is one; the type
     * always comes from the server.
     */
    public BaseDeviceInfo createBaseDeviceInfoBySOModuleItem(SOModuleItem module) {
        String macAddress = module.macAddress;
        DeviceInfo dbDevice = DeviceStore.getDeviceInfo(macAddress, App.getInstance());
        int deviceType = module.deviceType;
        BaseDeviceInfo device = DeviceUiFactory.createDevice(deviceType, dbDevice);
        device.setMacAddressValue(macAddress);
        if (dbDevice != null) {
            device.setDeviceNameValue(dbDevice.getMacAddress());
            // Marks the stored record as selected on the object only; nothing here saves it.
            dbDevice.setSelected(true);
        }
        device.setLedVersion(module.ledVersionNum);
        device.setModuleTypeByName(module.moduleID);

        // A server entry carries no usable host yet; the alias gets the IP once the device is
        // found on the LAN.
        device.setAlias("");
        return device;
    }

    /**
     * A stored record supplies type, name, LED version and firmware. Without one the device is
     * built with type 0, which onState and onDeviceStateUpdate later replace with the type
     * reported in the first state.
     */
    public BaseDeviceInfo createBaseDeviceInfoByWifiModule(welrerio.wifi.library.model.Module module) {
        String ip = module.getIp();
        String mac = module.getMacAddress();
        DeviceInfo dbDevice = DeviceStore.getDeviceInfo(mac, App.getInstance());
        BaseDeviceInfo device;
        if (dbDevice != null) {
            device = DeviceUiFactory.createDevice(dbDevice.getDeviceType(), dbDevice);
            device.setDeviceNameValue(dbDevice.getMacAddress());
            device.setLedVersion(dbDevice.getLedVersion());
            device.setFirmwareVer(dbDevice.getFirmwareVersion());
        } else {
            device = DeviceUiFactory.createDevice(0, null);
            device.setLedVersion(0);
        }
        // The discovered IP becomes the alias, which ReConnection uses as host.
        device.setAlias(ip);
        device.setMacAddressValue(mac);
        device.setModuleTypeByName(module.getModuleType());
        return device;
    }

    /**
     * 监听网络变化
     */
    public class WifiChangeBroadcastReceiver extends BroadcastReceiver {

        /**
         * Inner class, so it reads and writes the enclosing manager's SSID and change flag
         * directly.
         */
        private static final String NETWORK_CONNECTION_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;//android.net.conn.CONNECTIVITY_CHANGE

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals(NETWORK_CONNECTION_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return;
                }

                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                // With no session SSID, only a connected network with a non-empty SSID counts as a
                // change and triggers an AP-mode check.
                if (_currentSSID.isEmpty()) {
                    //wifi重连的情况
                    if (networkInfo != null && networkInfo.isConnected()) {
                        CurrentWifiReader wifiReader = new CurrentWifiReader(App.getInstance());
                        String curSSID2 = wifiReader.getSsid();

                        saveRecentlySSID(wifiReader);
                        if (curSSID2 == null || curSSID2.isEmpty()) return;

                        //wifi网络名字改变
                        ZLog.logDebug("" + curSSID2 + "");
                        _hasNetWorkChanged = true;
                        checkApMode();
                    }
                } else {
                    // With a session SSID, losing the active network marks a change without an
                    // AP-mode check.
                    if (networkInfo == null) {
                        ZLog.logDebug("");
                        _hasNetWorkChanged = true;
                        return;
                    }
                    CurrentWifiReader wifiReader = new CurrentWifiReader(App.getInstance());
                    String curSSID2 = wifiReader.getSsid();
                    saveRecentlySSID(wifiReader);

                    // An empty SSID marks a change; a different SSID, ignoring case, marks a
                    // change and re-checks AP mode; the same SSID leaves everything as it was.
                    if (curSSID2.isEmpty()) {
                        ZLog.logDebug("");
                        _hasNetWorkChanged = true;
                    } else {
                        if (!curSSID2.equalsIgnoreCase(_currentSSID)) {
                            ZLog.logDebug("" + curSSID2 + "" + _currentSSID + "");
                            _hasNetWorkChanged = true;
                            checkApMode();
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps at most one pending reconnect per MAC: an earlier runnable is cancelled before the new
     * one is posted. A delay of 0 still runs later from the handler queue, not inline, and
     * ReConnection checks the device list again when it runs.
     */
    public void doReConnectionDelay(String macaddress, long delay) {
        synchronized (this) {
            Runnable r = _runnableDoReConnectionList.get(macaddress);
            if (r != null) {
                this._handlerDoReConnection.removeCallbacks(r);
                this._runnableDoReConnectionList.remove(macaddress);
            }
            r = new Runnable() {
                @Override
                public void run() {
                    ReConnection(macaddress);
                }
            };
            this._handlerDoReConnection.postDelayed(r, delay);
            this._runnableDoReConnectionList.put(macaddress, r);
        }
    }

    /**
     * Removes the entry by MAC without taking the list lock.
     */
    public void deleteDevice(BaseDeviceInfo deviceInfo) {
        this.deviceInfoList.remove(deviceInfo.getMacAddress());
    }

    /**
     * Also drops the BLE cache entry, so the next BLE discovery builds a new device object for it.
     */
    public void deleteBleDevice(BaseDeviceInfo deviceInfo) {
        this.deviceInfoList.remove(deviceInfo.getMacAddress());
        this.bleDeviceInfoList.remove(deviceInfo.getMacAddress());
    }

    /**
     * Drops devices never found locally, iterating a copy so removal does not disturb the loop,
     * then reloads from the server. The login choice matches startLoadDevices, except that a valid
     * token does not set LoginSuccess here.
     */
    public void reLoadRemoteDeciceList() {
        synchronized (lockObject_list) {
            //删除不存在的设备
            ArrayList<BaseDeviceInfo> tempList = new ArrayList<>(me.deviceInfoList.values());
            for (BaseDeviceInfo model : tempList) {
                if (model.getLocalStatus() == ConnectionStatusLocal.LocalNotFound) {
                    me.deviceInfoList.remove(model.getMacAddress());
                }
            }
        }

        NotifyChanged(NotifyChangedType.NotifyChangedType_DeviceListChanged);
        String authorization = AppPrefs.getInstance().getAuthToken();
        LoginResponse response = AppPrefs.getInstance().getLoginResponse();

        if (!TextUtils.isEmpty(authorization) && response != null) {
            LoadRemoteDevicesByUserAccount();
        } else if (response != null && TextUtils.isEmpty(authorization)) {
            ConnectionManager.this.setState(1);
        } else if (AppPrefs.enabled && AppPrefs.getInstance().isAccountLoggedIn()) {
            loginForHasBindedUserAccount();
        } else {
            ConnectionManager.this.setState(0);
        }
    }

    public String getUserUniId() {
        return userUniId;
    }

    /**
     * Keeps the crash reporter's user id in step with the stored id.
     */
    public void setUserUniId(String userUniId) {
        CrashReport.setUserId(userUniId);
        this.userUniId = userUniId;
    }

    /**
     * Stops both scans and drops the scanner, after which startDiscoverBleDevices does nothing.
     */
    public void release() {
        synchronized (ConnectionManager.class) {
            if (bleDiscover != null) {
                bleDiscover.stopWhitelistScan();
                bleDiscover.stopListScan();
                bleDiscover = null;
            }
        }
    }

    /**
     * Logs in with the saved account and password, empty when not saved, showing Logining
     * meanwhile.
     */
    private void loginForHasBindedUserAccount() {
        Log.e("Connection", "");
        final String account = AppPrefs.getInstance().getString("AccountUserID", "");
        final String pwd = AppPrefs.getInstance().getString("AccountUserPwd", "");
        ConnectionManager.this.setRemoteLoginStatus(RemoteLoginStatus.RemoteLoginStatus_Logining);
        App.getInstance().login(account, pwd,
                new App.LoginCallback() {
                    @Override
                    public void onError(RequestErrorException exception) {
                        // Code 10033 only sets PasswordError; any other failure also sets network
                        // state 2 before NetworkError. Success loads the bound devices.
                        if (exception.getCode() == 10033) {
                            ConnectionManager.this.setRemoteLoginStatus(RemoteLoginStatus.RemoteLoginStatus_LoginPasswordError);
                        } else {
                            ConnectionManager.this.setState(2);
                            ConnectionManager.this.setRemoteLoginStatus(RemoteLoginStatus.RemoteLoginStatus_LoginNetworkError);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        ConnectionManager.this.setRemoteLoginStatus(RemoteLoginStatus.RemoteLoginStatus_LoginSuccess);
                        LoadRemoteDevicesByUserAccount();
                    }
                });
    }

    /**
     * Called by the event bus after init registered this manager; a null scene is ignored.
     */
    @Subscribe
    public void onSceneChange(SceneChangedEvent event) {
        SceneItem sceneItem = event.sceneItem;
        if (sceneItem == null) {
            return;
        }
        refreshWidgetScenes(sceneItem);
    }


    /**
     * Single-device form of the list version.
     */
    @SuppressLint("CheckResult")
    // 更新widget单个设备
    public void refreshWidgetDevices(BaseDeviceInfo deviceInfo) {
        ArrayList<BaseDeviceInfo> deviceInfos = new ArrayList<>();
        deviceInfos.add(deviceInfo);
        refreshWidgetDevices(deviceInfos);
    }

    /**
     * The work runs on an io thread, and the emitter never emits. Each device's widget configs are
     * looked up by MAC and saved; online stays false unless the device has a state, in which case
     * name, on/off and online status are copied too. Each affected widget id is collected once and
     * its view data refreshed on the main handler.
     */
    @SuppressLint("CheckResult")
    // 更新widget多个设备
    public void refreshWidgetDevices(List<BaseDeviceInfo> deviceInfo) {
        if (deviceInfo == null || deviceInfo.size() <= 0) {
            return;
        }

        final ArrayList<BaseDeviceInfo> devices = new ArrayList<>(deviceInfo);
        io.reactivex.Observable.create(emitter -> {
            ArrayList<Integer> widgetIds = new ArrayList<>();
            WidgetConfigurationDao dao = WidgetConfigurationDao.getInstance();
            for (BaseDeviceInfo device : devices) {
                List<WidgetInfo> widgetInfos = dao.findByChildId(device.getMacAddress());
                for (WidgetInfo info : widgetInfos) {
                    boolean online = false;
                    if (device.getDeviceState() != null) {
                        info.setChildName(device.getName());
                        info.setIsOpen(device.isStateOn());
                        online = device.isOnline();
                    }

                    info.setIsOnline(online);
                    dao.save(info);
                    if (!widgetIds.contains(info.getWidgetId())) {
                        widgetIds.add(info.getWidgetId());
                    }
                }
            }

            App.getMainHandler().post(() -> {
                for (Integer appWidgetId : widgetIds) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(App.getInstance());
                    // Tells the collection view inside each widget to reload its items.
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gv);
                }
            });

        }).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    /**
     * Single-group form of the list version.
     */
    @SuppressLint("CheckResult")
    // 更新widget单个群组
    public void refreshWidgetGroup(DeviceGroup deviceGroup) {
        ArrayList<DeviceGroup> deviceGroups = new ArrayList<>();
        deviceGroups.add(deviceGroup);
        refreshWidgetGroup(deviceGroups);
    }

    /**
     * Widget configs for groups are found by the group's unique id and get the group name and open
     * flag; online status is not touched here.
     */
    @SuppressLint("CheckResult")
    // 更新widget多个群组
    public void refreshWidgetGroup(List<DeviceGroup> deviceGroups) {
        if (deviceGroups == null || deviceGroups.size() <= 0) {
            return;
        }

        final ArrayList<DeviceGroup> devices = new ArrayList<>(deviceGroups);
        io.reactivex.Observable.create(emitter -> {
            ArrayList<Integer> widgetIds = new ArrayList<>();
            WidgetConfigurationDao dao = WidgetConfigurationDao.getInstance();
            for (DeviceGroup device : devices) {
                List<WidgetInfo> widgetInfos = dao.findByChildId(device.getUniId());
                for (WidgetInfo info : widgetInfos) {
                    boolean online = device.hasAvailableDevice();
                    info.setIsOpen(!online);
                    info.setChildName(device.getName());
                    dao.save(info);
                    if (!widgetIds.contains(info.getWidgetId())) {
                        widgetIds.add(info.getWidgetId());
                    }
                }
            }
            App.getMainHandler().post(() -> {
                for (Integer appWidgetId : widgetIds) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(App.getInstance());
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gv);
                }
            });

        }).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    /**
     * Single-scene form of the list version.
     */
    @SuppressLint("CheckResult")
    // 更新widget单个情景
    public void refreshWidgetScenes(SceneItem sceneItem) {
        ArrayList<SceneItem> sceneItems = new ArrayList<>();
        sceneItems.add(sceneItem);
        refreshWidgetScenes(sceneItems);
    }


    /**
     * Widget configs for scenes are found by the scene's unique id; they get the scene name, and
     * the scene file's MD5 is kept in valueKeep.
     */
    @SuppressLint("CheckResult")
    // 更新widget多个情景
    public void refreshWidgetScenes(List<SceneItem> sceneItem) {
        if (sceneItem == null || sceneItem.size() <= 0) {
            return;
        }

        final ArrayList<SceneItem> items = new ArrayList<>(sceneItem);
        io.reactivex.Observable.create(emitter -> {
            ArrayList<Integer> widgetIds = new ArrayList<>();
            WidgetConfigurationDao dao = WidgetConfigurationDao.getInstance();
            for (SceneItem item : items) {
                List<WidgetInfo> widgetInfos = dao.findByChildId(item.getSceneUniId());
                for (WidgetInfo info : widgetInfos) {
                    info.setChildName(item.getSceneName());
                    info.setValueKeep(item.getFileMd5());
                    dao.save(info);
                    if (!widgetIds.contains(info.getWidgetId())) {
                        widgetIds.add(info.getWidgetId());
                    }
                }
            }


            App.getMainHandler().post(() -> {
                for (Integer appWidgetId : widgetIds) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(App.getInstance());
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.gv);
                }

            });

        }).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Argument passed to observers: DeviceListChanged for added, removed or replaced devices,
     * DeviceStateChanged for status or state changes, IsLoadingChanged from the three loading
     * setters, RemoteLoginStatusChanged only from setRemoteLoginStatus.
     */
    public enum NotifyChangedType {
        NotifyChangedType_DeviceStateChanged,
        NotifyChangedType_DeviceListChanged,
        NotifyChangedType_IsLoadingChanged,
        NotifyChangedType_RemoteLoginStatusChanged
    }
}
