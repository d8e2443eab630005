/*
 * Implements WifiDevice for newer devices through a BleClient and a RequestInterface proxy that is
 * built over it once the link comes up. connect() creates the client, and the first onConnected
 * callback builds the proxy. Each operation checks that both exist before issuing a numbered
 * request and passing its reply to the caller's consumers. Most calls are asynchronous, but
 * sendRaw blocks for a reply, and configWifi runs configAndPoll, which sends the router settings
 * and then polls the state with blocking waits. The instance lock guards the client, the proxy and
 * the connection callback, including inside the connection listener.
 */
package device.wifi;

import android.util.Log;

import com.example.blelibrary.client.BleClient;
import com.example.blelibrary.client.BleInterfaceProxy;
import com.example.blelibrary.protocol.BLERouterWifiInfo;
import com.example.blelibrary.protocol.CloudParam;
import com.example.blelibrary.protocol.ConfigRouterParam;
import com.example.blelibrary.protocol.SwitchNetworkType;
import com.example.blelibrary.protocol.WifiNetworkInfo;
import com.example.blelibrary.protocol.WifiState;
import com.example.blelibrary.protocol.standard.Response;
import com.example.blelibrary.scan.LEDNetWFDevice;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.activity.DeviceSetup.ble.device.RequestInterface;

import util.HexUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import androidx.arch.core.util.Function;

import com.example.blelibrary.client.ConnectionListener;

import com.example.blelibrary.client.BleClientImpl;

import r2.BlockingResult;
import r2.Pipeline;
import r2.SimpleObserver;

import io.reactivex.ObservableEmitter;

import app.util.ZLog;

import androidx.core.util.Consumer;

public class RouterWifiDevice implements WifiDevice {

    /**
     * Package-private so WifiStateObserver logs under the same tag.
     */
    static final String TAG = "oa.k";

    /**
     * client and requestInterface are both null before connect() and after close().
     * requestInterface becomes non-null only after the current client reports a connection.
     */
    private BleClient client     = null;
    private RequestInterface                              requestInterface = null;
    private LEDNetWFDevice                       device;
    /**
     * Receives TRUE on each connection and FALSE on each drop, and is cleared only when it returns
     * true.
     */
    private Function<Boolean, Boolean> connectionCallback;

    /**
     * Both the client and the proxy must exist. A call made after connect() but before the link is
     * up fails through onError rather than waiting.
     */
    private boolean ensureReady(Consumer<Throwable> onError) {
        if (requestInterface == null || client == null) {
            onError.accept(new RuntimeException("Not found device request interface."));
            return false;
        }
        return true;
    }

    public RouterWifiDevice(LEDNetWFDevice device) {
        this.device = device;
    }

    /**
     * Returns null before connect() or after close().
     */
    public BleClient getClient() {
        return client;
    }

    @Override
    public void connect() {
        synchronized (this) {
            // When already fully connected there is nothing to do. A client without a proxy counts
            // as an attempt that never connected and is replaced below.
            if (client != null && requestInterface != null) return;
            if (client != null) {
                // The old client's drop must not reach the callback the new client shares.
                client.setConnectionListener(null);
                client.disconnect();
            }
            client = new BleClientImpl(
                    App.getInstance(), device.getAddress());
            client.setConnectionListener(new ConnectionListener() {
                @Override
                public void onConnected() {
                    synchronized (RouterWifiDevice.this) {
                        // The proxy is built once per client, and later onConnected events on the
                        // same client keep it. close() nulls it, so the next client gets a fresh
                        // proxy.
                        if (requestInterface == null) {
                            BleInterfaceProxy proxy = new BleInterfaceProxy(client);
                            requestInterface = proxy.getInterface(RequestInterface.class);
                        }
                        if (connectionCallback != null && connectionCallback.apply(Boolean.TRUE)) {
                            connectionCallback = null;
                        }
                    }
                }
                @Override
                public void onDisconnect() {
                    synchronized (RouterWifiDevice.this) {
                        if (connectionCallback != null && connectionCallback.apply(Boolean.FALSE)) {
                            connectionCallback = null;
                        }
                    }
                }
            });
            client.connect(true);
        }
    }

