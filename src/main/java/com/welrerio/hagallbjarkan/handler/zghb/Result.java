/*
 * Holds a device's reply code and typed payload as Gson fills them; there are no setters.
 */
package com.welrerio.hagallbjarkan.handler.zghb;

/**
 * A device's JSON reply, {"code": ..., "payload": ...}, read with Gson; code 0 means success.
 */
public class Result<T> {
    private int code;
    private T payload;

    public int getCode() {
        return code;
    }

    public T getPayload() {
        return payload;
    }
}
