// Stand-in for the maker's BLE library (com.example.blelibrary, not public): the client of a
// module of the first BLE protocol. It speaks over the same GATT link as BleClientImpl; requests
// are Request objects (id and body) answered by a Response, and the router list (request 5) and
// the router settings (request 6) have calls of their own. Replies arrive on the main thread.
package com.example.blelibrary.client;

import android.content.Context;

import com.example.blelibrary.protocol.ConfigureParams;
import com.example.blelibrary.protocol.OldBLERouterWifiInfo;
import com.example.blelibrary.protocol.WifiState;
import com.example.blelibrary.protocol.standard.Request;
import com.example.blelibrary.protocol.standard.Response;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class LegacyBleClient {
    static final int REQUEST_WIFI_LIST = 5;
    static final int REQUEST_CONFIGURE = 6;
    private static final int WIFI_LIST_TIMEOUT_MS = 10000;
    private static final int CONFIGURE_TIMEOUT_MS = 30000;

    private final BleClientImpl client;
    private final String name;

    public LegacyBleClient(Context context, String address, String name) {
        this.client = new BleClientImpl(context, address);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setConnectionListener(LegacyConnectionListener listener) {
        client.setConnectionListener(new ConnectionListener() {
            @Override
            public void onConnected() {
                listener.onConnected();
                listener.onReady();
            }

            @Override
            public void onDisconnect() {
                listener.onDisconnect();
            }
        });
    }

    public void connect() {
        client.connect(false);
    }

    public void close() {
        client.disconnect();
    }

    /** Closes the link; emits true once it is closed. */
    public Observable<Boolean> disconnect() {
        return Observable.fromCallable(() -> {
            client.disconnect();
            return Boolean.TRUE;
        }).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<OldBLERouterWifiInfo>> getWifiList() {
        return request(new Request<>(REQUEST_WIFI_LIST, ""), WIFI_LIST_TIMEOUT_MS,
                new TypeToken<Response<List<OldBLERouterWifiInfo>>>() {}).map(Response::getPayload);
    }

    /** Gives the module its router; emits the Wi-Fi state the module reached. */
    public Observable<WifiState> configure(ConfigureParams params) {
        Map<String, Object> body = new HashMap<>();
        body.put("ssid", new String(params.getSsid(), StandardCharsets.UTF_8));
        body.put("pwd", params.getPassword());
        body.put("auth", params.getAuth());
        return request(new Request<>(REQUEST_CONFIGURE, body), CONFIGURE_TIMEOUT_MS,
                new TypeToken<Response<WifiState>>() {}).map(Response::getPayload);
    }

    public <T, R> Observable<Response<R>> request(Request<T> request, int timeoutMs, TypeToken<Response<R>> responseType) {
        return client.request(request.getId(), BodyCodec.encode(request.getBody()), timeoutMs)
                .map(reply -> BodyCodec.<Response<R>>decode(request.getId(), reply, responseType.getType()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Writes the request without waiting for an answer. */
    public <T> WriteCall send(Request<T> request) {
        return new WriteCall(client.write(request.getId(), BodyCodec.encode(request.getBody())));
    }
}
