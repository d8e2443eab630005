/*
 * Listener for connection lifecycle events: connecting, connected, disconnected, and a final
 * close.
 */
package com.welrerio.hagallbjarkan.gatt;

public interface ConnectCallback{



    void onConnecting();

    void onConnected();

    void onDisconnected();


    void onClose();
}
