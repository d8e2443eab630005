// Stand-in for the maker's BLE library (com.example.blelibrary, not public): one router a Wi-Fi
// module sees, as listed over BLE (request 1). The JSON keys are one letter: s = SSID, a = auth
// mode, r = RSSI, b = BSSID.
package com.example.blelibrary.protocol;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BLERouterWifiInfo implements Serializable {
    @SerializedName("s")
    private String ssid;
    /** Auth mode: 0 open, 1 WEP, 2 WPA-PSK, 3 WPA2-PSK, 4 WPA/WPA2-PSK, 5 WPA2-EAP, 6 and up WPA3. */
    @SerializedName("a")
    private int auth;
    @SerializedName("r")
    private int rssi;
    @SerializedName("b")
    private String bssid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }
}
