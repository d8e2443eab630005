// Stand-in for the maker's BLE library (com.example.blelibrary, not public): the router settings a
// module of the first BLE protocol is configured with.
package com.example.blelibrary.protocol;

import java.io.Serializable;

public class ConfigureParams implements Serializable {
    private final byte[] ssid;
    private final String password;
    private final int auth;

    public ConfigureParams(byte[] ssid, String password, int auth) {
        this.ssid = ssid;
        this.password = password;
        this.auth = auth;
    }

    public byte[] getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public int getAuth() {
        return auth;
    }

    /**
     * The auth mode written as Android's ScanResult capabilities, e.g. 3 gives "[WPA2-PSK]".
     */
    public static String getCapabilities(int auth) {
        switch (auth) {
            case 0:
                return "[ESS]";
            case 1:
                return "[WEP]";
            case 2:
                return "[WPA-PSK]";
            case 3:
                return "[WPA2-PSK]";
            case 4:
                return "[WPA-PSK][WPA2-PSK]";
            case 5:
                return "[WPA2-EAP]";
            case 6:
                return "[SAE]";
            case 7:
                return "[WPA2-PSK][SAE]";
            default:
                return "[" + auth + "]";
        }
    }
}
