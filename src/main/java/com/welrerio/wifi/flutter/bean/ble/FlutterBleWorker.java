/*
 * Connects a Flutter-facing API to a DisBoard that hosts control and provisioning handlers for two
 * device kinds: "BLE" devices reached over a GATT connection and "BROADCAST_BLUE" devices reached
 * by broadcast writes. initWorker creates the board, and startWork, pauseWork and destroyWorker
 * move a state that is mirrored into disBoardStateLiveData. syncData rebuilds the per-type mac
 * lists and creates or updates the control and provisioning handlers that use them. Writes and
 * requests go through only in the Start state, and BLE requests are run one at a time from a queue
 * with an 18-second reply timeout. Device state reports reach updateDevice only while the state is
 * Start.
 */
package com.welrerio.wifi.flutter.bean.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;
import com.welrerio.hagallbjarkan.core.DisBoard;
import com.welrerio.hagallbjarkan.core.LRUCache;
import com.welrerio.hagallbjarkan.device.BaseDevice;
import com.welrerio.hagallbjarkan.device.NonConnectHBDevice;
import com.welrerio.hagallbjarkan.device.ZGHBDevice;
import com.welrerio.hagallbjarkan.gatt.ConnectCallback;
import com.welrerio.hagallbjarkan.gatt.HBConnection;
import com.welrerio.hagallbjarkan.gatt.impl.HBConnectionImpl;
import com.welrerio.hagallbjarkan.handler.BaseHandler;
import com.welrerio.hagallbjarkan.handler.ProvisionHandler;
import com.welrerio.hagallbjarkan.handler.Subscriber;
import com.welrerio.hagallbjarkan.handler.TimeCapsuleUtils;
import com.welrerio.hagallbjarkan.handler.nonconnect.ZGNonConnectHBHandler;
import com.welrerio.hagallbjarkan.handler.nonconnect.ZGNonConnectHBProvisionHandler;
import com.welrerio.hagallbjarkan.handler.zghb.OTACallback;
import com.welrerio.hagallbjarkan.handler.zghb.Result;
import com.welrerio.hagallbjarkan.handler.zghb.Service;
import com.welrerio.hagallbjarkan.handler.zghb.ZGHBDeviceHandler;
import com.welrerio.hagallbjarkan.handler.zghb.ZGHBDeviceProvisionHandler;
import com.welrerio.hagallbjarkan.handler.zghb.ZGHBReceiveCallback;
import com.welrerio.hagallbjarkan.utils.SequenceUtils;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.flutter.plugin.ble_app.generate.BleAppConfigMessages;

import json.GsonHelper;
import util.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

public class FlutterBleWorker {
    private final static String TAG = FlutterBleWorker.class.getSimpleName();
    /**
     * Compared with StopHandlerParams.getWithAction in stopControlHandle; when they match, the
     * whole board is paused as well as the control handlers.
     */
    private final static String STOP_DIS_BOARD = "stopDisBoard";

    /**
     * Start is the only state in which onDeviceUpdate publishes and write reports success;
     * startOTA throws in Destroy.
     */
    public enum DisBoardState {Idle, Start, Pause, Destroy}

    /**
     * The BLE path reads cmdId and data, and the broadcast path reads networkId, meshAddress,
     * opcode and data. cmdId and opcode are cast to byte before sending, so a value of 0x1FF goes
     * out as 0xFF.
     */
    public static class Command {
        public int cmdId;

        public int networkId;

        public int meshAddress;

        public int opcode;

        public byte[] data;

        public byte resultId;
    }

    private DisBoard disBoard;

    private Context context;

    // state
    private DisBoardState disBoardState = DisBoardState.Idle;

    /**
     * Command ids treated as unsolicited state reports: the control handler turns them into device
     * updates, and RequestSubscriber skips them so they never complete a pending request.
     */
    private List<Integer> stateUploadCmdIds = Arrays.asList(0x0c, 0x16);

    /**
     * This same list instance is passed to handler constructors and is cleared and refilled in
     * place by syncData rather than replaced.
     */
    private final List<String> hbDeviceMacs = new ArrayList<>();

    private final List<String> nonConnectDeviceMacs = new ArrayList<>();

    /**
     * The broadcast network id from the latest syncData; a change of this value makes syncData
     * rebuild the broadcast control handler.
     */
    private Long broadcastBluetoothNetwork;

    /**
     * Remembers whether the control handlers were started, so resumeWork can restart them after a
     * pause.
     */
    private boolean isStartControlHandler = false;

