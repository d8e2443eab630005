/*
 * Checks each request for the https marker header; marked requests are rebuilt without it and,
 * unless a web API override is set, switched to the https scheme.
 */
package http;

import java.io.IOException;

import config.AppConfig;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls declared with @Headers("https:true") carry credentials: the marker header is removed and
 * the call goes out over https. A web API named through AppConfig is used as written, scheme
 * included.
 */
public class HttpsHeaderInterceptor implements Interceptor {

    static final String HEADER = "https";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header(HEADER) == null) {
            return chain.proceed(request);
        }
        // The marker is removed whatever its value, so it never reaches the server; only "true" in
        // any case changes the scheme.
        Request.Builder builder = request.newBuilder().removeHeader(HEADER);
        if ("true".equalsIgnoreCase(request.header(HEADER)) && AppConfig.getWebApiOverride() == null) {
            builder.url(request.url().newBuilder().scheme("https").build());
        }
        return chain.proceed(builder.build());
    }
}
