/*
 * Connects to a BLE device over LE, discovers its services, caches them by UUID and then requests
 * an MTU. A failure at any of these steps disconnects and reports through
 * GattCallback.onDisconnected. In auto mode a background thread waits on autoConnectLock; each
 * dropped link closes its gatt and notifies that lock, so the thread opens a new gatt.
 * disconnect() sets a stop flag that ends the loop and makes the state, discovery and MTU
 * callbacks return early. Locks are taken in the order this, then autoConnectLock.
 */
package com.welrerio.hagallbjarkan.gatt.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GattConnect extends BluetoothGattCallback {

    private final static String TAG = GattConnect.class.getName();

    /**
     * Gatt from the latest connectGatt call; disconnect() disconnects and closes it.
     */
    private BluetoothGatt mGatt;
    private GattCallback mGattCallback;
    /**
     * Set by disconnect() and never cleared in this class, so after it connect() returns at once
     * and the state, discovery and MTU callbacks return early.
     */
    private boolean isDisconnect = false;
    /**
     * Whether a drop should close the gatt and wake the reconnect thread; the thread clears it
     * when its loop ends.
     */
    private boolean autoConnect = false;
    /**
     * Monitor the reconnect thread waits on; it is notified when a drop closes the gatt or when
     * disconnect() runs.
     */
    private final Object autoConnectLock = new Object();

    /**
     * Services from the last discovery, keyed by UUID; a later service with the same UUID replaces
     * the earlier one.
     */
    private final Map<UUID, BluetoothGattService> mGattServices = new HashMap<>();

    /**
     * Last newState reported by onConnectionStateChange.
     */
    private int CURRENT_STATE = BluetoothGatt.STATE_DISCONNECTED;
    /**
     * MTU requested after discovery; 256 unless setMtu changes it before then.
     */
    private int MTU = 256;

    /**
     * Returns true on GATT_SUCCESS; any other status disconnects, reports onDisconnected and
     * returns false, so callers only continue on true.
     */
    private boolean checkStatus(int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            disconnect();
            onDisconnect();
            return false;
        }

        return true;
    }


    /**
     * Opens a gatt with the platform's own autoConnect off, forcing LE transport on Android M and
     * later; reconnects come only from the thread in connect().
     */
    private void connectGatt(Context context, BluetoothDevice device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
        } else {
            mGatt = device.connectGatt(context, false, this);
        }
    }

    private void onDisconnect() {
        if (mGattCallback != null) {
            mGattCallback.onDisconnected();
        }
    }

    /**
     * In auto mode this starts a thread that calls connectGatt and then waits on autoConnectLock;
     * every wake-up caused by a dropped link makes it connect again, and disconnect() ends the
     * loop. Otherwise a single attempt is made.
     */
    public void connect(Context context, BluetoothDevice device, boolean autoConnect) {

        synchronized (this) {
            if (isDisconnect) {
                return;
            }
            this.autoConnect = autoConnect;
            if (autoConnect) {

                // Reconnect each time the lock is notified until disconnect() is called
                new Thread(() -> {
                    while (!isDisconnect) {
                        synchronized (autoConnectLock) {
                            try {
                                if (isDisconnect) {
                                    return;
                                }
                                connectGatt(context, device);
                                // wait() releases autoConnectLock so onConnectionStateChange and
                                // disconnect() can take it to notify; an interrupt only logs, and
                                // the loop connects again unless stopped.
                                autoConnectLock.wait();
                            } catch (InterruptedException e) {
                                Log.i(TAG, String.valueOf(e.getMessage()));
                            }
                        }
                    }
                    this.autoConnect = false;
                }).start();
            } else {
                connectGatt(context, device);
            }
        }
    }

    /**
     * Takes this and then autoConnectLock, the same nesting as onConnectionStateChange. It sets
     * the stop flag, disconnects and closes the gatt, and wakes the reconnect thread so that it
     * exits.
     */
    public void disconnect(
    ) {

        synchronized (this) {
            synchronized (autoConnectLock) {
                isDisconnect = true;
                if (mGatt != null) {
                    mGatt.disconnect();
                    mGatt.close();
                }
                autoConnectLock.notifyAll();
            }
        }

    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

    }

    /**
     * Records the new state. A successful connect starts service discovery; any other report calls
     * onDisconnected, and in auto mode also closes this gatt and wakes the thread to open a new
     * one.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        synchronized (this) {
            if (isDisconnect) {
                return;
            }
            CURRENT_STATE = newState;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {

                if (gatt.discoverServices()) {
                    Log.i(TAG, "discovery succeed.");
                } else {
                    // A refused discovery request ends the link for good, including the reconnect
                    // loop, because disconnect() sets the stop flag.
                    disconnect();
                    onDisconnect();
                    Log.i(TAG, "discovery failed.");
                }

            } else {
                onDisconnect();
                if (autoConnect) {
                    synchronized (autoConnectLock) {
                        gatt.close();
                        autoConnectLock.notifyAll();
                    }
                }
            }

        }

    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

        synchronized (this) {
            if (isDisconnect) {
                return;
            }
        }

    }

    /**
     * Caches the discovered services, then requests the MTU; a failed status or a refused MTU
     * request ends the link through disconnect().
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        synchronized (this) {
            if (isDisconnect) {
                return;
            }
            if (checkStatus(status)) {
                List<BluetoothGattService> services = gatt.getServices();
                if (null != services) {
                    for (BluetoothGattService s : services
                    ) {
                        mGattServices.put(s.getUuid(), s);
                    }
                }
                if (gatt.requestMtu(MTU)) {
                    Log.i(TAG, "request mtu succeed.");
                } else {
                    Log.i(TAG, "request mtu failed.");
                    disconnect();
                    onDisconnect();
                }
            }

        }


    }


    /**
     * Listener set through setGattCallback; drops and failed setup steps reach it through
     * onDisconnected.
     */
    public static interface GattCallback {

        void onReceive(UUID serviceId, byte[] bytes);

        void onConnected();

        void onDisconnected();
    }

    public GattConnect setGattCallback(GattCallback callback) {
        this.mGattCallback = callback;
        return this;
    }

    /**
     * Takes effect only when called before services are discovered, since onServicesDiscovered
     * reads the value.
     */
    public GattConnect setMtu(int mtu) {
        this.MTU = mtu;
        return this;
    }
}
