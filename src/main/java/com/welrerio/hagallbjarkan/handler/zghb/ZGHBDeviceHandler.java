/*
 * Handles one kind of BLE device. Scan results are parsed, checked against an allowlist of MAC
 * addresses, kept in a time-capsule map and reported through postEvent. Writes and
 * request/response exchanges reuse or open a GATT connection held in a bounded LRU cache. Each
 * packet carries a per-address sequence value, and a request waits up to five seconds for a
 * matching subscribed event. Most state changes run under one lock through writeLock or lockUtils.
 * startOTA drops all cached connections, opens its own connection and runs a three-step firmware
 * upload on a background thread.
 */
package com.welrerio.hagallbjarkan.handler.zghb;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import com.welrerio.hagallbjarkan.annotation.PeriodCheck;
import com.welrerio.hagallbjarkan.core.LRUCache;
import com.welrerio.hagallbjarkan.device.Status;
import com.welrerio.hagallbjarkan.device.ZGHBDevice;
import com.welrerio.hagallbjarkan.gatt.ConnectCallback;
import com.welrerio.hagallbjarkan.gatt.HBConnection;
import com.welrerio.hagallbjarkan.gatt.ReceiveCallback;
import com.welrerio.hagallbjarkan.gatt.impl.HBConnectionImpl;
import com.welrerio.hagallbjarkan.handler.BaseHandler;
import com.welrerio.hagallbjarkan.handler.CapsuleConsumer;
import com.welrerio.hagallbjarkan.handler.Subscriber;
import com.welrerio.hagallbjarkan.handler.TimeCapsuleUtils;
import com.welrerio.hagallbjarkan.protocol.zgble.OTAResponse;
import com.welrerio.hagallbjarkan.utils.ByteUtil;
import com.welrerio.hagallbjarkan.utils.CompareUtils;
import com.welrerio.hagallbjarkan.utils.ConvertUtil;
import com.welrerio.hagallbjarkan.utils.CrcUtils;
import com.welrerio.hagallbjarkan.utils.LockUtils;
import com.welrerio.hagallbjarkan.utils.ResultFuture;
import com.welrerio.hagallbjarkan.utils.RxJavaObserver;
import com.welrerio.hagallbjarkan.utils.RxJavaUtils;
import com.welrerio.hagallbjarkan.utils.SequenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import com.welrerio.hagallbjarkan.function.EmitterConsumer;

/**
 * 处理ZGHB设备
 */
public class ZGHBDeviceHandler extends BaseHandler {

    /**
     * Log tag, also used by the nested ConnectCallbackImpl.
     */
    private static final String TAG = ZGHBDeviceHandler.class.getCanonicalName();

    /**
     * 最大连接数
     */
    private static final int CACHE_SIZE = 7;

    /**
     * key = mac地址
     */
    private final TimeCapsuleUtils<String, ZGHBDevice> devices = new TimeCapsuleUtils<>(10 * 1000);

    /**
     * 地址过滤
     */
    private final Set<String> macAddresses = new HashSet<>();

    /**
     * 连接缓存
     */
    private final LRUCache<String, HBConnection> lruCache = new LRUCache<>(CACHE_SIZE);

    /**
     * 蓝牙包序列生成器
     */
    private final SequenceUtils<String> sequenceUtils = new SequenceUtils<>();

    /**
     * One lock guards macAddresses, devices, lruCache and sequenceUtils. writeLock wraps it in an
     * Observable, onFilter goes through writeTryLock, and startOTA holds it for the whole upload,
     * so writes, requests and list changes queue behind an OTA run.
     */
    private final LockUtils lockUtils = new LockUtils();

    /**
     * Set by pause and cleared by start, both under the lock. onFilter, write and request check it
     * and refuse work while it is true.
     */
    private boolean isPause = false;

    /**
     * Bound to the main looper, so the OTA completion and failure callbacks are delivered on the
     * main thread; onProgress is called directly on the OTA thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set true once startOTA has found the device, and set false again by onComplete or onFailed.
     */
    private boolean isOTA = false;

    /**
     * 上下文
     */
    private final Context context;

    /**
     * Kept for reflection-based callers. Only scan results whose address is in the given list pass
     * onFilter, and duplicate entries collapse in the set.
     */
    @Keep
    public ZGHBDeviceHandler(List<String> list, Context context) {
        macAddresses.addAll(list);
        this.context = context;
    }

