/*
 * Stand-in for the device maker's Wi-Fi library (welrerio.wifi.library.net, not published). It
 * joins a network through WifiManager's configured-network API (Android 9 and older) and reports
 * the outcome once the phone is on the SSID, or as failed after a time limit.
 */
package welrerio.wifi.library.net;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

public class WifiConnectUtils implements WifiConnector {
    /** How long a join may take before it counts as failed. */
    static final long CONNECT_TIMEOUT_MS = 20_000;
    private static final long POLL_MS = 1_000;

    public interface ConnectCallback {
        void onConnected(String ssid);

        void onConnectFailed(String ssid);
    }

    public interface WifiConnectListener {
        void onWifiConnectSuccessful(String ssid);

        void onWifiConnectFailed(String ssid);
    }

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectCallback callback;
    private WifiConnectListener listener;
    private String errorMessage;
    private String pendingSsid;
    private long deadline;

    public WifiConnectUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void setCallback(ConnectCallback callback) {
        this.callback = callback;
    }

    public void setWifiConnectListener(WifiConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void connect(ScanResult scanResult, String password) {
        if (scanResult == null) {
            fail(null);
            return;
        }
        connect(scanResult.SSID, password, authOf(scanResult.capabilities));
    }

    /**
     * auth: 0 open, 1 WEP, anything else WPA/WPA2 personal.
     */
    @SuppressWarnings("deprecation")
    public void connect(String ssid, String password, int auth) {
        if (ssid == null || wifiManager == null) {
            fail(ssid);
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (auth == 0 || password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (auth == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            fail(ssid);
            return;
        }
        wifiManager.reconnect();
        pendingSsid = ssid;
        deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            String ssid = pendingSsid;
            if (ssid == null) {
                return;
            }
            if (ssid.equalsIgnoreCase(currentSsid())) {
                pendingSsid = null;
                succeed(ssid);
            } else if (System.currentTimeMillis() >= deadline) {
                pendingSsid = null;
                fail(ssid);
            } else {
                handler.postDelayed(this, POLL_MS);
            }
        }
    };

    private String currentSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        return info.getSSID().replace("\"", "");
    }

    static int authOf(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        if (capabilities.contains("WPA") || capabilities.contains("PSK") || capabilities.contains("SAE")) {
            return 2;
        }
        if (capabilities.contains("WEP")) {
            return 1;
        }
        return 0;
    }

    void succeed(String ssid) {
        if (callback != null) callback.onConnected(ssid);
        if (listener != null) listener.onWifiConnectSuccessful(ssid);
    }

    void fail(String ssid) {
        errorMessage = "Could not join " + ssid;
        if (callback != null) callback.onConnectFailed(ssid);
        if (listener != null) listener.onWifiConnectFailed(ssid);
    }

    @Override
    public void release() {
        pendingSsid = null;
        handler.removeCallbacks(poll);
    }
}
