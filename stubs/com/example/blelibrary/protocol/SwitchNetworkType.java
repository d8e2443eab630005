// Stand-in for the maker's BLE library (com.example.blelibrary, not public): request body that
// switches a module's network type.
package com.example.blelibrary.protocol;

public class SwitchNetworkType {
    private int type;

    public SwitchNetworkType(int type) {
        this.type = type;
    }
}
