/*
 * Generic response envelope with code, msg and token, plus a typed data payload.
 */
package com.welrerio.wifi.WebService.Models;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {
    public int code;
    public String msg;
    public String token;
    public T data;

    /**
     * Success means code is exactly 0, and any other code counts as failure.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
