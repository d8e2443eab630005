/*
 * Adapts one scanned BLE device to the WifiDevice contract through a LegacyBleClient. connect()
 * builds the client. Every other operation first checks that a client exists, then sends a typed
 * request and passes the single reply or error to the caller's consumers. Reads and writes of the
 * client and the connection callback happen under the instance lock, including inside the client's
 * listener, so close() cannot interleave with a request being issued. The client field stays set
 * after a drop, so a fresh connection needs close() before connect().
 */
package device.wifi;

import android.util.Log;

import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.example.blelibrary.protocol.ConfigureParams;
import com.example.blelibrary.protocol.OldBLERouterWifiInfo;
import com.example.blelibrary.protocol.WifiNetworkInfo;
import com.example.blelibrary.protocol.WifiState;
import com.example.blelibrary.protocol.standard.Request;
import com.example.blelibrary.protocol.standard.Response;
import com.example.blelibrary.scan.LEDNetWFDevice;
import com.google.gson.reflect.TypeToken;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.activity.DeviceSetup.ble.bean.Control;
import com.welrerio.wifi.activity.DeviceSetup.ble.bean.NetworkType;
import com.welrerio.wifi.activity.DeviceSetup.ble.bean.RemoteInfo;

import util.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import com.example.blelibrary.client.LegacyBleClient;
import com.example.blelibrary.client.LegacyConnectionListener;

import androidx.arch.core.util.Function;

import r2.SimpleObserver;

import androidx.core.util.Consumer;

public class LegacyWifiDevice implements WifiDevice {

    private static final String TAG = "oa.d";

    private LEDNetWFDevice                        device;
    /**
     * Null until connect() and again after close(). While it is null, every request method reports
     * an error instead of using it.
     */
    private LegacyBleClient                    client;
    /**
     * Receives TRUE when the client reports ready and FALSE on a drop. It is cleared only when it
     * returns true, so returning false keeps it registered for later events.
     */
    private Function<Boolean, Boolean> connectionCallback;

    public LegacyWifiDevice(LEDNetWFDevice device) {
        this.device = device;
    }

    /**
     * Reports a missing client through onError synchronously, while the caller still holds the
     * lock, and returns false so the caller stops. Callers without an error consumer pass a
     * logging or completion lambda instead.
     */
    private boolean ensureClient(Consumer<Throwable> onError) {
        if (client == null) {
            onError.accept(new RuntimeException("Not found device client."));
            return false;
        }
        return true;
    }

    @Override
    public void connect() {
        synchronized (this) {
            // Returns while any client exists, even a disconnected one, so repeated calls never
            // open a second connection.
            if (client != null) return;
            client = new LegacyBleClient(
                    App.getInstance(), device.getAddress(), device.getName());
            client.setConnectionListener(new LegacyConnectionListener() {
                @Override
                public void onReady() {
                    // Takes the same instance lock as the public methods, so reading and clearing
                    // the callback cannot overlap setConnectionCallback or close().
                    synchronized (LegacyWifiDevice.this) {
                        if (connectionCallback != null && connectionCallback.apply(Boolean.TRUE)) {
                            connectionCallback = null;
                        }
                    }
                }
                @Override
                public void onDisconnect() {
                    synchronized (LegacyWifiDevice.this) {
                        if (connectionCallback != null && connectionCallback.apply(Boolean.FALSE)) {
                            connectionCallback = null;
                        }
                    }
                }
                @Override
                public void onConnected() { }
            });
            client.connect();
        }
    }

