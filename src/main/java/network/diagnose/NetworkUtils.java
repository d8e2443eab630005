/*
 * Gathers network facts through Android system services and java.net: connectivity state and type
 * from ConnectivityManager, Wi-Fi address and gateway from WifiManager, the SIM operator from
 * TelephonyManager, interface addresses from NetworkInterface, and timed name lookups. Every
 * method is static and keeps no state, asks the service afresh on each call, and reports a missing
 * service or absent data as "" or null instead of throwing.
 */
package network.diagnose;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Network facts for the diagnosis report: connectivity, addresses, carrier and DNS lookups.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * Looks the host up; the map holds "remoteInet" (InetAddress[], null on failure) and
     * "useTime" (the milliseconds the lookup took, as a string).
     */
    public static Map<String, Object> resolveDomain(String domain) {
        Map<String, Object> result = new HashMap<>();
        // The clock starts before the lookup, so useTime covers failed lookups too; a name that
        // fails after 30 ms still reports "30" alongside a null address array.
        long start = System.currentTimeMillis();
        InetAddress[] addresses = null;
        try {
            // the diagnosis stand-in's setting (diagnose.host) may point the name at this machine
            addresses = com.smb.LDNetDiagnoService.DiagnoseHosts.resolve(domain);
        } catch (UnknownHostException | SecurityException e) {
            // Both an unknown host and a denied lookup end as null in the map rather than
            // propagating, so callers must null-check remoteInet.
            addresses = null;
        }
        long used = System.currentTimeMillis() - start;
        result.put("remoteInet", addresses);
        result.put("useTime", String.valueOf(used));
        return result;
    }

    /** The SIM operator code (MCC+MNC), or "" when unknown. */
    public static String getMobileOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the operator is reported as "" rather than failing.
        if (tm == null) {
            return "";
        }
        String operator = tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** "WIFI", "MOBILE", another type name, or "" without a network. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is still connecting counts as none, so this agrees with
        // isNetworkConnected.
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // Any other connected type is reported by the platform's own name for it.
        return info.getTypeName();
    }

    public static String getWifiIp(Context context) {
        WifiManager wm = wifiManager(context);
        if (wm == null) {
            return null;
        }
        WifiInfo info = wm.getConnectionInfo();
        // getIpAddress is an int whose lowest byte is the first part; formatIp unpacks it in that
        // order.
        return info == null ? null : formatIp(info.getIpAddress());
    }

    public static String getWifiGateway(Context context) {
        WifiManager wm = wifiManager(context);
        if (wm == null) {
            return null;
        }
        DhcpInfo dhcp = wm.getDhcpInfo();
        // dhcp.gateway uses the same byte order, so it goes through the same formatter.
        return dhcp == null ? null : formatIp(dhcp.gateway);
    }

    /** The first non-loopback IPv4 address of any interface, or null. */
    public static String getLocalIp() {
        try {
            // Interfaces are walked in the order the system lists them and the first IPv4
            // non-loopback address wins; IPv6 addresses are passed over. Any exception, including
            // a null enumeration reaching Collections.list, ends the search with null.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static WifiManager wifiManager(Context context) {
        // The manager is fetched from the application context, so it does not hold on to a passed
        // Activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** WifiManager addresses are little-endian ints. */
    private static String formatIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
