// Stand-in for the maker's BLE library (com.example.blelibrary, not public): the GATT client of a
// Wi-Fi module, over Android's BLE API. The module's service FFFF takes messages on FF01 and
// notifies on FF02; messages are framed by hagallbjarkan's transport layers (version 0 chunks of
// at most 255 bytes), and a reply carries the command id of its request.
package com.example.blelibrary.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welrerio.hagallbjarkan.protocol.zgble.LowerTransportLayerDecoder;
import com.welrerio.hagallbjarkan.protocol.zgble.LowerTransportLayerEncoder;
import com.welrerio.hagallbjarkan.protocol.zgble.UpperTransportLayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

public class BleClientImpl implements BleClient {
    private static final String TAG = "BleClientImpl";
    static final UUID SERVICE_UUID = UUID.fromString("0000FFFF-0000-1000-8000-00805F9B34FB");
    static final UUID WRITE_UUID = UUID.fromString("0000FF01-0000-1000-8000-00805F9B34FB");
    static final UUID NOTIFY_UUID = UUID.fromString("0000FF02-0000-1000-8000-00805F9B34FB");
    static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final int MAX_CHUNK_LENGTH = 255;
    private static final int REQUESTED_MTU = 512;
    private static final long WRITE_TIMEOUT_MS = 3000;

    private final Context context;
    private final String address;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LowerTransportLayerDecoder decoder = new LowerTransportLayerDecoder();
    private final Map<Integer, List<ObservableEmitter<byte[]>>> waiting = new HashMap<>();
    private final Object writeLock = new Object();

    private ConnectionListener listener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private boolean autoConnect;
    private volatile boolean ready;
    private volatile int mtu = 23;
    private byte seq;
    private CountDownLatch writeDone;
    private volatile int writeStatus;

    public BleClientImpl(Context context, String address) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.address = address;
    }

    @Override
    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void connect(boolean autoConnect) {
        if (gatt != null) {
            return;
        }
        this.autoConnect = autoConnect;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.w(TAG, "cannot connect to " + address);
            notifyDisconnect();
            return;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            gatt = device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to connect to " + address, e);
            gatt = null;
        }
        if (gatt == null) {
            notifyDisconnect();
        }
    }

    @Override
    public void disconnect() {
        BluetoothGatt closing;
        synchronized (this) {
            closing = gatt;
            gatt = null;
            ready = false;
        }
        if (closing != null) {
            try {
                closing.disconnect();
                closing.close();
            } catch (SecurityException e) {
                Log.w(TAG, "no permission to disconnect " + address, e);
            }
            failWaiting(new IOException("Disconnected from " + address));
            notifyDisconnect();
        }
    }

    @Override
    public Observable<Boolean> write(int cmdId, byte[] payload) {
        return Observable.fromCallable(() -> writeMessage(cmdId, payload)).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<byte[]> request(int cmdId, byte[] payload, long timeoutMs) {
        return Observable.<byte[]>create(emitter -> {
            addWaiting(cmdId, emitter);
            emitter.setCancellable(() -> removeWaiting(cmdId, emitter));
            if (!writeMessage(cmdId, payload)) {
                emitter.tryOnError(new IOException("Write of request " + cmdId + " to " + address + " failed"));
            }
        }).timeout(timeoutMs, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io());
    }

    /**
     * Frames the message and writes its chunks one after another, each after the previous write
     * was confirmed.
     */
    private boolean writeMessage(int cmdId, byte[] payload) throws InterruptedException {
        synchronized (writeLock) {
            BluetoothGatt current = gatt;
            BluetoothGattCharacteristic characteristic = writeCharacteristic;
            if (!ready || current == null || characteristic == null) {
                return false;
            }
            UpperTransportLayer upper = UpperTransportLayer.createUpper(false, false, seq++, (byte) cmdId, payload);
            byte[][] chunks = LowerTransportLayerEncoder.generator(upper, Math.min(mtu - 3, MAX_CHUNK_LENGTH));
            for (byte[] chunk : chunks) {
                writeDone = new CountDownLatch(1);
                characteristic.setValue(chunk);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                try {
                    if (!current.writeCharacteristic(characteristic)) {
                        return false;
                    }
                } catch (SecurityException e) {
                    Log.w(TAG, "no permission to write to " + address, e);
                    return false;
                }
                if (!writeDone.await(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS) || writeStatus != BluetoothGatt.GATT_SUCCESS) {
                    return false;
                }
            }
            return true;
        }
    }

    private void addWaiting(int cmdId, ObservableEmitter<byte[]> emitter) {
        synchronized (waiting) {
            List<ObservableEmitter<byte[]>> list = waiting.get(cmdId);
            if (list == null) {
                list = new ArrayList<>();
                waiting.put(cmdId, list);
            }
            list.add(emitter);
        }
    }

    private void removeWaiting(int cmdId, ObservableEmitter<byte[]> emitter) {
        synchronized (waiting) {
            List<ObservableEmitter<byte[]>> list = waiting.get(cmdId);
            if (list != null) {
                list.remove(emitter);
            }
        }
    }

    private void onMessage(UpperTransportLayer message) {
        List<ObservableEmitter<byte[]>> answered;
        synchronized (waiting) {
            answered = waiting.remove(message.getCmdId());
        }
        if (answered == null) {
            Log.i(TAG, "unrequested message " + message.getCmdId() + " from " + address);
            return;
        }
        for (ObservableEmitter<byte[]> emitter : answered) {
            emitter.onNext(message.getPayload());
            emitter.onComplete();
        }
    }

    private void failWaiting(Throwable error) {
        List<ObservableEmitter<byte[]>> all = new ArrayList<>();
        synchronized (waiting) {
            for (List<ObservableEmitter<byte[]>> list : waiting.values()) {
                all.addAll(list);
            }
            waiting.clear();
        }
        for (ObservableEmitter<byte[]> emitter : all) {
            emitter.tryOnError(error);
        }
    }

    private void onReady() {
        ready = true;
        mainHandler.post(() -> {
            if (listener != null) listener.onConnected();
        });
    }

    private void notifyDisconnect() {
        mainHandler.post(() -> {
            if (listener != null) listener.onDisconnect();
        });
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    g.discoverServices();
                } catch (SecurityException e) {
                    Log.w(TAG, "no permission to discover services of " + address, e);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ready = false;
                failWaiting(new IOException("Link to " + address + " lost"));
                if (!autoConnect) {
                    synchronized (BleClientImpl.this) {
                        if (gatt == g) {
                            gatt = null;
                        }
                    }
                    g.close();
                }
                notifyDisconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || notify == null || writeCharacteristic == null) {
                Log.w(TAG, address + " has no module service");
                disconnect();
                return;
            }
            try {
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (g.writeDescriptor(descriptor)) {
                        return;
                    }
                }
                requestMtu(g);
            } catch (SecurityException e) {
                Log.w(TAG, "no permission to subscribe to " + address, e);
                disconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            requestMtu(g);
        }

        private void requestMtu(BluetoothGatt g) {
            try {
                if (g.requestMtu(REQUESTED_MTU)) {
                    return;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no permission to ask " + address + " for a larger MTU", e);
            }
            onReady();
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtu = newMtu;
            }
            onReady();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            writeStatus = status;
            CountDownLatch done = writeDone;
            if (done != null) {
                done.countDown();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            if (!NOTIFY_UUID.equals(characteristic.getUuid())) {
                return;
            }
            UpperTransportLayer message = decoder.getTransport(characteristic.getValue());
            if (message != null && message.getType() != UpperTransportLayer.TYPE_ACK) {
                onMessage(message);
            }
        }
    };
}
