/*
 * Unchecked exception for failed web requests that carries a numeric error code alongside the
 * message.
 */
package com.welrerio.wifi.WebService.NewHttp;

public class RequestErrorException extends RuntimeException {
        private int code;

        public RequestErrorException(int code, String message){
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
