/*
 * Holds one Wi-Fi network from a phone scan: SSID, signal level, auth mode and encryption strings,
 * and the raw ScanResult. fromScanResults derives the two strings from the capabilities text, and
 * getSecurityType turns them into a numeric code. toRouterInfos combines that code with the SSID,
 * the RSSI and the ScanResult's BSSID to build BLERouterWifiInfo objects. BleWifiInfo extends this
 * class and appends its own parcel fields after these.
 */
package com.welrerio.wifi.Model;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.example.blelibrary.protocol.BLERouterWifiInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiInfo implements Parcelable {
    private String authMode;
    private String encryption;
    private int rssi = 0;
    private String ssid;
    private ScanResult scanResult;

    public WifiInfo() {

    }

    /**
     * Makes one router entry per input, in list order. Each input must carry a ScanResult for its
     * BSSID and the auth and encryption strings getSecurityType reads, as items built by
     * fromScanResults do.
     */
    public static ArrayList<BLERouterWifiInfo> toRouterInfos(List<WifiInfo> results) {
        ArrayList<BLERouterWifiInfo> wifiInfos = new ArrayList<>();
        for (WifiInfo wifiInfo : results) {
            BLERouterWifiInfo routerWifiInfo = new BLERouterWifiInfo();

            routerWifiInfo.setAuth(wifiInfo.getSecurityType());
            routerWifiInfo.setBssid(wifiInfo.scanResult.BSSID);
            routerWifiInfo.setSsid(wifiInfo.getSsid());
            routerWifiInfo.setRssi(wifiInfo.rssi);

            wifiInfos.add(routerWifiInfo);
        }
        return wifiInfos;
    }

    /**
     * Skips entries with a null or empty SSID and keeps the rest in scan order, taking RSSI from
     * the ScanResult level.
     */
    public static ArrayList<WifiInfo> fromScanResults(List<ScanResult> results) {
        ArrayList<WifiInfo> wifiInfos = new ArrayList<>();
        for (ScanResult scanResult : results) {
            if (TextUtils.isEmpty(scanResult.SSID)) {
                continue;
            }
            scanResult.SSID.replace("\"", "");
            WifiInfo wifiInfo = new WifiInfo();
            wifiInfo.setRssi(scanResult.level);
            wifiInfo.setSsid(scanResult.SSID);
            wifiInfo.setScanResult(scanResult);
            String flag = scanResult.capabilities;
            // WPA2-PSK is tested before WPA-PSK, so a network advertising both is reported as
            // WPA2PSK. In either case any mention of TKIP, even beside CCMP, selects TKIP;
            // otherwise the encryption is AES.
            if (flag.indexOf("WPA2-PSK") >= 0) {
                wifiInfo.setAuthMode("WPA2PSK");
                if (flag.indexOf("TKIP") <= -1) {
                    wifiInfo.setEncryption("AES");
                } else {
                    wifiInfo.setEncryption("TKIP");
                }
            } else if (flag.indexOf("WPA-PSK") >= 0) {
                wifiInfo.setAuthMode("WPAPSK");
                if (flag.indexOf("TKIP") <= -1) {
                    wifiInfo.setEncryption("AES");
                } else {
                    wifiInfo.setEncryption("TKIP");
                }
            } else if (flag.indexOf("WEP") >= 0) {
                wifiInfo.setAuthMode("OPEN");
                wifiInfo.setEncryption("WEP");
            } else if (flag.indexOf("RSN-PSK") >= 0) {
                wifiInfo.setAuthMode("RSNPSK");
                wifiInfo.setEncryption("NONE");
            } else {
                wifiInfo.setAuthMode("OPEN");
                wifiInfo.setEncryption("NONE");
            }
            wifiInfos.add(wifiInfo);
        }
        return wifiInfos;
    }

    /**
     * Reads in the order writeToParcel writes: encryption, authMode, rssi, ssid, then the
     * ScanResult. BleWifiInfo calls this first, so changing it also shifts that subclass's layout.
     */
    protected WifiInfo(Parcel in) {
        encryption = in.readString();
        authMode = in.readString();
        rssi = in.readInt();
        ssid = in.readString();
        scanResult = in.readParcelable(ScanResult.class.getClassLoader());
    }

    public String getAuthMode() {
        return authMode;
    }

    public String getEncryption() {
        return encryption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Maps the strings from fromScanResults to a code. WPA2PSK and WPAPSK give 3 through the WPA
     * prefix, WEP encryption gives 1, RSNPSK gives 6, and OPEN with NONE falls through to 0. The
     * prefix test comes first, so a WPA auth mode wins over any encryption.
     */
    public int getSecurityType() {
        int securityType = 0;
        if (authMode.startsWith("WPA")) {
            securityType = 3;
        } else if (encryption.equalsIgnoreCase("WEP")) {
            securityType = 1;
        } else if (authMode.equalsIgnoreCase("RSNPSK")) {
            securityType = 6;
        }

        return securityType;
    }

    public String getEncryptType() {
        return getEncryption();
    }

    /** The security type code the device's router setup takes (see getSecurityType). */
    public int getAuthModeType() {
        return getSecurityType();
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(encryption);
        dest.writeString(authMode);
        dest.writeInt(rssi);
        dest.writeString(ssid);
        dest.writeParcelable(scanResult, flags);
    }

    public static final Creator<WifiInfo> CREATOR = new Creator<WifiInfo>() {
        @Override
        public WifiInfo createFromParcel(Parcel in) {
            return new WifiInfo(in);
        }

        @Override
        public WifiInfo[] newArray(int size) {
            return new WifiInfo[size];
        }
    };
}
