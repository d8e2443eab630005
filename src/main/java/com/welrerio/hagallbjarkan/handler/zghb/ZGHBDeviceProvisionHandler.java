/*
 * Finds connectable BLE devices and fetches a WifiNetworkInfo from them over GATT. onFilter turns
 * each scan record into a ZGHBDevice, skips excluded mac addresses, caches the device by mac and
 * posts it as an event while the handler is started. provisionDevice connects, subscribes to
 * command 0x07, sends a 0x07 request and waits for a JSON reply. That reply comes back through
 * ZGHBReceiveCallback and postSubscriber. A read-write lock guards the mac set and the cache.
 */
package com.welrerio.hagallbjarkan.handler.zghb;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrerio.hagallbjarkan.device.Status;
import com.welrerio.hagallbjarkan.device.ZGHBDevice;
import com.welrerio.hagallbjarkan.gatt.HBConnection;
import com.welrerio.hagallbjarkan.gatt.impl.ConnectionFuture;
import com.welrerio.hagallbjarkan.gatt.impl.HBConnectionImpl;
import com.welrerio.hagallbjarkan.handler.CapsuleConsumer;
import com.welrerio.hagallbjarkan.handler.ProvisionHandler;
import com.welrerio.hagallbjarkan.handler.Subscriber;
import com.welrerio.hagallbjarkan.handler.TimeCapsuleUtils;
import com.welrerio.hagallbjarkan.utils.CompareUtils;
import com.welrerio.hagallbjarkan.utils.LockUtils;
import com.welrerio.hagallbjarkan.utils.ResultFuture;
import com.welrerio.hagallbjarkan.utils.RxJavaUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.rxjava3.core.Observable;

public class ZGHBDeviceProvisionHandler extends ProvisionHandler {
    private static final String TAG = ZGHBDeviceProvisionHandler.class.getName();
    /**
     * Device cache keyed by mac address; an entry is dropped when its mac becomes excluded.
     */
    private final TimeCapsuleUtils<String, ZGHBDevice> devices = new TimeCapsuleUtils<>(0);
    private final LockUtils lockUtils = new LockUtils();
    private final Set<String> macAddresses = new HashSet<>();

    @Keep
    public ZGHBDeviceProvisionHandler(List<String> macList) {
        macAddresses.addAll(macList);
    }

    /**
     * Excludes a mac and drops its cached device, both under the write lock.
     */
    @Keep
    public void addMacAddress(String mac) {
        lockUtils.writeLock(() -> {
            macAddresses.add(mac);
            devices.remove(mac);
        });
    }

    public void clearMacAddress() {
        lockUtils.writeLock(macAddresses::clear);
    }

    @Override
    public void onAdd() {
        Log.i(TAG, toString() + " onAdd ");
    }

    @Override
    public void onException(Throwable throwable) {
        Log.i(TAG, String.valueOf(throwable.getMessage()));
    }

    @Override
    public boolean onFilter(byte[] scanRecord, ScanResult result) {
        // Nothing is parsed or cached unless isStartAndCancel holds.
        if (!isStartAndCancel()) return false;
        ZGHBDevice device = ZGHBDevice.newDevice(scanRecord, result);
        if (device == null) return false;
        return lockUtils.readLock(() -> {
            if (macAddresses.contains(device.getMacAddress())) return false;
            device.setStatus(Status.ONLINE);
            // The parsed device is stored the first time its mac is seen; after that, the cached
            // instance is refreshed from it, so events carry one object per mac.
            final ZGHBDevice targetDevice = devices.putAndUpdate(device.getMacAddress(), new CapsuleConsumer<ZGHBDevice>() {
                @Override
                public ZGHBDevice get() {
                    return device;
                }

                @Override
                public void accept(ZGHBDevice zgbleDevice) {
                    zgbleDevice.setZGHBDevice(device);
                }
            });
            postEvent(targetDevice);
            return true;
        });
    }

    @Override
    public void onRemove() {
        Log.i(TAG, toString() + " onRemove ");
    }

