/*
 * Static helpers for judging the phone's current Wi-Fi and for small numeric conversions.
 * isTargetRouter reads the connection through CurrentWifiReader and combines isSupportedWifiName
 * with an address check; the isDevice and isOn methods simply forward to those two. formatDuration
 * fills localized templates by replacing {Hour}, {Minute} and {Second}. The remaining helpers
 * blend colour channels, clamp or scale values, and look for VPN interfaces.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import network.CurrentWifiReader;

import com.liteWRX.wifi.R;

import network.IpAddressUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class AppUtils {
    /**
     * Each is an opaque ARGB int, since Color.rgb sets alpha to 255.
     */
    public static final int COLOR_ORANGE = Color.rgb(255, 197, 143),
                            COLOR_DEEP_ORANGE = Color.rgb(255, 136, 13),
                            COLOR_PEACH = Color.rgb(255, 199, 154),
                            COLOR_CREAM = Color.rgb(255, 237, 222),
                            COLOR_LAVENDER_WHITE = Color.rgb(235, 238, 255);
    /**
     * A linear mix that moves toward end as ratio falls: ratio 1 gives start and ratio 0 gives
     * end. With start 0, end 200 and ratio 0.25 the sum is 150, which the byte cast stores as
     * -106, and & 0xFF turns it back into 150.
     */
    public static byte blend(float ratio, int start, int end) {
        return (byte)(start + (end - start) * (1.0F - ratio));
    }
    public static boolean isSupportedDeviceName(String name) {
        // Order matters only for speed: the longer "HF-LPB100-ZJ0xx" prefixes already match the
        // shorter "HF-LPB100-ZJ" test above them. An empty name also counts as supported, and a null
        // name throws.
        return name.startsWith("HF-LPB100-ZJ") ||
               name.startsWith("HF-LPB100-ZJ002") ||
               name.startsWith("HF-LPB100-ZJ001") ||
               name.startsWith("HF-LPB100-ZJ011") ||
               name.startsWith("HF-A11-ZJ00") ||
               name.startsWith("HF-A11-ZJ") ||
               name.isEmpty() ||
               name.startsWith("AK001-ZJ") ||
               name.startsWith("ZJ-RDA");
    }
    public static boolean isSupportedWifiName(String wifiName) {
        // Every double quote is removed first, so a quoted SSID matches the same prefixes as the
        // bare name; a null wifiName throws.
        String name = wifiName.replace("\"", "");
        return (name.startsWith("Armacost") ||
               name.startsWith("LEDnet") ||
               name.startsWith("FluxNet"));
    }
    public static boolean isTargetRouter(CurrentWifiReader wifiReader) {
        if (wifiReader.isConnected()) {
            String ssid = wifiReader.getSsid();
            // getBssid must not return null, because toUpperCase is called on it before any check.
            String bssid = wifiReader.getBssid().toUpperCase();
            String ip = IpAddressUtils.toIpString(wifiReader.getIpAddress());
            if (ssid != null && !ssid.isEmpty() &&
                    !bssid.isEmpty() &&
                    !ip.isEmpty() && !ip.equalsIgnoreCase("0.0.0.0")) {
                return isSupportedWifiName(ssid) && ip.startsWith("10.10.123.");
            }
        }
        return false;
    }

    /**
     * Formats a duration given in seconds with the localized short time strings.
     */
    public static String formatDuration(Context context, int totalSecond) {
        // Chooses by size: under 60 seconds, negatives included, uses the seconds template;
        // exactly 60 or 3600 gives a whole unit; below an hour gives minutes with optional
        // seconds; anything longer gives hours and minutes.
        if (totalSecond < 60)
            return context.getString(R.string.TIME_short_second).replace("{Second}", String.valueOf(totalSecond));
        else if (totalSecond == 60)
            return context.getString(R.string.TIME_short_minute).replace("{Minute}",String.valueOf(1));
        else if (totalSecond < 3600) {
            // For example, 125 gives minute 2 and second 5, while 180 gives second 0 and the
            // minutes-only text.
            int minute = totalSecond / 60,
                second = totalSecond - minute * 60;
            if (second > 0) {
                return context.getString(R.string.TIME_short_minute_second).replace("{Minute}",String.valueOf(minute)).replace("{Second}",String.valueOf(second));
            } else {
                return context.getString(R.string.TIME_short_minute).replace("{Minute}",String.valueOf(minute));
            }
        }
        else if (totalSecond == 3600)
            return "1 " + context.getString(R.string.TIMER_SUN_hours);
        else {
            // For example, 3700 gives hour 1 and minute 1, and the 40 leftover seconds are
            // dropped; 7200 shows 2 hours and 0 minutes.
            int hour = totalSecond / 3600,
                minute = (totalSecond - hour * 3600) / 60;
            return context.getString(R.string.TIME_short_hours_minute).replace("{Hour}",String.valueOf(hour)).replace("{Minute}",String.valueOf(minute));
        }
    }
    /** The SSID is one a device's own access point broadcasts. */
    public static boolean isDeviceSsid(String ssid) {
        return isSupportedWifiName(ssid);
    }

    public static boolean isDeviceApSsid(String ssid) {
        return isSupportedWifiName(ssid);
    }

    /** The phone is joined to a device's own access point. */
    public static boolean isOnDeviceApWifi(CurrentWifiReader wifiReader) {
        return isTargetRouter(wifiReader);
    }

    public static boolean isOnDeviceWifi(CurrentWifiReader wifiReader) {
        return isTargetRouter(wifiReader);
    }

    public static String formatOverDuration(Context context, int totalSecond) {
        return formatDuration(context, totalSecond);
    }

    /** The value rounded and held within min..max, e.g. 40.2 within 1..31 gives 31. */
    public static int clamp(float value, int min, int max) {
        return Math.max(min, Math.min(max, Math.round(value)));
    }

    /** A ratio 0..1 mapped onto min..max, e.g. 0.5 onto 1..31 gives 16. */
    public static int scaleToRange(float ratio, int min, int max) {
        return Math.round(min + (max - min) * ratio);
    }

    public static boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();

            if(niList != null) {

                for (NetworkInterface intf : Collections.list(niList)) {

                    // Down interfaces and interfaces with no address are skipped, so an idle
                    // tunnel does not count.
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }

                    Log.d("SMB", "isVpnUsed() NetworkInterface Name: " + intf.getName());
                    // Only the names tun0 and ppp0 count as a VPN; any Throwable while listing
                    // interfaces ends in false.
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }
}
