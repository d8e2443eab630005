/*
 * Carries one device's network report as parsed fields, exposed through getters only.
 */
package com.welrerio.hagallbjarkan.handler.zghb;

/**
 * The network report of a device (command 0x07), read with Gson from the reply's JSON payload:
 * the Wi-Fi module's MAC, module id and MAC id, its firmware version, the LAN and WAN result codes
 * (0 = reached) and the seconds since the report was taken.
 */
public class WifiNetworkInfo {
    /**
     * Under Gson's default naming these field names must match the JSON keys exactly, case
     * included, so renaming one leaves it unset.
     */
    private String MAC;
    private String MID;
    private String MACID;
    private String lver;
    private int LANcode;
    private int WANcode;
    /**
     * ProvisionException code 1 is the case where this value exceeds 300.
     */
    private int time;

    public String getMAC() {
        return MAC;
    }

    public String getMID() {
        return MID;
    }

    public String getMACID() {
        return MACID;
    }

    public String getLver() {
        return lver;
    }

    public int getLANcode() {
        return LANcode;
    }

    public int getWANcode() {
        return WANcode;
    }

    public int getTime() {
        return time;
    }
}
