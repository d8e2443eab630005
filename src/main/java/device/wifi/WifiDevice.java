/*
 * Declares the operations shared by the two BLE device implementations: connection lifecycle,
 * Wi-Fi listing and configuration, cloud setup, status and command exchange. Asynchronous calls
 * report through onSuccess and onError consumers, while sendRaw returns its response directly.
 */
package device.wifi;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.example.blelibrary.protocol.WifiNetworkInfo;
import com.example.blelibrary.protocol.WifiState;
import com.example.blelibrary.protocol.standard.Response;

import java.util.HashMap;
import java.util.List;

import androidx.core.util.Consumer;

public interface WifiDevice {
    void connect();
    void listWifi(Consumer<List<BLERouterWifiInfo>> onSuccess,
                  Consumer<Throwable> onError);
    void getNetworkInfo(Consumer<WifiNetworkInfo> onSuccess,
                        Consumer<Throwable> onError);
    void close();
    void sendControl(byte[] cmd, Consumer<byte[]> onSuccess,
                     Consumer<Throwable> onError);
    void getStatus(Consumer<HashMap<String, Object>> onSuccess,
                   Consumer<Throwable> onError);
    Response<String> sendRaw(byte[] data);
    void disconnect(Consumer<Void> onDone);
    /**
     * In both implementations shown, the callback gets TRUE on connect and FALSE on a drop, and is
     * dropped once it returns true.
     */
    void setConnectionCallback(androidx.arch.core.util.Function<Boolean, Boolean> callback);

    void configCloud(String host, String uuid, int appFlagRaw,
                     Consumer<String> onSuccess, Consumer<Throwable> onError);

    void reset();

    void configWifi(String username, String password, int errorCode,
                    Consumer<WifiState> onSuccess, Consumer<Throwable> onError);

    void control(byte[] cmd);

    void switchNetType(int appFlagRaw, Consumer<String> onSuccess,
                       Consumer<Throwable> onError);
}
