// Stand-in for the maker's BLE library (com.example.blelibrary, not public): told when a
// LegacyBleClient's link is up, when it is ready for requests and when it is gone. Called on the
// main thread.
package com.example.blelibrary.client;

public interface LegacyConnectionListener {
    void onConnected();

    void onReady();

    void onDisconnect();
}