    /**
     * BLE requests waiting for the one in flight; each is taken from the head in the doFinally of
     * the previous request.
     */
    private LinkedList<RequestInfo> requestInfos = new LinkedList<>();

    /**
     * The BLE request in flight, or null when none is; a non-null value makes new requests with a
     * different Command object wait in requestInfos.
     */
    private RequestInfo currentQueueRequestInfo;

    /**
     * Holds a BLE request's arguments so that request can be called again with them when it
     * reaches the head of the queue.
     */
    private static class RequestInfo {
        String entityType;
        String mac;
        Command command;
        boolean waitGattResponse;
        Observer<byte[]> callback;
    }

    /**
     * 通知设备状态更新
     **/
    public final MutableLiveData<BaseDevice> updateDevice = new MediatorLiveData<>();

    /**
     * Starts as Idle from the constructor and is updated only through moveToState, so observers
     * see every state change.
     */
    public final MutableLiveData<DisBoardState> disBoardStateLiveData = new MediatorLiveData<>();

    /**
     * LiveData.setValue must run on the main thread, so the worker has to be constructed there.
     */
    public FlutterBleWorker() {
        disBoardStateLiveData.setValue(disBoardState);
    }

    /**
     * The context is replaced on every call, but the DisBoard is created only the first time or
     * after destroyWorker has cleared it, so handlers already added survive a second call.
     */
    public synchronized void initWorker(Context context) {
        this.context = context;

        // init DisBoard
        if (disBoard == null) {
            moveToState(DisBoardState.Idle);
            disBoard = new DisBoard();
        }
    }

    /**
     * Receives device events posted on the main thread, and is also called directly by the
     * state-upload subscriber; updates that arrive in any state other than Start are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdate(BaseDevice baseDevice) {
        if (disBoardState != DisBoardState.Start) {
            return;
        }
        updateDevice.setValue(baseDevice);

    }

    /**
     * Shuts the board down before removing its handlers and then drops both the board and the
     * context, so initWorker must run again before any later use.
     */
    public synchronized void destroyWorker() {
        // shutdown needs the context, so a board that exists without one is treated as an error
        // rather than being skipped.
        if (disBoard != null && context == null) {
            throw new RuntimeException("context is null");
        }
        moveToState(DisBoardState.Destroy);
        if (disBoard != null) {
            disBoard.shutdown(context);

            // remove provision handler
            disBoard.removeHandler(disBoard.summon(ZGNonConnectHBProvisionHandler.class));
            disBoard.removeHandler(disBoard.summon(ZGHBDeviceProvisionHandler.class));

            disBoard.removeHandler(disBoard.summon(ZGNonConnectHBHandler.class));
            disBoard.removeHandler(disBoard.summon(ZGHBDeviceHandler.class));
            disBoard = null;
        }
        context = null;
    }

    /**
     * Stops the board but keeps its handlers and mac lists, so startWork or resumeWork can bring
     * the same set back.
     */
    public void pauseWork() {
        if (disBoard == null || context == null) {
            return;
        }
        moveToState(DisBoardState.Pause);
        disBoard.shutdown(context);
    }

    /**
     * Restarts the board and, only if startControlHandle ran last without a later
     * stopControlHandle, the control handlers too.
     */
    public void resumeWork() {
        startWork();
        if (isStartControlHandler) {
            startControlHandle();
        }
    }

    public void startWork() {
        if (disBoard == null || context == null) {
            return;
        }
        // The state is moved before start, so device events that arrive during startup are already
        // forwarded.
        moveToState(DisBoardState.Start);
        disBoard.start(context, Throwable::printStackTrace);
    }

    /**
     * Makes sure the board is running first, because handlers started on a stopped board would not
     * be served; each control handler is started only if syncData has created it.
     */
    public void startControlHandle() {
        if (disBoard == null) {
            return;
        }
        if (disBoardState != DisBoardState.Start) {
            startWork();
        }
        isStartControlHandler = true;
        {

            ZGNonConnectHBHandler zgNonConnectHBHandler = disBoard.summon(ZGNonConnectHBHandler.class);
            if (zgNonConnectHBHandler != null) {
                zgNonConnectHBHandler.start();
            }
        }
        {
            ZGHBDeviceHandler zgHbDeviceHandler = disBoard.summon(ZGHBDeviceHandler.class);
            if (zgHbDeviceHandler != null) {
                zgHbDeviceHandler.start();
            }
        }
    }

