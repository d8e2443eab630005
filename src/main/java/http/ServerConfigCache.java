/*
 * Holds one lazily built Retrofit with 60-second timeouts, made by SessionCache.newRetrofit;
 * create and reset are synchronised on the single instance.
 */
package http;

import retrofit2.Retrofit;

/**
 * Like SessionCache, for the scene image transfers: the same server, token and https rule, with
 * longer timeouts for file bodies. reset() follows every change of the server URLs.
 */
public class ServerConfigCache {

    private static final ServerConfigCache INSTANCE = new ServerConfigCache();

    private static final int TIMEOUT_SECONDS = 60;

    private Retrofit retrofit;

    public static ServerConfigCache getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike SessionCache, this makes a new service proxy on each call; only the Retrofit is
     * reused until reset.
     */
    public synchronized <T> T create(Class<T> type) {
        if (retrofit == null) {
            retrofit = SessionCache.newRetrofit(TIMEOUT_SECONDS);
        }
        return retrofit.create(type);
    }

    public synchronized void reset() {
        retrofit = null;
    }
}
