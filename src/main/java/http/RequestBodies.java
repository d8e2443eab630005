/*
 * Wraps JSON text in an OkHttp body typed as UTF-8 JSON, reusing one parsed media type.
 */
package http;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Bodies of the web API's POST calls.
 */
public class RequestBodies {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody toBody(String json) {
        return RequestBody.create(JSON, json);
    }
}