    /**
     * 连接设备
     *
     * @param device {@link ZGHBDevice}
     * @return {@link HBConnection}
     */
    private HBConnection connect(ZGHBDevice device) {
        // Completed by the callback below: onConnected sets true and onClose sets false.
        // onConnecting and onDisconnected only log, so a drop that never reaches onClose leaves
        // the wait below to run until its timeout.
        ResultFuture<Boolean> resultFuture = new ResultFuture<>();
        HBConnection hbConnection = new HBConnectionImpl();
        // Enables notifications on the OTA characteristic, so OTA replies reach this connection.
        // It is never put in lruCache.
        hbConnection.setEnableNotifyCharacteristic(Service.OTA_SERVICE_UUID, Service.OTA_READ_UUID);
        hbConnection.setConnectCallback(new ConnectCallback() {
            @Override
            public void onClose() {
                Log.i(TAG, "onClose");
                resultFuture.setValue(false);
            }

            @Override
            public void onConnected() {
                Log.i(TAG, "onConnected");
                resultFuture.setValue(true);
            }

            @Override
            public void onConnecting() {
                Log.i(TAG, "onConnecting");
            }

            @Override
            public void onDisconnected() {
                Log.i(TAG, "onDisconnected");
            }
        });

        // The larger MTU is set before connecting and only for write version 1 or above; older
        // devices keep the default.
        if (ZGHBWriteUtils.getWriteVersion(device.getBleVersion()) >= 1) {
            hbConnection.setRequestMtu(512);
        }

        try {
            hbConnection.connect(context,
                    true,
                    2,
                    device.getResult().getDevice());
            // This blocks until onConnected or onClose fires, or until the wait times out. Null
            // tells the caller the connection failed.
            return resultFuture.getValue(15 * 1000) ? hbConnection : null;
        } catch (Throwable throwable) {
            // Any exception while connecting or waiting ends here. The partly opened connection is
            // closed, and startOTA only sees null.
            Log.e(TAG, String.valueOf(throwable.getMessage()));
            hbConnection.disconnect();
            return null;
        }
    }

