// Stand-in for the maker's BLE library (com.example.blelibrary, not public): a module's JSON
// reply, {"code": ..., "payload": ...}; code 0 means success.
package com.example.blelibrary.protocol.standard;

public class Response<T> {
    private int code;
    private T payload;

    public Response() {
    }

    public Response(int code, T payload) {
        this.code = code;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    public T getPayload() {
        return payload;
    }
}
