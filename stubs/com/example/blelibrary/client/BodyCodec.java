// Stand-in for the maker's BLE library (com.example.blelibrary, not public): request bodies and
// replies as carried over BLE. A String body is sent as its UTF-8 bytes, a byte[] as is, any other
// object as JSON; a reply is the JSON of a Response.
package com.example.blelibrary.client;

import com.example.blelibrary.protocol.standard.Response;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

final class BodyCodec {
    private static final Gson GSON = new Gson();

    private BodyCodec() {
    }

    static byte[] encode(Object body) {
        if (body == null) {
            return new byte[0];
        }
        if (body instanceof byte[]) {
            return (byte[]) body;
        }
        if (body instanceof String) {
            return ((String) body).getBytes(StandardCharsets.UTF_8);
        }
        return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads a reply as the given Response type; a reply that is empty or carries a code other than
     * 0 is an error.
     */
    static <R extends Response<?>> R decode(int cmdId, byte[] reply, Type responseType) throws IOException {
        R response = GSON.fromJson(new String(reply, StandardCharsets.UTF_8), responseType);
        if (response == null) {
            throw new IOException("Empty reply to request " + cmdId);
        }
        if (response.getCode() != 0) {
            throw new IOException("Request " + cmdId + " failed with code " + response.getCode());
        }
        return response;
    }
}