    /**
     * Pauses the control handlers but leaves them on the board; only the "stopDisBoard" action
     * goes on to pause the board itself.
     */
    public void stopControlHandle(BleAppConfigMessages.StopHandlerParams params) {
        if (disBoard == null) {
            return;
        }
        isStartControlHandler = false;
        {

            ZGNonConnectHBHandler zgNonConnectHBHandler = disBoard.summon(ZGNonConnectHBHandler.class);
            if (zgNonConnectHBHandler != null) {
                zgNonConnectHBHandler.pause();
            }
        }
        {
            ZGHBDeviceHandler zgHbDeviceHandler = disBoard.summon(ZGHBDeviceHandler.class);
            if (zgHbDeviceHandler != null) {
                zgHbDeviceHandler.pause();
            }
        }
        if (Objects.equals(params.getWithAction(), STOP_DIS_BOARD)) {
            pauseWork();
        }
    }

    /**
     * The mac lists are rebuilt from the new data first, so they are current even when there is no
     * board yet; entity types other than "BLE" and "BROADCAST_BLUE" are ignored.
     */
    public void syncData(FlutterAppData oldFlutterAppData, FlutterAppData flutterAppData) {
        nonConnectDeviceMacs.clear();
        hbDeviceMacs.clear();
        // 按设备类型更新mac列表
        for (FlutterAppData.FlutterDevice flutterDevice : flutterAppData.getDevices()) {
            if (Objects.equals(flutterDevice.getEntityType(), "BLE")) {
                hbDeviceMacs.add(flutterDevice.getMac());
            } else if (Objects.equals(flutterDevice.getEntityType(), "BROADCAST_BLUE")) {
                nonConnectDeviceMacs.add(flutterDevice.getMac());
            }
        }

        // mac列表 更新handle
        if (disBoard == null) {
            // With no board the lists alone are kept, and handlers built later by startScan or a
            // later syncData take them.
            return;
        }
        ZGHBDeviceHandler zgHbDeviceHandler = disBoard.summon(ZGHBDeviceHandler.class);
        if (zgHbDeviceHandler != null) {
            zgHbDeviceHandler.updateMacList(hbDeviceMacs);
        } else if (!hbDeviceMacs.isEmpty()) {
            // The BLE control handler is created only once there is at least one BLE mac; after
            // that it is kept and handed each new list, even an empty one.
            initHBDeviceControlHandler();
        }

        ZGNonConnectHBHandler zgNonConnectHBHandler = disBoard.summon(ZGNonConnectHBHandler.class);
        Long oldBroadcastBluetoothNetwork = null;
        if (oldFlutterAppData != null) {
            oldBroadcastBluetoothNetwork = oldFlutterAppData.getBroadcastBluetoothNetwork();
        }
        broadcastBluetoothNetwork = flutterAppData.getBroadcastBluetoothNetwork();

        // handler存在的情况下，更新mac列表
        if (disBoard == null) {
            return;
        }
        // init ZGNonConnectHBHandler
        boolean needNonConnectHandler = !nonConnectDeviceMacs.isEmpty() && broadcastBluetoothNetwork != null;
        // A changed network id replaces the handler, for example going from 3 to 7 removes the old
        // one and creates a new one for network 7 if there are macs. Going from null to null with
        // a first mac creates one, and with the same id the existing handler just gets the new
        // list.
        if (!Objects.equals(oldBroadcastBluetoothNetwork, broadcastBluetoothNetwork)) {
            if (zgNonConnectHBHandler != null) {
                disBoard.removeHandler(zgNonConnectHBHandler);
            }
            if (needNonConnectHandler) {
                initNonConnectDeviceControlHandler();
            }
        } else if (zgNonConnectHBHandler == null && needNonConnectHandler) {
            initNonConnectDeviceControlHandler();
        } else if (zgNonConnectHBHandler != null) {
            zgNonConnectHBHandler.updateMacList(nonConnectDeviceMacs);
        }

        // 配网 handle
        ZGHBDeviceProvisionHandler zgHbDeviceProvisionHandler = disBoard.summon(ZGHBDeviceProvisionHandler.class);
        // Provisioning handlers exist only after startScan has created them, so they are updated
        // here only when present.
        if (zgHbDeviceProvisionHandler != null) {
            zgHbDeviceProvisionHandler.updateMacList(hbDeviceMacs);
        }
        ZGNonConnectHBProvisionHandler zgNonConnectHbProvisionHandler = disBoard.summon(ZGNonConnectHBProvisionHandler.class);
        if (zgNonConnectHbProvisionHandler != null) {
            zgNonConnectHbProvisionHandler.updateMacList(nonConnectDeviceMacs);
        }
    }

