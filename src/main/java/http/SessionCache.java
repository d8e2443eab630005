/*
 * A single shared instance lazily builds one Retrofit and caches one service per interface;
 * getService and reset are synchronised, so a reset cannot interleave with a build. newRetrofit is
 * also used by ServerConfigCache with its own timeout.
 */
package http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.light.ServerUrls;
import app.util.AppPrefs;
import config.AppConfig;
import json.GsonHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services for the cloud web API at the current base URL. They are built on first use
 * and kept until reset(), which App calls whenever the server URLs change.
 */
public class SessionCache {

    private static final SessionCache INSTANCE = new SessionCache();

    private static final int TIMEOUT_SECONDS = 15;

    /**
     * Service proxies keyed by their interface class, all made from the current Retrofit.
     */
    private final Map<Class<?>, Object> services = new HashMap<>();

    private Retrofit retrofit;

    public static SessionCache getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            if (retrofit == null) {
                retrofit = newRetrofit(TIMEOUT_SECONDS);
            }
            service = retrofit.create(type);
            services.put(type, service);
        }
        return (T) service;
    }

    public synchronized void reset() {
        retrofit = null;
        // Both are cleared so no service built for the old base URL outlives the Retrofit; the
        // next getService rebuilds with the URL current at that time.
        services.clear();
    }

    /**
     * The base URL is ServerUrls.baseUrl unless AppConfig names another web API. Every request
     * carries the stored token, and calls marked "https:true" go through HttpsHeaderInterceptor.
     */
    static Retrofit newRetrofit(int timeoutSeconds) {
        // The token interceptor runs first, so the https interceptor sees requests that already
        // carry the token.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(withToken(chain.request())))
                .addInterceptor(new HttpsHeaderInterceptor())
                .build();
        // The override and ServerUrls.baseUrl are read only at build time, so a change takes
        // effect after reset; Retrofit rejects a base URL without a trailing slash.
        String override = AppConfig.getWebApiOverride();
        return new Retrofit.Builder()
                .baseUrl(override != null ? override : ServerUrls.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static Request withToken(Request request) {
        // Read on every request, so a token saved by ResponseMapper is used at once without a
        // rebuild; header replaces any token header already set.
        String token = AppPrefs.getInstance().getAuthToken();
        if (token == null || token.isEmpty()) {
            return request;
        }
        return request.newBuilder().header("token", token).build();
    }
}