    @Override
    public void listWifi(Consumer<List<BLERouterWifiInfo>> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureReady(onError)) return;
            // retry(5L) re-subscribes after an error up to five times, so onError sees only the
            // sixth failure. Only that final error is logged, with its hash code.
            requestInterface.wifiList(1, 5000, "")
                    .retry(5L)
                    .subscribe(new SimpleObserver<Response<List<BLERouterWifiInfo>>>() {
                        @Override
                        public void onNext(Response<List<BLERouterWifiInfo>> r) { onSuccess.accept(r.getPayload()); }
                        @Override
                        public void onError(Throwable e) {
                            Log.i(TAG, " onError : " + e.hashCode() + " e " + e.getMessage());
                            onError.accept(e);
                        }
                    });
        }
    }

    @Override
    public void getNetworkInfo(Consumer<WifiNetworkInfo> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureReady(onError)) return;
            // Request type 7 with an empty payload, retried up to twice after errors.
            requestInterface.checkNetwork(7, "")
                    .retry(2L)
                    .subscribe(new SimpleObserver<Response<WifiNetworkInfo>>() {
                        @Override public void onNext(Response<WifiNetworkInfo> r) { onSuccess.accept(r.getPayload()); }
                        @Override public void onError(Throwable e) {
                            Log.i(TAG, " e " + e.getMessage());
                            onError.accept(e);
                        }
                    });
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            if (client != null) {
                client.disconnect();
                // Unlike connect(), this keeps connectionCallback, so a callback set earlier also
                // receives events from the next connection.
                client = null;
                requestInterface = null;
            }
        }
    }

    @Override
    public void sendControl(byte[] cmd, Consumer<byte[]> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureReady(onError)) return;
            // Type 10 carries the raw command bytes. The reply payload is a hex string that is
            // decoded back to bytes.
            requestInterface.request(10, cmd)
                    .subscribe(new SimpleObserver<Response<String>>() {
                        @Override public void onNext(Response<String> r) {
                            onSuccess.accept(HexUtils.hexToBytes(r.getPayload()));
                        }
                        @Override public void onError(Throwable e) { onError.accept(e); }
                    });
        }
    }

    @Override
    public void getStatus(Consumer<HashMap<String, Object>> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureReady(onError)) return;
            // Type 6 with an empty payload; the reply map is passed on as is.
            requestInterface.checkLog(6, "")
                    .subscribe(new SimpleObserver<Response<HashMap<String, Object>>>() {
                        @Override public void onNext(Response<HashMap<String, Object>> r) { onSuccess.accept(r.getPayload()); }
                        @Override public void onError(Throwable e) { onError.accept(e); }
                    });
        }
    }

    @Override
    public Response<String> sendRaw(byte[] data) {
        // Blocks the calling thread while holding the instance lock, so every other call on this
        // device waits until the reply arrives or the 5 s wait ends.
        synchronized (this) {
            // Returns null when the device is not ready; ensureReady's error is only logged here.
            if (!ensureReady(t -> Log.e(TAG, Objects.requireNonNull(t.getMessage())))) return null;
            BlockingResult<Response<String>> slot = new BlockingResult<>();
            requestInterface.request(10, data)
                    .subscribe(new SimpleObserver<Response<String>>() {
                        @Override public void onNext(Response<String> r) { slot.setResult(r); }
                        @Override public void onError(Throwable e) { slot.setError(e); }
                    });
            // If await throws, its message is logged and null is returned, so callers cannot tell
            // a failed wait from a missing proxy.
            try {
                return slot.await(5000);
            } catch (Throwable e) {
                Log.i(TAG, String.valueOf(e.getMessage()));
                return null;
            }
        }
    }

    @Override
    public void disconnect(Consumer<Void> onDone) {
        synchronized (this) {
            if (!ensureReady(t -> onDone.accept(null))) return;
            // The disconnect request is issued without observing a reply, and onDone runs right
            // afterwards. A device that is not ready also gets onDone.
            requestInterface.disconnect(2, "");
            onDone.accept(null);
        }
    }

    @Override
    public void setConnectionCallback(Function<Boolean, Boolean> cb) {
        synchronized (this) {
            connectionCallback = cb;
        }
    }

    @Override
    public void configCloud(String host, String uuid, int appFlagRaw,
                            Consumer<String> onSuccess, Consumer<Throwable> onError) {
        // Logged before the lock is taken, so it appears even when the device is not ready.
        ZLog.logVerbose(TAG, "AppFlagForRemoteTCP configCloud uuid=" + uuid + ",appFlag=" + appFlagRaw);
        synchronized (this) {
            if (!ensureReady(onError)) return;
            // host holds "...,port,hostname"
            String portStr  = host.substring(host.indexOf(",") + 1, host.lastIndexOf(","));
            // Example: host "x,8816,box" yields portStr "8816" and hostname "box". Fewer than two
            // commas makes substring throw, and a non-numeric port makes parseInt throw; both
            // reach the caller directly, not onError.
            String hostname = host.substring(host.lastIndexOf(",") + 1);
            // Type 5 carries hostname, port, uuid and appFlagRaw in one CloudParam, with up to two
            // retries after an error.
            requestInterface.configCloud(5,
                    new CloudParam(hostname, Integer.parseInt(portStr), uuid, appFlagRaw))
                    .retry(2L)
                    .subscribe(new SimpleObserver<Response<String>>() {
                        @Override public void onNext(Response<String> r) { onSuccess.accept(r.getPayload()); }
                        @Override public void onError(Throwable e) { onError.accept(e); }
                    });
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            if (!ensureReady(t -> Log.e(TAG, Objects.requireNonNull(t.getMessage())))) return;
            // Type 8 is issued with no observer, so the caller learns nothing about the outcome.
            requestInterface.resetDevice(8, "");
        }
    }

    @Override
    public void configWifi(String ssid, String password, int errorCode,
                           Consumer<WifiState> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureReady(onError)) return;
            // The blocking poll loop runs as the pipeline's source, and the single state or error
            // it emits is passed on to the caller's consumers.
            Pipeline.create(emitter -> configAndPoll(ssid, password, emitter))
                    .subscribe(new SimpleObserver<WifiState>() {
                        @Override public void onNext(WifiState state) { onSuccess.accept(state); }
                        @Override public void onError(Throwable e) { onError.accept(e); }
                    });
        }
    }

    // Sends the router settings, then polls the Wi-Fi state up to 30 times until a final state arrives.
    private void configAndPoll(String ssid, String password, ObservableEmitter emitter)
            throws InterruptedException {
        // The configure request's reply is discarded by an empty observer, and polling starts
        // without waiting for it, so only the polled state decides the outcome.
        requestInterface.configRouter(4, 10000, new ConfigRouterParam(ssid, password))
                .subscribe(new SimpleObserver<>());
        int attempts = 0;
        // Each poll waits up to 10 s for a reply, then sleeps 2 s before the next one. Thirty
        // polls can therefore take up to about 360 s. If every poll returns 2 or 3, the method
        // ends by calling onError.
        while (attempts < 30) {
            // Each poll gets a fresh result slot, so a late reply to an earlier poll fills that
            // poll's old slot and cannot satisfy this wait.
            BlockingResult<Response<WifiState>> slot = new BlockingResult<>();
            requestInterface.wifiState(3, "")
                    .subscribe(new WifiStateObserver(this, slot));
            try {
                // Anything await throws, a null payload, or an unknown code all land in the catch
                // and end the loop through emitter.onError.
                Response<WifiState> resp = slot.await(10_000);
                int code = resp.getPayload().getState();
                // States 4, 1, 8, 9 and 5 are final: the payload is emitted once and the loop
                // ends. Example: replies 3, 2, 4 cause two 2-second sleeps, and the third poll
                // emits the state-4 payload.
                if (4 == code) { emitter.onNext(resp.getPayload()); return; }
                if (1 == code) { emitter.onNext(resp.getPayload()); return; }
                if (8 == code) { emitter.onNext(resp.getPayload()); return; }
                if (9 == code) { emitter.onNext(resp.getPayload()); return; }
                if (5 == code) { emitter.onNext(resp.getPayload()); return; }
                // States 3 and 2 mean the setup is still in progress; any other code throws and is
                // reported as an error.
                if (3 == code) { /* keep polling */ }
                else if (2 == code) { /* keep polling */ }
                else throw new RuntimeException("Unknown state code " + code);
                // Reached only for states 2 and 3, since every other code has already returned or
                // thrown.
                Log.e(TAG, "wifi status : " + resp.getPayload().getState());
            } catch (Throwable e) {
                emitter.onError(e);
                return;
            }
            // An interrupt here leaves the method as an InterruptedException instead of going
            // through the emitter.
            Thread.sleep(2000L);
            attempts++;
        }
        emitter.onError(new RuntimeException("Wifi state did not reach a final state"));
    }

    @Override
    public void control(byte[] cmd) {
        synchronized (this) {
            if (!ensureReady(t -> Log.e(TAG, Objects.requireNonNull(t.getMessage())))) return;
            // Type 11 with the raw bytes. No reply is observed here.
            requestInterface.control(11, cmd);
        }
    }

    @Override
    public void switchNetType(int appFlagRaw, Consumer<String> onSuccess, Consumer<Throwable> onError) {
        synchronized (this) {
            if (!ensureReady(onError)) return;
            // Type 9 with a SwitchNetworkType built from appFlagRaw; the reply's string payload
            // goes to onSuccess.
            requestInterface.switchNetType(9, new SwitchNetworkType(appFlagRaw))
                    .subscribe(new SimpleObserver<Response<String>>() {
                        @Override public void onNext(Response<String> r) { onSuccess.accept(r.getPayload()); }
                        @Override public void onError(Throwable e) { onError.accept(e); }
                    });
        }
    }
}