    @Override
    public void onShutdown() {
        lockUtils.writeLock(devices::clear);
        Log.i(TAG, toString() + " shutdown. ");
    }

    /**
     * Emits the info when its time is at most 300, otherwise ProvisionException(1). Errors with 2
     * when connecting fails, 3 when the request write fails, and 4 for any throwable after
     * connecting. Every path completes the stream.
     */
    public Observable<WifiNetworkInfo> provisionDevice(Context context, ZGHBDevice device) {
        return RxJavaUtils.create(emitter -> {
            HBConnection connection = new HBConnectionImpl();

            connection.setEnableNotifyCharacteristic(Service.SERVICE_UUID, Service.READ_UUID);
            ConnectionFuture connectionFuture = new ConnectionFuture();
            connection.setConnectCallback(connectionFuture);
            // Routes decoded notifications to this handler's subscribers; the 0x07 subscriber
            // below depends on this.
            connection.setReceiveCallback(new ZGHBReceiveCallback(device, this));
            connection.connect(context, true, 5, device.getResult().getDevice());
            if (connectionFuture.syncConnect()) {
                ResultFuture<WifiNetworkInfo> future = new ResultFuture<>();
                Subscriber subscriber = null;
                try {
                    //订阅者
                    subscriber = (cmd, payload, device1) -> {
                        try {
                            String str = new String(payload, StandardCharsets.UTF_8);
                            Result<WifiNetworkInfo> result = new Gson().fromJson(str, new TypeToken<Result<WifiNetworkInfo>>() {
                            }.getType());
                            // A reply with a nonzero code or no payload is ignored, and the future
                            // keeps waiting until its limit.
                            if (result.getCode() != 0 || result.getPayload() == null) return;
                            future.setValue(result.getPayload());
                        } catch (Throwable throwable) {
                            // A JSON parse failure fails the future, which surfaces at the wait
                            // below.
                            future.setThrowable(throwable);
                        }
                    };
                    //订阅wifi网络
                    subscribe(0x07, subscriber);
                    //发起扫描
                    boolean result = ZGHBWriteUtils.write((byte) 0x00, (byte) 0x07, "".getBytes(),
                            connection, false, ZGHBWriteUtils.getWriteVersion(device.getBleVersion()));
                    if (result) {
                        // Waits, with a limit of 5000, for the subscriber to fill the future.
                        WifiNetworkInfo info = future.getValue(5000);
                        if (info.getTime() <= 300)
                            emitter.onNext(info);
                        else
                            emitter.onError(new ProvisionException(1));
                    } else {
                        emitter.onError(new ProvisionException(3));
                    }
                } catch (Throwable throwable) {
                    emitter.onError(new ProvisionException(4));
                } finally {
                    // Runs on success and on failure, so neither the connection nor the subscriber
                    // outlives the call.
                    connection.disconnect();
                    unSubscribe(subscriber);
                }
            } else {
                connection.disconnect();
                emitter.onError(new ProvisionException(2));
            }
            emitter.onComplete();
        });
    }

    @Keep
    public void removeMacAddress(String mac) {
        lockUtils.writeLock(() -> macAddresses.remove(mac));
    }

    @Keep
    public void updateMacList(List<String> macList) {
        // A mac handed to newList is also dropped from the cache, as in addMacAddress; the
        // snapshot keeps the compared input apart from the set being changed.
        lockUtils.writeLock(() -> {
            List<String> oldList = new ArrayList<>(macAddresses.size());
            oldList.addAll(macAddresses);
            CompareUtils.compareList(oldList, macList)
                    .filter(String::equals)
                    .newList(mac -> {
                        macAddresses.add(mac);
                        devices.remove(mac);
                        Log.i("updateMacList", toString() + " new mac " + mac);
                    })
                    .remove(mac -> {
                        macAddresses.remove(mac);
                        Log.i("updateMacList", toString() + " remove mac " + mac);
                    })
                    .execute();
        });

    }
}
