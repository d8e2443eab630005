/*
 * Builds a text report of app, device, carrier and local network details, then pings the loopback
 * address, the local IP and, when known, the Wi-Fi gateway, appending every result to the same
 * StringBuilder. hasNetwork, localIp and gateway are filled early in diagnose and read by its
 * later steps.
 */
package network.diagnose;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class NetworkDiagnose {
    private Boolean hasNetwork;
    private String localIp;
    private String gateway;
    private TelephonyManager telephonyManager = null;

    /**
     * Returns an empty string when the package info lookup throws, so the report line still
     * appears with no value.
     */
    private String getAppVersion(Context mContext) {
        String versionName = "";
        try {
            // get version name
            versionName = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public StringBuilder diagnose(StringBuilder logBuilder, Context context) {
        logBuilder.append("Start Network Diagnose...\n");

        // app info
        logBuilder.append("AppCode: democode\n");
        logBuilder.append("AppName: DemoApp\n");
        logBuilder.append("AppVersion:" + getAppVersion(context) + "\n");

        // phone
        logBuilder.append("phoneType:\t" + Build.MANUFACTURER +
                ":" + Build.BRAND + ":" + Build.MODEL + "\n");
        logBuilder.append("OSVersion:\t" + Build.VERSION.RELEASE + "\n");

        // carrier
        logBuilder.append("carrier:\t" + NetworkUtils.getMobileOperator(context) + "\n");

        // country code and network code
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        logBuilder.append("ISOCountryCode:\t" + telephonyManager.getNetworkCountryIso() + "\n");
        // The operator string begins with the country code in its first three characters and the
        // network code in the next two; for "310260" this logs 310 and 26. Each part is written
        // only when the string is long enough for it.
        String nwOperator = telephonyManager.getNetworkOperator();
        if (nwOperator.length() >= 3) {
            logBuilder.append("MobileCountryCode:\t" + nwOperator.substring(0, 3) + "\n");
        }
        if (nwOperator.length() >= 5) {
            logBuilder.append("MobileNetworkCode:\t" + nwOperator.substring(3, 5) + "\n");
        }

        // local network
        if (NetworkUtils.isNetworkConnected(context)) {
            hasNetwork = true;
            logBuilder.append("Is there network currently:\tyes\n");
        } else {
            hasNetwork = false;
            logBuilder.append("Is there network currently:\tno\n");
        }
        logBuilder.append("Network Type:\t" + NetworkUtils.getNetworkType(context) + "\n");
        if (hasNetwork) {
            // Only a Wi-Fi connection sets gateway; on other network types it keeps its previous
            // value, and the gateway line and ping are skipped while it is null.
            if (("WIFI".equals(NetworkUtils.getNetworkType(context))) ) {
                localIp = NetworkUtils.getWifiIp(context);
                gateway = NetworkUtils.getWifiGateway(context);
            }else{
                localIp = NetworkUtils.getLocalIp();
            }
            logBuilder.append("localIP:\t" + localIp + "\n");
        } else {
            logBuilder.append("localIP:\t127.0.0.1\n");
        }
        if (gateway != null) {
            logBuilder.append("localGateway:\t" + gateway + "\n");

        }

        PingTester pingTester = new PingTester();

        logBuilder = pingTester.pingHost(logBuilder, "127.0.0.1");


        logBuilder = pingTester.pingHost(logBuilder, localIp);

        if (gateway != null) {

            logBuilder = pingTester.pingHost(logBuilder, gateway);
        }

        return logBuilder;
    }
}