    // 初始化蓝牙控制
    private void initHBDeviceControlHandler() {
        // The handler is built with this worker as an event target, so device events it posts
        // reach onDeviceUpdate.
        BaseHandler handler = new ZGHBDeviceHandler(hbDeviceMacs, context);
        handler.addEvent(this);
        for (int i = 0; i < stateUploadCmdIds.size(); i++) {
            Integer e = stateUploadCmdIds.get(i);
            // Each subscription goes through the same callback, which chooses the decoding by
            // cmdId; any other id returns without an update.
            handler.subscribe(e, (cmdId, data, device) -> {
                if (cmdId == 0xc) {
                    // For 0x0c the data is UTF-8 JSON of a Result whose payload is a hex string,
                    // which is decoded to the state bytes. A null payload leaves the device
                    // unchanged and sends no update.
                    Result<String> result = GsonHelper.getGson().fromJson(new String(data, StandardCharsets.UTF_8),
                            new TypeToken<Result<String>>() {
                            }.getType());
                    String payload = result.getPayload();
                    if (payload == null) {
                        return;
                    }
                    byte[] decodeData = HexUtils.hexToBytes(payload);
                    ((ZGHBDevice) device).setState(decodeData);
                } else if (cmdId == 0x16) {
                    ((ZGHBDevice) device).setState(data);
                } else {
                    return;
                }
                // Goes through the same Start-state check as EventBus events, so state reports
                // during a pause are dropped.
                onDeviceUpdate(device);
            });
        }
        disBoard.addHandler(handler);
    }

    // 初始化非连接广播模式
    private void initNonConnectDeviceControlHandler() {
        // The stored network id is narrowed to int and passed as a one-item list, so 5L becomes
        // [5].
        BaseHandler handler = new ZGNonConnectHBHandler(context, Collections.singletonList(broadcastBluetoothNetwork.intValue()), nonConnectDeviceMacs);
        handler.addEvent(this);
        disBoard.addHandler(handler);
    }

    // start/stop  handle
    public synchronized boolean startScan(int timeout, String entityType, Object mock, androidx.core.util.Consumer<String> consumer) {
        // Creates any missing provisioning handler for the requested type first. "BLE" stops the
        // broadcast scan, "BROADCAST_BLUE" stops the BLE scan, and any other type runs both. The
        // consumer receives the type name of the handler that reports back, and the method returns
        // true whenever it returns normally.
        checkInitProvisions(entityType, mock);
        ProvisionHandler zgHbDeviceProvisionHandler = disBoard.summon(ZGHBDeviceProvisionHandler.class);
        ProvisionHandler zgNonConnectHbProvisionHandler = disBoard.summon(ZGNonConnectHBProvisionHandler.class);
        if ("BLE".equals(entityType)) {
            if (zgNonConnectHbProvisionHandler != null) {
                zgNonConnectHbProvisionHandler.stop();
            }
            zgHbDeviceProvisionHandler.start(timeout, (v) -> consumer.accept("BLE"));
        } else if ("BROADCAST_BLUE".equals(entityType)) {
            if (zgHbDeviceProvisionHandler != null) {
                zgHbDeviceProvisionHandler.stop();
            }
            zgNonConnectHbProvisionHandler.start(timeout, (v) -> consumer.accept("BROADCAST_BLUE"));
        } else {
            // With no specific type, both handlers scan at the same time, each reporting its own
            // type name.
            zgHbDeviceProvisionHandler.start(timeout, (v) -> consumer.accept("BLE"));
            zgNonConnectHbProvisionHandler.start(timeout, (v) -> consumer.accept("BROADCAST_BLUE"));
        }
        return true;
    }

    /**
     * Safe to call before initWorker or after destroyWorker; it stops whichever provisioning
     * handlers exist.
     */
    public void stopScan() {
        if (disBoard == null) {
            return;
        }
        ProvisionHandler zgHbDeviceProvisionHandler = disBoard.summon(ZGHBDeviceProvisionHandler.class);
        if (zgHbDeviceProvisionHandler != null) {
            zgHbDeviceProvisionHandler.stop();
        }
        ProvisionHandler zgNonConnectHbProvisionHandler = disBoard.summon(ZGNonConnectHBProvisionHandler.class);
        if (zgNonConnectHbProvisionHandler != null) {
            zgNonConnectHbProvisionHandler.stop();
        }
    }

