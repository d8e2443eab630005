/*
 * Stand-in for the device maker's Wi-Fi library (welrerio.wifi.library.net, not published): joins
 * the phone to a Wi-Fi network, such as a device's own access point or the home router.
 */
package welrerio.wifi.library.net;

import android.net.wifi.ScanResult;

public interface WifiConnector {
    void setCallback(WifiConnectUtils.ConnectCallback callback);

    /** Keeps the last failure text for error reports. */
    void setErrorMessage(String message);

    void connect(ScanResult scanResult, String password);

    /** Gives back whatever the connector holds (a requested network, a pending check). */
    void release();
}
