// Stand-in for the maker's BLE library (com.example.blelibrary, not public): a GATT link to one
// Wi-Fi module, carrying requests (a command id and a body) and the module's replies.
package com.example.blelibrary.client;

import io.reactivex.Observable;

public interface BleClient {
    void setConnectionListener(ConnectionListener listener);

    /** Opens the link; autoConnect as in BluetoothDevice.connectGatt. */
    void connect(boolean autoConnect);

    /** Closes the link; requests still waiting fail. */
    void disconnect();

    /** Sends one message when subscribed; emits whether every chunk was written. */
    Observable<Boolean> write(int cmdId, byte[] payload);

    /** Sends one message when subscribed and emits the payload of the module's reply with the same command id. */
    Observable<byte[]> request(int cmdId, byte[] payload, long timeoutMs);
}