    /**
     * The provisioning handler type follows the device class, and the handler's Observable is
     * subscribed straight to the caller's observer.
     */
    public <T> void provisionDevice(BaseDevice device, Map params, Observer<T> sub) {
        Observable observable;
        if (device instanceof ZGHBDevice) {
            ZGHBDeviceProvisionHandler zgHbDeviceProvisionHandler = disBoard
                    .summon(ZGHBDeviceProvisionHandler.class);
            observable = zgHbDeviceProvisionHandler
                    .provisionDevice(App.getInstance(), (ZGHBDevice) device);
        } else if (device instanceof NonConnectHBDevice) {
            // Broadcast provisioning needs a "networkId" entry in params holding an Integer; the
            // cast fails on a missing entry or another type.
            int networkId = (Integer) params.get("networkId");
            ZGNonConnectHBProvisionHandler zgNonConnectHbProvisionHandler = disBoard
                    .summon(ZGNonConnectHBProvisionHandler.class);
            observable = zgNonConnectHbProvisionHandler
                    .provisionDevice(App.getInstance(), networkId, (NonConnectHBDevice) device);
        } else {
            throw new RuntimeException("unKnown device : " + device.getMacAddress());
        }
        observable.subscribe(sub);
    }

    /**
     * 蓝牙广播方式通信
     */
    public void write(String entityType, String deviceMac, Command command, Observer<Boolean> sub) {
        // Uses waitGattResponse false, which is passed on to the BLE handler's write.
        write(entityType, deviceMac, command, false, sub);
    }

    /**
     * entity write command
     */
    public void write(String entityType, String deviceMac, Command command,
                      boolean waitGattResponse, Observer<Boolean> sub) {
        // Outside the Start state the observer gets false and completes without any write attempt.
        if (disBoardState != DisBoardState.Start) {
            sub.onNext(false);
            sub.onComplete();
            return;
        }
        boolean writeStatus = false;
        // The BLE handler's write result goes straight to the observer, with any error printed and
        // turned into false, so the caller never sees onError from this path.
        if ("BLE".equals(entityType)) {
            disBoard.summon(ZGHBDeviceHandler.class)
                    .write(deviceMac, (byte) command.cmdId,
                            command.data, waitGattResponse)
                    .doOnError(Throwable::printStackTrace)
                    .onErrorReturnItem(false)
                    .subscribe(sub);
            return;
        } else if ("BROADCAST_BLUE".equals(entityType)) {
            // A broadcast write gives no delivery result, so reaching this point is reported as
            // true; an unknown entity type falls through and reports false.
            disBoard.summon(ZGNonConnectHBHandler.class)
                    .write(command.networkId, deviceMac,
                            command.meshAddress,
                            (byte) command.opcode, command.data);
            writeStatus = true;
        }
        sub.onNext(writeStatus);
        sub.onComplete();
    }

