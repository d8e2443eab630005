// Stand-in for the maker's BLE library (com.example.blelibrary, not public): the network report a
// Wi-Fi module sends over BLE (request 7), read with Gson from the reply's JSON payload.
package com.example.blelibrary.protocol;

public class WifiNetworkInfo {
    private String MAC;
    private String MID;
    private String MACID;
    private String lver;
    private int LANcode;
    private int WANcode;
    private int time;

    /** The Wi-Fi module's MAC address. */
    public String getMAC() {
        return MAC;
    }

    /** The module id (module type name). */
    public String getMID() {
        return MID;
    }

    public String getMACID() {
        return MACID;
    }

    /** The module's firmware version, empty when it reports none. */
    public String getLver() {
        return lver;
    }

    /** 0 once the module has reached the router. */
    public int getLANcode() {
        return LANcode;
    }

    /** 0 once the module has reached the cloud. */
    public int getWANcode() {
        return WANcode;
    }
}
