/*
 * Drives one BLE GATT link as a chain of platform callbacks: connect, service discovery, MTU
 * request, then optional notification enabling. After that chain the state becomes STATE_CONNECTED
 * and the ConnectCallback hears onConnected 250 ms later. Any failed step, failed write or
 * unexpected state change runs onDisconnected. That empties the service cache, fails every pending
 * write, closes the gatt and wakes the retry thread waiting on this object's monitor. Writes are
 * serialized through writeMessagesQueue, whose head is the write awaiting onCharacteristicWrite.
 * The state, discovery, MTU, write and notification callbacks synchronize on this object, as do
 * connect, write and disconnect.
 */
package com.welrerio.hagallbjarkan.gatt.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.welrerio.hagallbjarkan.gatt.ConnectCallback;
import com.welrerio.hagallbjarkan.gatt.HBConnection;
import com.welrerio.hagallbjarkan.gatt.ReceiveCallback;
import com.welrerio.hagallbjarkan.utils.ConvertUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class HBConnectionImpl extends BluetoothGattCallback implements HBConnection {

    /**
     * Descriptor UUID looked up on the notify characteristic in onMtuChanged; notifications are
     * enabled by writing ENABLE_NOTIFICATION_VALUE to that descriptor.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = UUID.fromString("0002902-0000-1000-8000-00805f9b34fb");
    private static final String TAG = HBConnectionImpl.class.getName();
    /**
     * One queued write: the target service and characteristic, the payload, the future completed
     * when the write finishes or fails, and whether the write waits for a response.
     */
    public static class Writer {
        private final UUID serviceUuId;
        private final UUID characteristicUuId;
        private final byte[] bytes;
        private final WriteFuture<Boolean> writeFuture;
        private final boolean isReliable;

        public Writer(UUID serviceUuId, UUID characteristicUuId, byte[] bytes, WriteFuture<Boolean> writeFuture, boolean isReliable) {
            this.serviceUuId = serviceUuId;
            this.characteristicUuId = characteristicUuId;
            this.bytes = bytes;
            this.writeFuture = writeFuture;
            this.isReliable = isReliable;
        }
    }

    /**
     * Gatt returned by the latest connectGatt call; every write, service scan and release goes
     * through it.
     */
    private BluetoothGatt mGatt;
    /**
     * Target for notifications, set through setEnableNotifyCharacteristic and used only when both
     * UUIDs are non-null at the MTU step.
     */
    private UUID notifyServiceUuId;
    private UUID notifyCharacteristicUuId;
    /**
     * Services from the last discovery, keyed by UUID; cleared on every teardown and before each
     * new discovery.
     */
    private final Map<UUID, BluetoothGattService> mServices = new HashMap<>();
    /**
     * Pending writes in send order; the head is the write already handed to the stack and awaiting
     * onCharacteristicWrite, and the rest wait behind it.
     */
    private final ConcurrentLinkedDeque<Writer> writeMessagesQueue = new ConcurrentLinkedDeque<>();
    /**
     * Remaining attempts for the retry thread. It is decremented before each attempt while
     * positive, and a value of zero stops the loop. A negative value is never decremented, so -1
     * retries without limit.
     */
    private final AtomicInteger attemptConnect = new AtomicInteger(-1);
    /**
     * Extra receivers for notifications besides mReceiveCallback; as a HashSet, adding the same
     * callback twice keeps one entry.
     */
    private final Set<ReceiveCallback> receiveCallbacks = new HashSet<>();
    /**
     * Attempt count given to connect(), copied back into attemptConnect after each completed
     * setup, so the limit counts consecutive failures.
     */
    private int initAttemptConnect = -1;
    /**
     * Payload size reported by getMtu. It is overwritten with requestMtu when services are
     * discovered, and then with the negotiated MTU minus 4.
     */
    private int MTU = 186;
    /**
     * MTU requested from the peer after service discovery.
     */
    private int requestMtu = 186;
    /**
     * Link state: STATE_CONNECTING marks setup in progress, and STATE_CONNECTED is stored only
     * once the MTU step finishes.
     */
    private int state = BluetoothGatt.STATE_DISCONNECTED;
    /**
     * Set by disconnect() and cleared by connect(); while true, writes fail at once and callbacks
     * tear down instead of proceeding.
     */
    private boolean isDisconnected = false;
    /**
     * Lets only one connect() run until disconnect() re-enables it.
     */
    private boolean enableConnect = true;
    /**
     * True between a successful discovery and the next teardown; onMtuChanged ignores MTU reports
     * outside that window.
     */
    private boolean servicesDiscovered = false;
    private ReceiveCallback mReceiveCallback;
    private ConnectCallback mConnectCallback;

    /**
     * Waits 500 ms, then opens a new gatt with the platform's autoConnect off, forcing LE
     * transport on Android M and later. Retries come only from the loop in connect().
     */
    private void connectGatt(Context context, BluetoothDevice device) {
        Log.i(TAG, "connectGatt: ");
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = device.connectGatt(context, false, this);
        }

    }

    /**
     * Looks up a service in the discovery cache first, then by a linear scan of mGatt's service
     * list. It returns null when neither has it, including before any connect, when mGatt is null.
     */
    private BluetoothGattService getBluetoothGattService(UUID uuId) {
        BluetoothGattService service = mServices.get(uuId);
        if (service == null && mGatt != null) {
            for (BluetoothGattService s : mGatt.getServices()
            ) {
                if (uuId.equals(s.getUuid())) {
                    service = s;
                    break;
                }
            }
        }
        return service;
    }


    /**
     * Fails every queued writer's future, including the in-flight head, and empties the queue, so
     * no caller is left waiting on a write that can no longer complete.
     */
    private void notifyWriteFutureDisconnect() {
        Iterator<Writer> iterator = this.writeMessagesQueue.iterator();
        while (iterator.hasNext()) {
            Writer writer = iterator.next();
            writer.writeFuture.setThrowable(new RuntimeException("write failed."));
            iterator.remove();
        }
    }

    /**
     * Single teardown path. It resets discovery state, fails pending writes, closes the gatt,
     * marks the link disconnected, wakes the retry thread and only then tells the ConnectCallback.
     * Callers simply return after calling it.
     */
    private void onDisconnected() {
        synchronized (this) {
            Log.i(TAG, "onDisconnected.");
            servicesDiscovered = false;
            this.mServices.clear();
            notifyWriteFutureDisconnect();
            releaseConnection();
            state = BluetoothGatt.STATE_DISCONNECTED;
            // Wakes the retry thread in connect(), which waits on this monitor, so it either
            // attempts again or sees the stop flag and exits.
            this.notify();
            if (null != mConnectCallback) {
                mConnectCallback.onDisconnected();
            }
        }
    }

    /**
     * Calls the gatt's refresh method through reflection to drop cached services, then disconnects
     * and closes the gatt; a missing or failing refresh is only logged.
     */
    private void releaseConnection() {
        if (mGatt != null) {

            // Clear the cached GATT services through the hidden refresh() method
            try {
                Method method = mGatt.getClass().getMethod("refresh");
                method.invoke(this.mGatt);
            } catch (Exception localException) {
                Log.w(TAG, "An exception occurred while refreshing device", localException);
            }

            mGatt.disconnect();
            mGatt.close();
        }

    }


    /**
     * Runs after a write completes. The head entry is the finished write, so its future gets true.
     * The following entries are then tried in order, and the first one the stack accepts goes back
     * to the head as the new in-flight write. Example: with queue [A, B, C], A completes, B is
     * refused and C is accepted; A resolves true, B fails, and the queue becomes [C].
     */
    private void writeNext() {

        Writer writer = this.writeMessagesQueue.pollFirst();
        if (writer != null) {
            writer.writeFuture.set(true);
            writer = this.writeMessagesQueue.pollFirst();
            // A writer that the stack refuses has already had its future failed by writeValue,
            // so the following entry is tried next.
            while (writer != null && !writeValue(writer)) {
                writer = this.writeMessagesQueue.pollFirst();
            }
            if (writer != null) {
                this.writeMessagesQueue.addFirst(writer);
            }
        }


    }

    /**
     * Hands one writer to the stack and returns whether it was accepted; each false path has
     * already failed the writer's future, so callers just drop it. Only STATE_DISCONNECTED blocks
     * the attempt, so writes issued during setup still go out. It fails when the service or
     * characteristic is not found or the stack refuses.
     */
    private boolean writeValue(Writer writer) {
        if (state == BluetoothGatt.STATE_DISCONNECTED) {
            writer.writeFuture.setThrowable(new RuntimeException("write failed."));
            return false;
        } else {
            BluetoothGattService service = getBluetoothGattService(writer.serviceUuId);

            if (service == null) {
                writer.writeFuture.setThrowable(new NullPointerException("Not found the service uuid : " + writer.serviceUuId.toString()));
                return false;
            } else {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(writer.characteristicUuId);
                if (characteristic != null) {
                    boolean success;
                    // Reliable writes use the acknowledged default write type; all others are sent
                    // without response.
                    int writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
                    if (writer.isReliable) {
                        writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                    }
                    // From Android 13 the payload and write type go into the call, and success is
                    // judged by the returned status code. Before that, both are set on the
                    // characteristic object first, and the boolean result is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        success = mGatt.writeCharacteristic(characteristic, writer.bytes, writeType) == BluetoothStatusCodes.SUCCESS;
                    } else {
                        characteristic.setValue(writer.bytes);
                        characteristic.setWriteType(writeType);
                        success = mGatt.writeCharacteristic(characteristic);
                    }
                    Log.i(TAG, "writer.bytes : " + ConvertUtil.byte2HexStr(writer.bytes,writer.bytes.length));
                    if (success) {
                        return true;
                    } else {
                        writer.writeFuture.setThrowable(new RuntimeException("write failed."));
                        return false;
                    }
                } else {
                    writer.writeFuture.setThrowable(new NullPointerException("Not found the characteristic uuid : " + writer.characteristicUuId.toString()));
                    return false;
                }
            }
        }

    }


    /**
     * True only after setup has passed the MTU step, the one place the state is set to connected.
     */
    @Override
    public boolean isConnected() {
        return state == BluetoothGatt.STATE_CONNECTED;
    }


    /**
     * Creates the future and then chooses among three cases. After disconnect() the future fails
     * at once. With nothing pending, the write is sent immediately. Otherwise it is appended
     * behind the in-flight write. An immediate write that the stack refuses is not queued, because
     * its future has already failed.
     */
    @Override
    public WriteFuture<Boolean> write(UUID serviceUuId, UUID characteristicUuId, byte[] data, boolean isReliable) {

        synchronized (this) {
            WriteFuture<Boolean> future = new WriteFuture<>();
            if (isDisconnected) {
                future.setThrowable(new RuntimeException("write failed."));
            } else {
                Writer writer = new Writer(serviceUuId, characteristicUuId, data, future, isReliable);

                // An empty queue means no write is in flight, so this one goes out now and becomes
                // the head that writeNext later completes.
                if (this.writeMessagesQueue.size() == 0) {
                    boolean success = writeValue(writer);
                    if (success) {
                        writeMessagesQueue.addFirst(
                                writer
                        );
                    }

                } else {
                    writeMessagesQueue.add(
                            writer
                    );
                }
            }
            return future;
        }
    }

    @Override
    public void read(UUID serviceUuId, UUID characteristicUuId, byte[] data) {

    }

    /**
     * Starts a connection, once, until disconnect() re-enables it. In auto mode a background
     * thread loops: it checks the attempt count, reports onConnecting, calls connectGatt and waits
     * on this monitor until onDisconnected wakes it. Example with attemptConnect 3: three attempts
     * run as the counter goes from 3 to 2, 2 to 1 and 1 to 0. The fourth pass sees 0, disconnects
     * and calls onClose.
     */
    @Override
    public void connect(Context context, boolean autoConnect, int attemptConnect, BluetoothDevice device) {
        synchronized (this) {
            if (!enableConnect) {
                return;
            }
            this.initAttemptConnect = attemptConnect;
            this.attemptConnect.set(attemptConnect);
            enableConnect = false;
            isDisconnected = false;
            if (autoConnect) {

                // Retry connecting after each disconnect until the attempts run out
                new Thread(() -> {
                    while (!isDisconnected) {
                        synchronized (this) {
                            try {
                                if (isDisconnected) {
                                    Log.i(TAG, " isDisconnected true");
                                    break;
                                }
                                // Attempts used up: disconnect() sets the stop flag so the loop
                                // ends, and onClose reports the end.
                                if (this.attemptConnect.get() == 0) {
                                    disconnect();
                                    if (mConnectCallback != null) {
                                        mConnectCallback.onClose();
                                    }
                                    break;

                                }
                                if (mConnectCallback != null) {
                                    mConnectCallback.onConnecting();
                                }
                                if (this.attemptConnect.get() > 0) {
                                    this.attemptConnect.decrementAndGet();
                                }
                                Log.i(TAG, "Connecting...");
                                connectGatt(context, device);
                                // wait() releases this monitor so the gatt callbacks can run; an
                                // interrupt only logs, and the loop attempts again unless
                                // disconnected.
                                this.wait();
                            } catch (InterruptedException e) {
                                Log.i(TAG, String.valueOf(e.getMessage()));
                            }
                        }
                    }
                }).start();
            } else {
                // Without auto mode a single attempt is made, and a drop is not retried.
                if (mConnectCallback != null) {
                    mConnectCallback.onConnecting();
                }
                connectGatt(context, device);
            }
        }

    }

    /**
     * Sets the stop flag, re-enables connect() and runs the teardown; a second call returns
     * without repeating it.
     */
    @Override
    public void disconnect() {
        synchronized (this) {
            if (isDisconnected) {
                return;
            }
            isDisconnected = true;
            enableConnect = true;
            onDisconnected();
        }
    }

    @Override
    public int getMtu() {
        return MTU;
    }

    /**
     * While fully connected, a notified value goes first to mReceiveCallback and then to each
     * added receiver. A notification that arrives after disconnect(), or before setup has
     * finished, triggers teardown instead.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        synchronized (this) {
            if (isDisconnected) {
                onDisconnected();
                return;
            }
            if (state == BluetoothGatt.STATE_CONNECTED) {

                if (mReceiveCallback != null) {
                    mReceiveCallback.onCharacteristicChanged(characteristic.getUuid(), characteristic.getValue());
                }
                for (ReceiveCallback r : receiveCallbacks
                ) {
                    r.onCharacteristicChanged(characteristic.getUuid(), characteristic.getValue());
                }
            } else {
                onDisconnected();
            }

        }

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    /**
     * A successful write completion advances the queue. A failed status, or a completion after
     * disconnect(), tears the link down, which fails every pending write.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        synchronized (this) {
            if (status != BluetoothGatt.GATT_SUCCESS || isDisconnected) {
                onDisconnected();
                return;
            }

            writeNext();
        }
    }

    /**
     * Handles link reports. A successful connect starts a fresh service discovery with the state
     * held at STATE_CONNECTING. Any other report, including an intermediate connecting state or a
     * non-success status, tears the link down.
     */
    @Override
    public  void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i(TAG, "onConnectionStateChange: " +
                " status: " + status + " newState: " + newState);
        synchronized (this) {



            // Setup in progress ignores further connected reports until the MTU step finishes.
            if (state == BluetoothGatt.STATE_CONNECTING && newState == BluetoothGatt.STATE_CONNECTED) {
                return;
            }
            // Connected reports are not stored here; the connected state is set only after the MTU
            // step.
            if (BluetoothGatt.STATE_CONNECTED != newState){
                state = newState;
            }

            Log.i(TAG, " connection state  " + state + " status " + status);

            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                if (!isDisconnected) {
                    state = BluetoothGatt.STATE_CONNECTING;
                    servicesDiscovered = false;
                    mServices.clear();
                    if (gatt.discoverServices()) {
                        Log.i(TAG, " discover services succeed. ");
                    } else {
                        Log.i(TAG, " discover services failed. ");
                        onDisconnected();
                    }
                } else {
                    // The link came up after disconnect(), so it is released at once.
                    onDisconnected();
                }

            } else {
                onDisconnected();
            }

        }
    }

    /**
     * Final setup step, reached through the requestMtu call in onServicesDiscovered. It records
     * the usable payload size, subscribes to the notify characteristic when one is configured,
     * marks the link connected and restores the attempt budget. It then reports onConnected from a
     * new thread after 250 ms.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // MTU reports that arrive before discovery has finished are ignored, so the connected
        // state can only follow a discovery.
        if (!servicesDiscovered) {
            return;
        }
        synchronized (this) {
            if (status != BluetoothGatt.GATT_SUCCESS || isDisconnected) {
                onDisconnected();
                return;
            }

            Log.i(TAG, " onMtuChange " + mtu);

            // Stores the negotiated MTU less 4 as the payload size; for example, a granted MTU of
            // 190 makes getMtu() return 186.
            this.MTU = mtu - 4;

            // A missing service, characteristic or descriptor skips the subscription silently and
            // setup still completes; only a refused setCharacteristicNotification aborts it.
            if (this.notifyServiceUuId != null && this.notifyCharacteristicUuId != null) {

                BluetoothGattService service = mServices.get(notifyServiceUuId);
                if (service != null) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(notifyCharacteristicUuId);
                    if (characteristic != null) {
                        if (gatt.setCharacteristicNotification(characteristic, true)) {
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION);
                            byte[] value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                            // The descriptor is looked up by UUID and its value written when it
                            // exists.
                            if (descriptor != null) {
                                descriptor.setValue(value);
                                Log.i(TAG, " enable notification succeed. " + gatt.writeDescriptor(descriptor));
                            }
                        } else {
                            onDisconnected();
                            Log.i(TAG, " enable notification failed.");
                            return;
                        }


                    }
                }
            }
            state = BluetoothGatt.STATE_CONNECTED;
            attemptConnect.set(initAttemptConnect);
            if (mConnectCallback != null) {
                // onConnected runs on its own thread after 250 ms, outside this monitor, and
                // rechecks the callback, which setConnectCallback can clear meanwhile.
                new Thread(() -> {
                    try {
                        Thread.sleep(250);
                        if (mConnectCallback != null) {
                            mConnectCallback.onConnected();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }).start();

            }


        }


    }

    /**
     * Caches the discovered services and requests the MTU. The requested value first resets MTU,
     * so a value from setMtu lasts only until the next discovery. A failed status, a prior
     * disconnect(), an empty service list or a refused MTU request each tears the link down.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        synchronized (this) {
            this.MTU = requestMtu;
            if (status != BluetoothGatt.GATT_SUCCESS || isDisconnected) {
                onDisconnected();

                return;
            }
            servicesDiscovered = true;
            List<BluetoothGattService> services = gatt.getServices();
            if (!services.isEmpty()) {

                for (BluetoothGattService s : services) {
                    mServices.put(s.getUuid(), s);
                    Log.i(TAG, "service " + s.getUuid().toString());
                    for (BluetoothGattCharacteristic b : s.getCharacteristics()) {
                        Log.i(TAG," characteristic "+ b.getUuid().toString());
                    }
                }
                if (!gatt.requestMtu(MTU)) {
                    onDisconnected();
                }
                Log.i(TAG, " request mtu succeed. ");
            } else {
                Log.i(TAG, "onServicesDiscovered failed: gattServices is empty " + status);
                onDisconnected();
            }

        }


    }

    /**
     * Adding and removing lock this monitor, the same one held while onCharacteristicChanged
     * iterates the set.
     */
    @Override
    public void addReceiveCallback(ReceiveCallback receiveCallback) {
        synchronized (this) {
            this.receiveCallbacks.add(receiveCallback);
        }

    }

    @Override
    public void removeCallback(ReceiveCallback receiveCallback) {

        synchronized (this) {
            this.receiveCallbacks.remove(receiveCallback);
        }


    }


    /**
     * Single primary receiver; each call replaces it, and it is called before the added receivers.
     */
    @Override
    public void setReceiveCallback(ReceiveCallback receiveCallback) {
        this.mReceiveCallback = receiveCallback;
    }


    @Override
    public void setConnectCallback(ConnectCallback connectCallback) {
        this.mConnectCallback = connectCallback;
    }

    /**
     * Read only in onMtuChanged, so it must be set before the MTU step of a connection to apply to
     * that connection.
     */
    @Override
    public void setEnableNotifyCharacteristic(UUID notifyServiceUuId, UUID notifyCharacteristicUuId) {
        this.notifyServiceUuId = notifyServiceUuId;
        this.notifyCharacteristicUuId = notifyCharacteristicUuId;
    }

    /**
     * Sets the reported payload size directly; onServicesDiscovered later overwrites it with
     * requestMtu.
     */
    @Override
    public void setMtu(int mtu) {
        this.MTU = mtu;
    }

    /**
     * Sets the value requested after discovery, and also the reported payload size until the peer
     * answers.
     */
    @Override
    public void setRequestMtu(int mtu) {
        this.requestMtu = mtu;
        this.MTU = mtu;
    }
}
