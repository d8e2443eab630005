/*
 * Reads Wi-Fi state from Android's WifiManager. The constructor captures one snapshot of the
 * current connection info, which the SSID, BSSID, address and signal getters then read. scan
 * stores the scan results, and getScanResults returns them sorted by signal strength. Static
 * helpers classify frequencies and check whether the active network is Wi-Fi.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CurrentWifiReader {
    private WifiManager wifiManager;// wifi管理系统服务
    private WifiInfo wifiInfo;//当前wifi连接信息
    private List<ScanResult> scanResults;// 扫描出的网络连接列表
    private List<WifiConfiguration> configuredNetworks;

    /**
     * Orders by descending level, strongest signal first: comparing -40 with -70 returns -70 -
     * (-40) = -30, so -40 comes first.
     */
    public class ScanResultLevelComparator implements Comparator<ScanResult> {

        @Override
        public int compare(ScanResult o1, ScanResult o2) {
            return o2.level - o1.level;
        }
    }

    /**
     * wifiInfo stays null if the service is unavailable; later connection changes are not seen by
     * this instance.
     */
    public CurrentWifiReader(Context context) {
        WifiManager wifiService = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager = wifiService;
        wifiInfo = (wifiService != null) ? wifiManager.getConnectionInfo() : null;
    }

    /**
     * Bounds are exclusive: 2412 MHz gives true, 2400 and 2500 give false.
     */
    public static boolean is2GHzFrequency(int freq) {
        return freq > 2400 && freq < 2500;
    }

    /**
     * Exclusive range: 5180 MHz gives true, 4900 gives false.
     */
    public static boolean is5GHzFrequency(int freq) {
        return freq > 4900 && freq < 5900;
    }

    /**
     * Compares the active network's type name with the string WIFI; a missing service or no active
     * network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }

        boolean result = info.getTypeName().equals("WIFI");
        return result;
    }

    /**
     * 获取当前连接WIFI的BSSID
     */
    public String getBssid() {
        // Returns the text NULL when no connection info was captured, but an empty string when the
        // BSSID itself is null; surrounding quotes are stripped.
        if (wifiInfo == null) {
            return "NULL";
        } else {
            String bssid = wifiInfo.getBSSID();
            if (bssid == null) {
                return "";
            }
            if (bssid.startsWith("\"") && bssid.endsWith("\"")) {
                bssid = bssid.substring(1, bssid.length() - 1);
            }
            return bssid;
        }
    }

    /**
     * True when Wi-Fi is on and the phone is associated with a network (it has a network id or
     * an address).
     */
    public boolean isConnected() {
        if (wifiManager == null || wifiInfo == null || !wifiManager.isWifiEnabled()) {
            return false;
        }
        return wifiInfo.getNetworkId() != -1 || wifiInfo.getIpAddress() != 0;
    }

    /**
     * 0 stands both for no captured info and for no assigned address.
     */
    public int getIpAddress() {
        return (wifiInfo == null) ? 0 : wifiInfo.getIpAddress();
    }

    public int getRssi() {
        return (wifiInfo == null) ? 0 : wifiInfo.getRssi();
    }


    /**
     * Returns empty when Wi-Fi is off, no info was captured or the SSID is null; otherwise quotes
     * are removed, so "Home" becomes Home.
     */
    public String getSsid() {
        if (!isWifiEnabled()) {
            return "";
        }
        if (wifiInfo == null) {
            return "";
        }

        if (wifiInfo.getSSID() == null) {
            return "";
        }
        // SSID not reported: look it up among the configured networks
        if (wifiInfo.getSSID().equals("<unknown ssid>")) {
            List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
            if (wifiConfigurations == null) {
                return "";
            }

            // Matches by the current networkId; if no configuration matches, the literal <unknown
            // ssid> is returned.
            for (WifiConfiguration configuration : wifiConfigurations) {
                if (configuration.networkId == wifiInfo.getNetworkId()) {
                    if (TextUtils.isEmpty(configuration.SSID)) {
                        return "";
                    }
                    return configuration.SSID.replace("\"", "");
                }
            }
            return wifiInfo.getSSID().replace("\"", "");
        } else {
            return wifiInfo.getSSID().replace("\"", "");
        }
    }

    /**
     * Sorts the list stored by the last scan in place and returns that same list.
     */
    public List<ScanResult> getScanResults() {
        Collections.sort(scanResults, new ScanResultLevelComparator());
        return scanResults;
    }
    /**
     * 扫描网络接并获取结果
     */
    public void scan() {
        // startScan only requests a scan; getScanResults returns whatever results the system
        // currently holds.
        wifiManager.startScan();
        scanResults = wifiManager.getScanResults();
        configuredNetworks = wifiManager.getConfiguredNetworks();
    }


    /**
     * 获取GateWay 地址
     */
    public String getGatewayAddress() {
        // 获取GateWay 地址
        DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
        // The gateway int keeps the first octet in its low byte, so 0x0101A8C0 formats as
        // 192.168.1.1.
        int key = dhcpinfo.gateway;

        String sGetWayAddr = String.format("%d.%d.%d.%d",
                (key & 0xff),
                (key >> 8 & 0xff),
                (key >> 16 & 0xff),
                (key >> 24 & 0xff)).toString();
        return sGetWayAddr;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

}