    /**
     * Closes a cached BLE connection by reaching the handler's private lruCache field and the
     * connection's private mGatt and mConnectCallback fields by reflection.
     */
    @SuppressLint("MissingPermission")
    public void disconnectBleDevice(String macAddress) {
        ZGHBDeviceHandler zgHbDeviceHandler = disBoard.summon(ZGHBDeviceHandler.class);
        if (zgHbDeviceHandler == null) {
            return;
        }

        try {
            @SuppressLint("BlockedPrivateApi") java.lang.reflect.Field field = zgHbDeviceHandler.getClass().getDeclaredField("lruCache");
            field.setAccessible(true);

            LRUCache<String, HBConnection> lruCache = (LRUCache<String, HBConnection>) field.get(zgHbDeviceHandler);

            HBConnection hbConnection = lruCache.fetch(macAddress);

            if (hbConnection != null) {
                @SuppressLint("BlockedPrivateApi") java.lang.reflect.Field gatt = ((HBConnectionImpl) hbConnection).getClass().getDeclaredField("mGatt");
                gatt.setAccessible(true);
                BluetoothGatt bluetoothGatt = (BluetoothGatt) gatt.get(hbConnection);
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                }

                @SuppressLint("BlockedPrivateApi") java.lang.reflect.Field mConnectCallback = ((HBConnectionImpl) hbConnection).getClass().getDeclaredField("mConnectCallback");
                mConnectCallback.setAccessible(true);
                ConnectCallback connectCallback = (ConnectCallback) mConnectCallback.get(hbConnection);
                // The connection callback is run by hand with onDisconnected then onClose so the
                // handler updates its own state at once. It is then detached before disconnect so
                // that later events from this connection no longer reach it.
                if (connectCallback != null) {
                    // manuel run disconnect and onclose
                    connectCallback.onDisconnected();
                    connectCallback.onClose();
                }

                hbConnection.setConnectCallback(null);
                hbConnection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true at once if the handler's cache already holds a connected link for this mac.
     * Otherwise it opens a new connection, passes events to the handler's own ConnectCallbackImpl,
     * and reports the result once.
     */
    public void connectDevice(ZGHBDevice zgHbDevice, androidx.arch.core.util.Function<Boolean, Void> connectResult) {
        ZGHBDeviceHandler zgHbDeviceHandler = disBoard.summon(ZGHBDeviceHandler.class);

        LRUCache<String, HBConnection> lruCache = null;
        try {
            java.lang.reflect.Field field = zgHbDeviceHandler.getClass().getDeclaredField("lruCache");
            field.setAccessible(true);
            // If this lookup fails, lruCache stays null, the already-connected check is skipped
            // and the new connection is not cached.
            lruCache = (LRUCache<String, HBConnection>) field.get(zgHbDeviceHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Connection events are passed to a ZGHBDeviceHandler.ConnectCallbackImpl built on first
        // use, so the handler tracks this connection as if it had opened it.
        ConnectCallback connectCallback = new ConnectCallback() {

            private ZGHBDeviceHandler.ConnectCallbackImpl handleCallback;
            private LRUCache<String, HBConnection> lru;
            private androidx.arch.core.util.Function<Boolean, Void> resultCallbackCopy;

            {
                // Cleared after the first result, so connectResult is called at most once: true on
                // the first onConnected, or false on an onClose that comes before any connection.
                this.resultCallbackCopy = connectResult;
            }

            // Built lazily and only once; if reflection fails, handleCallback stays null and
            // events just go unhandled.
            private void initHandleCallback() {
                if (this.handleCallback != null) {
                    return;
                }
                try {
                    java.lang.reflect.Field field = zgHbDeviceHandler.getClass().getDeclaredField("lruCache");
                    field.setAccessible(true);
                    this.lru = (LRUCache<String, HBConnection>) field.get(zgHbDeviceHandler);
                    this.handleCallback = new ZGHBDeviceHandler.ConnectCallbackImpl(zgHbDevice, zgHbDeviceHandler, this.lru);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnected() {
                Log.i(TAG, zgHbDevice.getMacAddress() + " onConnected");

                // On connect, the handler's "devices" entry for this mac is refreshed and its
                // sequence state is removed by reflection. A failure here is printed and does not
                // stop the connect handling.
                try {
                    java.lang.reflect.Field field = zgHbDeviceHandler.getClass().getDeclaredField("devices");
                    field.setAccessible(true);
                    TimeCapsuleUtils timeCapsuleUtils = (TimeCapsuleUtils) field.get(zgHbDeviceHandler);
                    if (timeCapsuleUtils != null) {
                        timeCapsuleUtils.refresh(zgHbDevice.getMacAddress());
                    }

                    field = zgHbDeviceHandler.getClass().getDeclaredField("sequenceUtils");
                    field.setAccessible(true);
                    SequenceUtils sequenceUtils = (SequenceUtils) field.get(zgHbDeviceHandler);
                    if (sequenceUtils != null) {
                        sequenceUtils.removeByteSeq(zgHbDevice.getMacAddress());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                initHandleCallback();
                if (this.handleCallback != null) {
                    this.handleCallback.onConnected();
                }
                if (this.resultCallbackCopy != null) {
                    this.resultCallbackCopy.apply(true);
                    this.resultCallbackCopy = null;
                }
            }

            @Override
            public void onConnecting() {
                initHandleCallback();
                if (this.handleCallback != null) {
                    this.handleCallback.onConnecting();
                }
            }

            @Override
            public void onDisconnected() {
                Log.i(TAG, zgHbDevice.getMacAddress() + " onDisconnected");

                initHandleCallback();
                if (this.handleCallback != null) {
                    this.handleCallback.onDisconnected();
                }
            }

            @Override
            public void onClose() {
                Log.i(TAG, zgHbDevice.getMacAddress() + " onClose");

                initHandleCallback();
                if (this.handleCallback != null) {
                    this.handleCallback.onClose();
                }

                // A close after a successful connect finds the result already sent, so only a
                // close that comes first reports false.
                if (this.resultCallbackCopy != null) {
                    this.resultCallbackCopy.apply(false);
                    this.resultCallbackCopy = null;
                }
            }
        };

        if (lruCache != null) {
            HBConnection fetch = lruCache.fetch(zgHbDevice.getMacAddress());
            if (fetch != null && fetch.isConnected()) {
                Boolean r = true;
                connectResult.apply(r);
                return;
            }
        }

        // Notifications are enabled on Service.READ_UUID of Service.SERVICE_UUID, and received
        // data goes to a ZGHBReceiveCallback bound to this device and handler.
        HBConnection connection = new HBConnectionImpl();
        connection.setEnableNotifyCharacteristic(Service.SERVICE_UUID, Service.READ_UUID);
        connection.setReceiveCallback(new ZGHBReceiveCallback(zgHbDevice, zgHbDeviceHandler));

        connection.setConnectCallback(connectCallback);
        connection.connect(context, true, 1, zgHbDevice.getResult().getDevice());

        if (lruCache != null) {
            // The connection is put in the handler's cache under the device mac, and the callback
            // passed with it disconnects the connection it is given.
            lruCache.cache(zgHbDevice.getMacAddress(), connection, (mac, con) -> {
                con.disconnect();
            });
        }
    }

    /**
     * Only Destroy is rejected here; in Idle or Pause the call goes on to the handler.
     */
    public void startOTA(String mac, byte[] data, OTACallback callback) {
        if (disBoardState == DisBoardState.Destroy) {
            throw new RuntimeException("disBoard already destroy!");
        }
        disBoard.summon(ZGHBDeviceHandler.class)
                .startOTA(mac, data, callback);
    }

    /**
     * 蓝牙或者广播，两者只可以取其中一个
     */
    public void request(String entityType, String deviceMac, Command command, Observer<byte[]> sub) {
        // Uses waitGattResponse false.
        request(entityType, deviceMac, command, false, sub);
    }

    /**
     * A BLE request writes the command, then waits for the first non-state frame from the same
     * mac. The caller gets those bytes, or an empty array on write failure or after 18 seconds.
     * Only one BLE request runs at a time.
     */
    public void request(String entityType, String deviceMac, Command command,
                        boolean waitGattResponse, Observer<byte[]> sub) {
        // 蓝牙的，支持cmdId和返回值都是同一个的，排队
        if ("BLE".equals(entityType)) {
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.entityType = entityType;
            requestInfo.mac = deviceMac;
            requestInfo.command = command;
            requestInfo.waitGattResponse = waitGattResponse;
            requestInfo.callback = sub;
            // queue
            if (currentQueueRequestInfo == null) {
                currentQueueRequestInfo = requestInfo;
            } else {
                // Only a request that carries the very same Command object as the current one runs
                // right away. A re-run queued request passes this check, because doFinally sets it
                // as current before calling request.
                if (currentQueueRequestInfo.command != command) {
                    requestInfos.addLast(requestInfo);
                    return;
                }
            }

            // repeat checkout
            RequestSubscriber subscriber = new RequestSubscriber(deviceMac);
            // The subscriber is given the emitter before it is registered, so a frame arriving
            // during registration finds an emitter.
            Single.<byte[]>create(emitter -> {
                        subscriber.emitter = emitter;
                        // 订阅
                        for (int i = 0; i < 255; i++) {
                            // Registers for cmdIds 0 to 254, so any reply id is caught, and
                            // onArrival then filters by mac and ignores state ids.
                            disBoard.summon(ZGHBDeviceHandler.class).subscribe(i, subscriber);
                        }
                        // The 18-second timer starts before the write, so it also covers the write
                        // itself.
                        subscriber.onAdd();
                        // write
                        write(entityType, deviceMac, command, waitGattResponse, new Observer<Boolean>() {

                            @Override
                            public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                            }

                            @Override
                            public void onNext(Boolean success) {
                                if (emitter.isDisposed()) return;
                                // A successful write does not complete the request; only a reply
                                // frame or the timer does.
                                if (!success) {
                                    emitter.onError(new RuntimeException("write failed"));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (emitter.isDisposed()) return;
                                emitter.onError(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    }
            )
                    .onErrorReturnItem(new byte[0])
                    .doOnError(Throwable::printStackTrace)
                    .toObservable().doFinally(() -> {
                        // Runs on success, error or dispose. It unregisters the subscriber, stops
                        // its timer, and starts the next queued request, which then sets up its
                        // own subscriber.
                        subscriber.onRemove();
                        disBoard.summon(ZGHBDeviceHandler.class).unSubscribe(subscriber);
                        currentQueueRequestInfo = null;
                        if (!requestInfos.isEmpty()) {
                            RequestInfo nextRequestInfo = requestInfos.removeFirst();
                            currentQueueRequestInfo = nextRequestInfo;
                            request(nextRequestInfo.entityType, nextRequestInfo.mac, nextRequestInfo.command, nextRequestInfo.waitGattResponse, nextRequestInfo.callback);
                        }
                    })
                    .subscribe(sub);
        } else {
            // 广播无回复，写入后直接返回空数据
            if ("BROADCAST_BLUE".equals(entityType)) {
                // A broadcast write gets no reply, so the caller gets an empty array at once; an
                // unknown type does too, without writing.
                disBoard.summon(ZGNonConnectHBHandler.class)
                        .write(command.networkId, deviceMac,
                                command.meshAddress,
                                (byte) command.opcode, command.data);
                sub.onNext(new byte[0]);
            } else {
                sub.onNext(new byte[0]);
            }
            sub.onComplete();
        }
    }

    // 检查配网handler
    private void checkInitProvisions(String entityType, Object mock) {
        // Adds a missing provisioning handler for the given type built on the current mac list;
        // any other type runs this for both types.
        if ("BLE".equals(entityType)) {
            ZGHBDeviceProvisionHandler zgHbDeviceProvisionHandler = disBoard.summon(ZGHBDeviceProvisionHandler.class);
            if (zgHbDeviceProvisionHandler == null) {
                BaseHandler handler = new ZGHBDeviceProvisionHandler(hbDeviceMacs);
                // mock is added as the handler's event target, so provisioning events go to
                // whatever object the caller passed in.
                handler.addEvent(mock);
                disBoard.addHandler(handler);
            }
        } else if ("BROADCAST_BLUE".equals(entityType)) {
            ZGNonConnectHBProvisionHandler zgNonConnectHbProvisionHandler = disBoard.summon(ZGNonConnectHBProvisionHandler.class);
            if (zgNonConnectHbProvisionHandler == null) {
                BaseHandler handler = new ZGNonConnectHBProvisionHandler(nonConnectDeviceMacs);
                handler.addEvent(mock);
                disBoard.addHandler(handler);
            }
        } else {
            checkInitProvisions("BLE", mock);
            checkInitProvisions("BROADCAST_BLUE", mock);
        }
    }

    /**
     * Keeps the field and the LiveData in step; because of setValue, it must be called on the main
     * thread.
     */
    private void moveToState(DisBoardState state) {
        disBoardState = state;
        disBoardStateLiveData.setValue(state);
    }

    /**
     * Pending reply for one BLE request: it matches frames by mac, completes its emitter once, and
     * fails it if no reply comes in time.
     */
    private class RequestSubscriber implements Subscriber {

        String mac;

        SingleEmitter<byte[]> emitter;

        Handler timeHandle;

        private RequestSubscriber(String mac) {
            this.mac = mac;
            // The timer runs on the main looper and uses message 0 only; an emitter already
            // disposed is left alone.
            timeHandle = androidx.core.os.HandlerCompat.createAsync(Looper.getMainLooper(), message -> {
                if (message.what == 0) {
                    if (emitter.isDisposed()) {
                        return true;
                    }
                    emitter.onError(new RuntimeException("timeout"));
                    return true;
                }
                return false;
            });
        }

        public void onAdd() {
            if (emitter == null) {
                throw new RuntimeException("emitter is null");
            }
            // Message 0 is sent after 18000 ms, which is the 18-second reply limit.
            timeHandle.sendEmptyMessageDelayed(0, 18000);
        }

        /**
         * Clearing the emitter makes late frames do nothing, and removing all messages stops a
         * pending timeout.
         */
        public void onRemove() {
            emitter = null;
            timeHandle.removeCallbacksAndMessages(null);
        }

        @Override
        public void onArrival(int cmdId, byte[] data, BaseDevice device) {
            // Frames from other devices are ignored, with the mac matched case-insensitively.
            if (!mac.equalsIgnoreCase(device.getMacAddress())) {
                return;
            }
            if (emitter == null) {
                return;
            }

            // State reports such as 0x0c or 0x16 from this device are skipped, so they cannot be
            // taken as the reply.
            if (stateUploadCmdIds.contains(cmdId)) {
                return;
            }
            // The timer is stopped before success so that a timeout cannot follow a reply.
            timeHandle.removeCallbacksAndMessages(null);
            if (!emitter.isDisposed()) {
                emitter.onSuccess(data);
            }
        }
    }
}