    @Override
    public void listWifi(Consumer<List<BLERouterWifiInfo>> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureClient(onError)) return;
            client.getWifiList().subscribe(new SimpleObserver<List<OldBLERouterWifiInfo>>() {
                @Override
                public void onNext(List<OldBLERouterWifiInfo> legacyList) {
                    List<BLERouterWifiInfo> result = new ArrayList<>();
                    // Each legacy entry is converted with transNew in list order, and an empty
                    // list yields an empty result.
                    for (OldBLERouterWifiInfo old : legacyList) {
                        result.add(old.transNew());
                    }
                    onSuccess.accept(result);
                }
                @Override public void onError(Throwable e) { onError.accept(e); }
            });
        }
    }

    @Override
    public void getNetworkInfo(Consumer<WifiNetworkInfo> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureClient(onError)) return;
            // Request type 4 with an empty payload and a timeout argument of 5000. The reply's
            // payload is passed on unchanged, so a null payload reaches onSuccess as null.
            client.request(
                    new Request<>(4, ""), 5000,
                    new TypeToken<Response<WifiNetworkInfo>>() {}
            ).subscribe(new SimpleObserver<Response<WifiNetworkInfo>>() {
                @Override public void onNext(Response<WifiNetworkInfo> r) {
                    onSuccess.accept(r.getPayload());
                }
                @Override public void onError(Throwable e) { onError.accept(e); }
            });
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            if (client != null) {
                client.close();
                client = null;
                // Clearing the callback means one set before close() never sees events from a
                // later connection; it must be set again after connect().
                connectionCallback = null;
            }
        }
    }

    @Override
    public void sendControl(byte[] cmd, Consumer<byte[]> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureClient(onError)) return;
            // The command travels as type 3 wrapped in a Control, and the reply's hex string is
            // decoded back to bytes before reaching onSuccess.
            client.request(
                    new Request<>(3, new Control(cmd)), 3000,
                    new TypeToken<Response<Control>>() {}
            ).subscribe(new SimpleObserver<Response<Control>>() {
                @Override public void onNext(Response<Control> r) {
                    onSuccess.accept(HexUtils.hexToBytes(r.getPayload().getHex()));
                }
                @Override public void onError(Throwable e) { onError.accept(e); }
            });
        }
    }

    @Override
    public void getStatus(Consumer<HashMap<String, Object>> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureClient(onError)) return;
            client.request(
                    new Request<>(2, ""), 5000,
                    new TypeToken<Response<HashMap<String, Object>>>() {}
            ).subscribe(new SimpleObserver<Response<HashMap<String, Object>>>() {
                @Override public void onNext(Response<HashMap<String, Object>> r) {
                    onSuccess.accept(r.getPayload());
                }
                @Override public void onError(Throwable e) { onError.accept(e); }
            });
        }
    }

    @Override
    public Response<String> sendRaw(byte[] data) {
        return null;
    }

    @Override
    public void disconnect(Consumer<Void> onDone) {
        synchronized (this) {
            // With no client, the caller is still told it is done, so onDone runs on every path:
            // missing client, success and error.
            if (!ensureClient(t -> onDone.accept(null))) return;
            client.disconnect().subscribe(new SimpleObserver<Boolean>() {
                @Override public void onNext(Boolean v) {
                    onDone.accept(null);
                }
                @Override public void onError(Throwable e) {
                    String message = String.valueOf(e.getMessage());
                    Objects.requireNonNull(message);
                    Log.i(TAG, " disconnect " + message);
                    onDone.accept(null);
                }
            });
        }
    }

    @Override
    public void setConnectionCallback(Function<Boolean, Boolean> cb) {
        synchronized (this) {
            connectionCallback = cb;
        }
    }

    @Override
    public void configCloud(String host, String uuid, int port,
                            Consumer<String> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureClient(onError)) return;
            // host holds "...,port,hostname"
            String portStr = host.substring(
                    host.indexOf(",") + 1, host.lastIndexOf(","));
            // Example: host "x,8816,box" gives portStr "8816" and hostname "box". With fewer than
            // two commas, the substring call throws, and a non-numeric port makes parseInt throw;
            // both escape to the caller rather than reaching onError.
            String hostname = host.substring(host.lastIndexOf(",") + 1);
            // Type 1 carries a RemoteInfo built from the parsed values. retry(2L) re-subscribes
            // after an error up to twice, so onError sees only the third failure.
            client.request(
                    new Request<>(1, new RemoteInfo(
                            hostname, Integer.parseInt(portStr), "")),
                    5000,
                    new TypeToken<Response<String>>() {}
            ).retry(2L)
                    .subscribe(new SimpleObserver<Response<String>>() {
                        @Override
                        public void onNext(Response<String> r) { onSuccess.accept(r.getPayload()); }
                        @Override
                        public void onError(Throwable e) { Log.i(TAG, String.valueOf(e.getMessage())); onError.accept(e); }
                    });
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            if (!ensureClient(t -> Log.e(TAG, Objects.requireNonNull(t.getMessage())))) return;
            // Type 7 is sent and started without any result handling, so nothing is reported back
            // to the caller.
            client.send(new Request<>(7, ""))
                    .start();
        }
    }

    @Override
    public void configWifi(String ssid, String password, int errorCode,
                           Consumer<WifiState> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureClient(onError)) return;
            // The SSID is sent as UTF-8 bytes while the password stays a string, and errorCode is
            // passed through untouched.
            client.configure(new ConfigureParams(
                    ssid.getBytes(StandardCharsets.UTF_8), password, errorCode))
                    .subscribe(new SimpleObserver<WifiState>() {
                        @Override
                        public void onNext(WifiState state) { onSuccess.accept(state); }
                        @Override
                        public void onError(Throwable e) {
                            Log.i(TAG, " e " + e.getMessage());
                            onError.accept(e);
                        }
                    });
        }
    }

    @Override
    public void control(byte[] cmd) {
        synchronized (this) {
            if (!ensureClient(t -> Log.e(TAG, Objects.requireNonNull(t.getMessage())))) return;
            // Unlike sendControl, this uses send rather than request and subscribes an empty
            // observer, so any reply is discarded.
            client.send(new Request<>(3, new Control(cmd)))
                    .subscribe(new SimpleObserver<>());
        }
    }

    @Override
    public void switchNetType(int appFlagRaw, Consumer<String> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureClient(onError)) return;
            // Type 8 with a NetworkType built from appFlagRaw; the reply's string payload goes to
            // onSuccess.
            client.request(
                    new Request<>(8, new NetworkType(appFlagRaw)), 5000,
                    new TypeToken<Response<String>>() {}
            ).subscribe(new SimpleObserver<Response<String>>() {
                @Override public void onNext(Response<String> r) { onSuccess.accept(r.getPayload()); }
                @Override public void onError(Throwable e) { onError.accept(e); }
            });
        }
    }
}
