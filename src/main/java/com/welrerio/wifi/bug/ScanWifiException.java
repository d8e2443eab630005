/*
 * Unchecked exception pairing a numeric scan error code with a description message.
 */
package com.welrerio.wifi.bug;

public class ScanWifiException extends RuntimeException {
    private int scanErrorCode;

    public ScanWifiException(int scanErrorCode, String desc) {
        super(desc);
        this.scanErrorCode = scanErrorCode;
    }
}
