/*
 * An unchecked exception for a failed network-info query that keeps its numeric failure code and
 * builds its message from that code.
 */
package com.welrerio.hagallbjarkan.handler.zghb;

/**
 * A failed network-info query: 1 the reported time is over 300, 2 the connect failed, 3 the
 * write failed, 4 any other failure including timeout.
 */
public class ProvisionException extends RuntimeException {
    private final int code;

    public ProvisionException(int code) {
        super(describe(code));
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes 1 to 3 get their own message; 4 and any other value, including 0 or negatives, fall to
     * the general one.
     */
    private static String describe(int code) {
        switch (code) {
            case 1:
                return "network info is stale";
            case 2:
                return "connect failed";
            case 3:
                return "write failed";
            default:
                return "provision failed";
        }
    }
}
