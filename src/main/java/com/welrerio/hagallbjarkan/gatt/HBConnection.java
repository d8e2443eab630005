/*
 * Contract for one GATT link. A caller connects with an attempt count and optional retrying, and
 * queues writes that each resolve through a WriteFuture. It registers receivers for notified and
 * read characteristic values and picks one characteristic to subscribe to. It also sets the MTU
 * requested from the peer and the payload size reported back. Connection events go to a single
 * ConnectCallback.
 */
package com.welrerio.hagallbjarkan.gatt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.welrerio.hagallbjarkan.gatt.impl.WriteFuture;

import java.util.UUID;

public interface HBConnection {


    boolean isConnected();


    WriteFuture<Boolean> write(UUID serviceUuId, UUID characteristicUuId, byte[] data, boolean isReliable);

    void read(UUID serviceUuId, UUID characteristicUuId, byte[] data);

    void connect(Context context, boolean autoConnect, int attemptConnect,BluetoothDevice device);

    void disconnect();

    int getMtu();

    void setConnectCallback(ConnectCallback connectCallback);

    void addReceiveCallback(ReceiveCallback receiveCallback);

    void removeCallback(ReceiveCallback receiveCallback);

    void setReceiveCallback(ReceiveCallback receiveCallback);

    void setEnableNotifyCharacteristic(UUID notifyServiceUuId, UUID notifyCharacteristicUuId);

    void setMtu(int mtu);
    void setRequestMtu(int mtu);
}
