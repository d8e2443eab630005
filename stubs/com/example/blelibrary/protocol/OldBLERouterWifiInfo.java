// Stand-in for the maker's BLE library (com.example.blelibrary, not public): one router as listed
// by a module of the first BLE protocol, which names its JSON keys in full.
package com.example.blelibrary.protocol;

public class OldBLERouterWifiInfo {
    private String ssid;
    private int auth;
    private int rssi;
    private String bssid;

    /** The same router in the current protocol's form. */
    public BLERouterWifiInfo transNew() {
        BLERouterWifiInfo info = new BLERouterWifiInfo();
        info.setSsid(ssid);
        info.setAuth(auth);
        info.setRssi(rssi);
        info.setBssid(bssid);
        return info;
    }
}
