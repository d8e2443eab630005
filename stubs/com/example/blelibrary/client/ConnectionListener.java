// Stand-in for the maker's BLE library (com.example.blelibrary, not public): told when a
// BleClient's link is ready for requests and when it is gone. Called on the main thread.
package com.example.blelibrary.client;

public interface ConnectionListener {
    void onConnected();

    void onDisconnect();
}
