package device.wifi;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.example.blelibrary.protocol.WifiNetworkInfo;
import com.example.blelibrary.protocol.WifiState;
import com.example.blelibrary.protocol.standard.Response;

import java.util.HashMap;
import java.util.List;

import y0.EmitterConsumer;

/**
 * Common operations for one BLE-configured device. Results arrive asynchronously through onSuccess
 * and onError, except for sendRaw.
 */
public interface WifiDevice {
    void connect();
    void listWifi(EmitterConsumer<List<BLERouterWifiInfo>> onSuccess,
                  EmitterConsumer<Throwable> onError);
    void getNetworkInfo(EmitterConsumer<WifiNetworkInfo> onSuccess,
                        EmitterConsumer<Throwable> onError);
    void close();
    void sendControl(byte[] cmd, EmitterConsumer<byte[]> onSuccess,
                     EmitterConsumer<Throwable> onError);
    void getStatus(EmitterConsumer<HashMap<String, Object>> onSuccess,
                   EmitterConsumer<Throwable> onError);
    /**
     * The only synchronous call. It returns a response or null.
     */
    Response<String> sendRaw(byte[] data);
    void disconnect(EmitterConsumer<Void> onDone);
    /**
     * The callback receives true on ready or connected and false on disconnect. It is dropped once
     * it returns true.
     */
    void setConnectionCallback(m.ValueFunction<Boolean, Boolean> callback);

    /**
     * host uses the "...,port,hostname" form parsed by the implementations.
     */
    void configCloud(String host, String uuid, int appFlagRaw,
                     EmitterConsumer<String> onSuccess, EmitterConsumer<Throwable> onError);

    void reset();

    void configWifi(String username, String password, int errorCode,
                    EmitterConsumer<WifiState> onSuccess, EmitterConsumer<Throwable> onError);

    void control(byte[] cmd);

    void switchNetType(int appFlagRaw, EmitterConsumer<String> onSuccess,
                       EmitterConsumer<Throwable> onError);
}
