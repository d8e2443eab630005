/*
 * Stand-in for the device maker's Wi-Fi library (welrerio.wifi.library.net, not published). On
 * Android 10 and later an app can no longer add networks, so the connector asks the system for the
 * network with a WifiNetworkSpecifier; one shared connector holds that request until release().
 */
package welrerio.wifi.library.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;

public final class WifiConnectorFactory {
    private static SpecifierConnector instance;

    private WifiConnectorFactory() {
    }

    public static synchronized WifiConnector create(Context context) {
        if (instance == null) {
            instance = new SpecifierConnector(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @TargetApi(29)
    static final class SpecifierConnector implements WifiConnector {
        private final ConnectivityManager connectivityManager;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private WifiConnectUtils.ConnectCallback callback;
        private ConnectivityManager.NetworkCallback networkCallback;
        private String errorMessage;

        SpecifierConnector(Context context) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        @Override
        public void setCallback(WifiConnectUtils.ConnectCallback callback) {
            this.callback = callback;
        }

        @Override
        public void setErrorMessage(String message) {
            errorMessage = message;
        }

        @Override
        public void connect(ScanResult scanResult, String password) {
            release();
            final String ssid = scanResult == null ? null : scanResult.SSID;
            if (ssid == null || connectivityManager == null) {
                report(ssid, false);
                return;
            }
            WifiNetworkSpecifier.Builder spec = new WifiNetworkSpecifier.Builder().setSsid(ssid);
            if (password != null && !password.isEmpty()
                    && WifiConnectUtils.authOf(scanResult.capabilities) != 0) {
                spec.setWpa2Passphrase(password);
            }
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(spec.build())
                    .build();
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    connectivityManager.bindProcessToNetwork(network);
                    report(ssid, true);
                }

                @Override
                public void onUnavailable() {
                    report(ssid, false);
                }
            };
            connectivityManager.requestNetwork(request, networkCallback,
                    (int) WifiConnectUtils.CONNECT_TIMEOUT_MS);
        }

        private void report(String ssid, boolean ok) {
            handler.post(() -> {
                WifiConnectUtils.ConnectCallback cb = callback;
                if (cb == null) return;
                if (ok) {
                    cb.onConnected(ssid);
                } else {
                    errorMessage = "Could not join " + ssid;
                    cb.onConnectFailed(ssid);
                }
            });
        }

        @Override
        public void release() {
            if (networkCallback != null && connectivityManager != null) {
                connectivityManager.bindProcessToNetwork(null);
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (IllegalArgumentException ignored) {
                }
                networkCallback = null;
            }
        }
    }
}
