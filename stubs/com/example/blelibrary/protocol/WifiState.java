// Stand-in for the maker's BLE library (com.example.blelibrary, not public): the Wi-Fi connection
// state a module reports while it joins a router.
package com.example.blelibrary.protocol;

import java.io.Serializable;

public class WifiState implements Serializable {
    private int state;

    public int getState() {
        return state;
    }
}