    /**
     * 提取缓存
     *
     * @param device          {@link ZGHBDevice}
     * @param receiveCallback {@link ReceiveCallback}
     * @return {@link HBConnection}
     */
    private HBConnection fetch(ZGHBDevice device, ReceiveCallback receiveCallback) {
        // A cached connection is returned as is, so the receiveCallback argument only matters when
        // a new connection is made. A reused connection keeps the callback from its first
        // creation.
        HBConnection connection = lruCache.fetch(device.getMacAddress());
        if (connection == null) {
            connection = new HBConnectionImpl();
            // Notifications come from the regular service read characteristic, and incoming data
            // goes to receiveCallback.
            connection.setEnableNotifyCharacteristic(Service.SERVICE_UUID, Service.READ_UUID);
            connection.setReceiveCallback(receiveCallback);
            // Holds the future that syncConnect waits on. Its onClose also drops this address from
            // lruCache so a later fetch reconnects.
            ConnectCallbackImpl connectCallback = new ConnectCallbackImpl(device, this, lruCache);
            connection.setConnectCallback(connectCallback);
            connection.connect(context,
                    true,
                    1,
                    device.getResult().getDevice());

            // 写入版本>=1时请求更大的MTU
            if (ZGHBWriteUtils.getWriteVersion(device.getBleVersion()) >= 1) {
                // Unlike connect, the MTU is requested here after the connect call has been
                // issued.
                connection.setRequestMtu(512);
            }
            // 同步连接
            if (!connectCallback.syncConnect()) {
                connection.disconnect();
                connectCallback.onClose();
                connection.setConnectCallback(null);
                // 连接失败
                return null;
            }

            try {
                // Pauses 50 ms after the link reports connected, before caching it and returning
                // it for the first write. An interrupt is only logged.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            // The release action for this entry refreshes the device in devices if the link is
            // still up, disconnects it, and drops the address's sequence counter, so a later
            // connection starts a new sequence.
            lruCache.cache(device.getMacAddress(), connection, (key, connection1) -> {
                if (connection1.isConnected()) {
                    devices.refresh(key);
                }
                connection1.disconnect();
                // 移除序列
                sequenceUtils.removeByteSeq(key);
            });
        }
        // Either the cached link or one that has just reported connected.
        return connection;
    }

    @Keep
    public void addMacAddress(final String macAddress) {
        // The add runs under the lock. It only affects later scan results, and adding an address
        // already present changes nothing.
        this.<Boolean>writeLock(emitter -> {
            macAddresses.add(macAddress);
            emitter.onNext(true);
        }).subscribe(new RxJavaObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                Log.i(TAG, "Add mac address succeed : " + macAddress);
            }
        });
    }

    @PeriodCheck(milliseconds = 10 * 1000)
    public void deviceStatusCheck() {
        // Runs without the lock. Every tracked device is posted again, and those without a cached
        // connection are first marked OFFLINE. A device that is still connected keeps the status
        // set by ConnectCallbackImpl.
        devices.forEach((key, zghbDeviceTimeCapsule) -> {
            if (!lruCache.contain(key)) {
                zghbDeviceTimeCapsule.getObj().setStatus(Status.OFFLINE);
            }
            postEvent(zghbDeviceTimeCapsule.getObj());
        });
    }

    public boolean isPause() {
        return isPause;
    }

    @Override
    public void onAdd() {
        Log.i(TAG, toString() + " onAdd ");
    }

    @Override
    public boolean onFilter(byte[] bytes, ScanResult scanResult) {
        // While paused, every scan result is rejected before parsing.
        if (isPause()) return false;
        // newDevice yields null for advertisements it cannot parse as this device kind.
        final ZGHBDevice device = ZGHBDevice.newDevice(bytes, scanResult);
        if (device == null) {
            return false;
        }

        return lockUtils.writeTryLock(() -> {
            Log.i(TAG, " device " + device.toString() + " mac " + device.getMacAddress());
            // Parsed devices whose address is not on the allowlist are still rejected.
            if (!macAddresses.contains(device.getMacAddress())) return false;
            // A device with a cached connection skips this update, so the CONNECTED or DISCONNECT
            // status from its connect callback is not overwritten with ONLINE. The scan result is
            // still accepted.
            if (!lruCache.contain(device.getMacAddress())) {
                device.setStatus(Status.ONLINE);
                // get supplies the newly parsed device, and accept copies it into an already
                // stored instance through setZGHBDevice. Objects held by the receive and connect
                // callbacks therefore see fresh advertisement data. The value putAndUpdate returns
                // is posted.
                postEvent(devices.putAndUpdate(device.getMacAddress(), new CapsuleConsumer<ZGHBDevice>() {
                    @Override
                    public void accept(ZGHBDevice zghbDevice) {
                        zghbDevice.setZGHBDevice(device);
                    }

                    @Override
                    public ZGHBDevice get() {
                        return device;
                    }
                }));
            }
            return true;
        }, true);
    }


    @Override
    public void onRemove() {
        Log.i(TAG, toString() + " onRemove ");
    }

    @Override
    public void onShutdown() {
        // Disconnects and drops every cached link, posts each tracked device as OFFLINE, then
        // clears the devices and the sequence counters. The allowlist is kept.
        writeLock(emitter -> {
            lruCache.removeAll((o, connection) -> connection.disconnect());
            devices.forEachAll((s, zghbDeviceTimeCapsule) -> {
                zghbDeviceTimeCapsule.getObj().setStatus(Status.OFFLINE);
                postEvent(zghbDeviceTimeCapsule.getObj());
            });
            devices.clear();
            sequenceUtils.clear();
            emitter.onNext(true);
        }).subscribe(new RxJavaObserver<Object>() {
            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG, String.valueOf(throwable.getMessage()));
            }

            @Override
            public void onNext(Object o) {
                Log.i(TAG, toString() + " shutdown. ");
            }
        });
    }

    public void pause() {
        // Drops all connections but keeps the devices and the allowlist. Until start is called,
        // deviceStatusCheck reports these devices as OFFLINE because none is cached.
        writeLock(emitter -> {
            isPause = true;
            lruCache.removeAll((o, connection) -> connection.disconnect());
            emitter.onNext(true);
        }).subscribe(new RxJavaObserver<Object>() {
            @Override
            public void onNext(Object o) {
                Log.i(TAG, "ZGHBDeviceHandler pause.");
            }
        });
    }

    @Keep
    public void removeMacAddress(final String macAddress) {
        // Removes the address from the allowlist and the device map, and closes and drops its
        // cached connection if one exists.
        this.<Boolean>writeLock(emitter -> {
            macAddresses.remove(macAddress);
            devices.remove(macAddress);

            HBConnection connection = lruCache.fetch(macAddress);
            if (connection != null) {
                connection.disconnect();
                lruCache.remove(macAddress);
            }
            emitter.onNext(true);
        }).subscribe(new RxJavaObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                Log.i(TAG, "remove mac address succeed : " + macAddress);
            }
        });
    }

    @Keep
    public Observable<byte[]> request(final String macAddress, byte cmd, byte eventCode, byte[] payload) {
        // Sends with corrupted set to false.
        return request(macAddress, cmd, eventCode, payload, false);
    }

    @Keep
    public Observable<byte[]> request(final String macAddress,
                                        byte cmd,
                                        byte eventCode,
                                        byte[] payload,
                                        boolean corrupted) {
        // The checks run in order: shutdown, pause, known device, connection. Each failure calls
        // onError and returns, and writeLock then completes the stream. The whole exchange,
        // including the five-second wait, holds the lock, so one request runs at a time.
        return writeLock(emitter -> {
            if (handlerStatus == HandlerStatus.SHUTDOWN) {
                emitter.onError(new RuntimeException("handler shutdown."));
                return;
            }

            if (isPause()) {
                emitter.onError(new RuntimeException("The handler has paused."));
                return;
            }

            final ZGHBDevice device = devices.fetch(macAddress);
            if (device == null) {
                emitter.onError(new RuntimeException("Not found device."));
                return;
            }

            // A new ZGHBReceiveCallback is built on every call, but fetch only uses it when it has
            // to create a connection.
            HBConnection connection = fetch(device, new ZGHBReceiveCallback(device, this));
            if (connection == null) {
                emitter.onError(new RuntimeException("write failed."));
                return;
            }

            Subscriber subscriber = null;

            try {
                final ResultFuture<byte[]> resultFuture = new ResultFuture<>();
                // The subscriber is registered before the write so an early reply is not missed.
                // Replies for the same event code from other devices fail the equals check and are
                // ignored.
                subscriber = (event, bytes, device1) -> {
                    Log.i(TAG, ConvertUtil.byte2HexStr(bytes, bytes.length));
                    if (device1.equals(device)) resultFuture.setValue(bytes);
                };
                subscribe(eventCode, subscriber);
                // Each packet takes the next sequence value for this address. If the write fails,
                // the future is given an error, so getValue ends with that error rather than
                // waiting for a reply.
                if (!ZGHBWriteUtils.write(sequenceUtils.nextByteSeq(macAddress),
                        cmd,
                        payload,
                        connection,
                        corrupted,
                        ZGHBWriteUtils.getWriteVersion(device.getBleVersion()))) {
                    resultFuture.setThrowable(new RuntimeException("write failed."));
                }
                // Waits at most 5000 ms. A timeout or a stored error is thrown and reported
                // through onError in the catch below.
                emitter.onNext(resultFuture.getValue(5000));
            } catch (Throwable throwable) {
                emitter.onError(throwable);
            } finally {
                // The subscriber is removed on every path, so subscribers do not pile up across
                // requests.
                if (subscriber != null) unSubscribe(subscriber);
            }
        });
    }

    public void start() {
        // Only clears the flag. Connections are opened again on demand by the next write or
        // request through fetch.
        writeLock(emitter -> {
            isPause = false;
        }).subscribe(new RxJavaObserver<Object>() {
            @Override
            public void onNext(Object o) {
                Log.i(TAG, "ZGHBDeviceHandler start.");
            }
        });
    }

    public void startOTA(final String macAddress, final byte[] data, OTACallback otaCallback) {
        // Runs on a new thread and holds the write lock for the entire upload, so normal traffic,
        // scan updates and list changes cannot interleave with it.
        new Thread(() -> lockUtils.writeLock(() -> {
            ZGHBDevice device = devices.fetch(macAddress);
            if (device == null) {
                mHandler.post(() -> otaCallback.onFailed(new RuntimeException("Not found device.")));
                return;
            }

            isOTA = true;

            // All cached links are closed before the dedicated OTA link is opened.
            lruCache.removeAll((o, connection) -> connection.disconnect());

            // Blocks for up to 15 s while the link connects.
            HBConnection hbConnection = connect(device);
            if (hbConnection == null) {
                Log.i(TAG, "hbConnection");
                mHandler.post(() -> otaCallback.onFailed(OTAException.DISCONNECT));
                return;
            }
            try {
                // The write version comes from the device's BLE version and is passed to each
                // step's writes and to the chunk size calculation.
                final int writeVersion = ZGHBWriteUtils.getWriteVersion(device.getBleVersion());
                // OTA
                ZGOTAReceiveCallback receiveCallback = new ZGOTAReceiveCallback();
                hbConnection.setReceiveCallback(receiveCallback);
                Log.i(TAG, " start step one ");
                // The steps must run in order. The first one that returns false reports its own
                // OTAException, and onFailed closes the link.
                if (!stepOne(receiveCallback, hbConnection, writeVersion)) {
                    onFailed(hbConnection, otaCallback, OTAException.STEP_ONE_FAILED);
                    Log.i(TAG, "step one failed");
                    return;
                }

                Log.i(TAG, " start step two ");
                if (!stepTwo(receiveCallback, hbConnection, otaCallback, data, writeVersion)) {
                    Log.i(TAG, "step two failed");
                    onFailed(hbConnection, otaCallback, OTAException.STEP_TWO_FAILED);
                    return;
                }

                Log.i(TAG, " start step three ");
                if (!stepThree(receiveCallback, hbConnection, data, writeVersion)) {
                    onFailed(hbConnection, otaCallback, OTAException.STEP_THREE_FAILED);
                    Log.i(TAG, "step three failed");
                    return;
                }

                onComplete(hbConnection, otaCallback);
            } catch (Throwable throwable) {
                Log.i(TAG, String.valueOf(throwable.getMessage()));
                onFailed(hbConnection, otaCallback, OTAException.DISCONNECT);
            }
        })).start();
    }

    @Keep
    public void updateMacList(final List<String> macList) {
        this.<Boolean>writeLock(emitter -> {
            // Compares against a copy, because the callbacks below change macAddresses while the
            // comparison runs.
            List<String> allMac = new ArrayList<>(macAddresses.size());
            allMac.addAll(macAddresses);
            // The newList callback only adds an address to the allowlist. The remove callback
            // drops the address from the allowlist and the device map and closes its cached
            // connection.
            CompareUtils.compareList(allMac, macList)
                    .filter(String::equals)
                    .newList(macAddress -> {
                        macAddresses.add(macAddress);
                        Log.i("updateMacList", toString() + " new mac " + macAddress);
                    })
                    .remove(macAddress -> {
                        macAddresses.remove(macAddress);
                        devices.remove(macAddress);

                        HBConnection connection = lruCache.fetch(macAddress);
                        if (connection != null) {
                            connection.disconnect();
                            lruCache.remove(macAddress);
                        }
                        Log.i("updateMacList", toString() + " remove mac " + macAddress);
                    })
                    .execute();

            emitter.onNext(true);
        }).subscribe(new RxJavaObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                Log.i(TAG, "Add mac address succeed : " + macList.toString());
            }
        });
    }

    @Keep
    public Observable<Boolean> write(final String macAddress, byte cmd, byte[] payload) {
        // Sends with corrupted set to false.
        return write(macAddress, cmd, payload, false);
    }

    @Keep
    public Observable<Boolean> write(final String macAddress, byte cmd, byte[] payload, boolean corrupted) {
        // Uses the same guards as request but waits for no reply. It emits whether
        // ZGHBWriteUtils.write reported success.
        return writeLock(emitter -> {
            if (handlerStatus == HandlerStatus.SHUTDOWN) {
                emitter.onError(new RuntimeException("handler shutdown."));
                return;
            }

            if (isPause()) {
                emitter.onError(new RuntimeException("The handler has paused."));
                return;
            }

            final ZGHBDevice device = devices.fetch(macAddress);
            if (device == null) {
                emitter.onError(new RuntimeException("Not found device."));
                return;
            }

            HBConnection connection = fetch(device, new ZGHBReceiveCallback(device, this));
            if (connection == null) {
                emitter.onError(new RuntimeException("write failed."));
                return;
            }

            emitter.onNext(ZGHBWriteUtils.write(sequenceUtils.nextByteSeq(macAddress),
                    cmd,
                    payload,
                    connection,
                    corrupted,
                    ZGHBWriteUtils.getWriteVersion(device.getBleVersion())));
        });
    }

    /**
     * The link is closed before the callback is posted to the main thread.
     */
    private void onComplete(HBConnection hbConnection, OTACallback otaCallback) {
        hbConnection.disconnect();
        mHandler.post(otaCallback::onComplete);
        isOTA = false;
    }

    /**
     * Like onComplete, it closes the link and posts the given OTAException on the main thread.
     */
    private void onFailed(HBConnection hbConnection, OTACallback otaCallback, OTAException e) {
        hbConnection.disconnect();
        mHandler.post(() -> otaCallback.onFailed(e));
        isOTA = false;
    }

    /**
     * Sends command 1. Its payload is one byte holding the write version when that version is
     * positive, and null otherwise. The device's isOk reply, awaited for up to 5000 ms, decides
     * the result.
     */
    private boolean stepOne(ZGOTAReceiveCallback receiveCallback, HBConnection hbConnection, int writeVersion) {
        ResultFuture<OTAResponse> resultFuture = new ResultFuture<>();
        receiveCallback.setResultFuture(resultFuture);
        if (!ZGHBWriteUtils.writeOTA(1,
                writeVersion > 0 ? new byte[]{(byte) writeVersion} : null,
                hbConnection,
                writeVersion)) return false;

        OTAResponse otaResponse = resultFuture.getValue(5000);
        return otaResponse.isOk();
    }

    private boolean stepThree(ZGOTAReceiveCallback receiveCallback,
                              HBConnection hbConnection,
                              byte[] otabin,
                              int writeVersion) {
        ResultFuture<OTAResponse> resultFuture = new ResultFuture<>();
        receiveCallback.setResultFuture(resultFuture);
        // The CRC covers the whole image and is sent as the payload of command 3 in the byte form
        // ByteUtil.toBytes produces. The step passes only if the reply, awaited for up to 5000 ms,
        // is ok.
        int crc = CrcUtils.generateCRC(otabin, 0);
        byte[] crcByte = ByteUtil.toBytes(crc);
        Log.i(TAG, " crc " + crc + " crc hex " + ConvertUtil.byte2HexStr(crcByte, crcByte.length) +
                " writeVersion " + writeVersion);
        if (!ZGHBWriteUtils.writeOTA(3, crcByte, hbConnection, writeVersion)) return false;
        OTAResponse otaResponse = resultFuture.getValue(5000);
        Log.i(TAG, " response " + otaResponse.toString());
        return otaResponse.isOk();
    }

    private boolean stepTwo(ZGOTAReceiveCallback receiveCallback,
                            HBConnection hbConnection,
                            OTACallback otaCallback,
                            byte[] otabin,
                            int writeVersion) {

        int maxSeq;
        // The data chunk is 4 bytes below the transport limit, and each packet adds 2 sequence
        // bytes to it. For example, a 1000-byte image with a limit of 244 gives chunks of 240 and
        // 1000 / 240 = 4 remainder 40, so maxSeq is 5.
        int maxPackLength = ZGHBWriteUtils.getTransportMaxLength(hbConnection, writeVersion) - 4;
        if (otabin.length % maxPackLength == 0) {
            maxSeq = otabin.length / maxPackLength;
        } else {
            maxSeq = (otabin.length / maxPackLength) + 1;
        }

        // Percent per packet. With maxSeq 5 the factor is 20, and the last acknowledgement (recSeq
        // 4) reports 80, so progress stays under 100 until onComplete.
        float factor = 100.0f / maxSeq;

        Log.i(TAG, "maxSeg " + maxSeq + " factor " + factor);

        byte[] b;
        try {
            int seq = 0;
            do {
                // The last packet carries the remainder: 40 bytes in the example above. When the
                // length divides evenly, as with 960 bytes, it carries a full 240.
                if (seq == maxSeq - 1) {
                    int lastLength = otabin.length - (maxPackLength * seq);
                    b = new byte[lastLength + 2];
                    Log.i(TAG, "last length " + lastLength);
                    System.arraycopy(otabin, maxPackLength * seq, b, 2, lastLength);
                } else {
                    b = new byte[maxPackLength + 2];
                    System.arraycopy(otabin, maxPackLength * seq, b, 2, maxPackLength);
                }

                // 前两个字节为包序号
                b[0] = (byte) ((((seq & 0xFF00) >> 8) & 0xFF));
                b[1] = (byte) (seq & 0xFF);

                int j = 0;
                OTAResponse otaResponse = null;
                // Up to 10 attempts, each resending the same packet and waiting 3 s. A
                // RuntimeException, such as a timeout, counts as one failed attempt. A write that
                // returns false aborts the upload at once, and setting j to 10 ends the loop after
                // a reply.
                while (j < 10) {
                    try {
                        ResultFuture<OTAResponse> resultFuture = new ResultFuture<>();
                        receiveCallback.setResultFuture(resultFuture);
                        Log.i(TAG, " b " + ConvertUtil.byte2HexStr(b, b.length));
                        if (!ZGHBWriteUtils.writeOTA(2, b, hbConnection, writeVersion)) return false;
                        otaResponse = resultFuture.getValue(3000);
                        j = 10;
                    } catch (RuntimeException e) {
                        j++;
                        Log.e(TAG, "time out retry");
                    }
                }

                // Reached only when all ten attempts failed.
                if (otaResponse == null) {
                    return false;
                }

                // The reply's first two bytes hold, big-endian, the sequence number the device
                // accepted. The next packet is recSeq + 1, so an echoed earlier number makes the
                // loop resend from there. The upload ends once the last packet, maxSeq - 1, has
                // been acknowledged.
                byte[] payload = otaResponse.getPayload();
                int recSeq;
                recSeq = (payload[0] & 0xFF) << 8;
                recSeq = recSeq | (payload[1] & 0xFF);

                otaCallback.onProgress((int) (recSeq * factor));

                Log.i(TAG, "recSeq " + recSeq);
                seq = recSeq + 1;
            } while (seq != maxSeq);
        } catch (Throwable throwable) {
            // Any other failure, such as a reply payload shorter than two bytes, ends the step
            // with false.
            Log.e(TAG, String.valueOf(throwable.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * The emitter lambda takes lockUtils.writeLock, runs the consumer and always completes in
     * finally. Consumers therefore only call onNext or onError.
     */
    private <T> Observable<T> writeLock(EmitterConsumer<ObservableEmitter<T>> consumer) {
        return RxJavaUtils.create(emitter -> lockUtils
                .writeLock(() -> {
                    try {
                        consumer.accept(emitter);
                    } finally {
                        emitter.onComplete();
                    }
                }));
    }

    /**
     * Turns asynchronous connection events into a one-shot result for syncConnect and keeps the
     * shared device's status and events in step.
     */
    public static class ConnectCallbackImpl implements ConnectCallback {

        /**
         * Completed true by onConnected or false by onClose; syncConnect reads it.
         */
        private final ResultFuture<Boolean> future = new ResultFuture<>();

        private final ZGHBDevice device;

        private final BaseHandler baseHandler;

        private final LRUCache<String, HBConnection> lruCache;

        public ConnectCallbackImpl(ZGHBDevice device, BaseHandler baseHandler, LRUCache<String, HBConnection> lruCache) {
            this.device = device;
            this.baseHandler = baseHandler;
            this.lruCache = lruCache;
        }

        @Override
        public void onClose() {
            future.setValue(false);
            // Dropping the cache entry makes the next fetch reconnect instead of reusing a closed
            // link.
            lruCache.remove(device.getMacAddress());
            Log.i(TAG, "onClose");
        }

        @Override
        public void onConnected() {
            future.setValue(true);
            // This is the same device object stored in devices, so the CONNECTED status is also
            // seen by deviceStatusCheck.
            device.setStatus(Status.CONNECTED);
            baseHandler.postEvent(device);
            Log.i(TAG, "onConnected." + device.getMacAddress());
        }

        @Override
        public void onConnecting() {
            Log.i(TAG, "onConnecting..." + device.getMacAddress());
        }

        @Override
        public void onDisconnected() {
            // Only the status changes here; the cache entry stays until onClose.
            device.setStatus(Status.DISCONNECT);
            baseHandler.postEvent(device);
            Log.i(TAG, "onDisconnected." + device.getMacAddress());
        }

        public boolean syncConnect() {
            // The default wait is 15 s.
            return syncConnect(15 * 1000);
        }

        public boolean syncConnect(int millTime) {
            try {
                // Zero waits with no timeout. A timeout or any other error counts as a failed
                // connection.
                if (millTime == 0) {
                    return future.getValue();
                } else {
                    return future.getValue(millTime);
                }
            } catch (Throwable throwable) {
                Log.i(TAG, " throwable " + throwable.getMessage());
                return false;
            }
        }
    }
}
