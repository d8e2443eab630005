/*
 * Unchecked exception whose message is the description text given.
 */
package com.welrerio.wifi.bug;

public class ConnectAddDeviceException extends RuntimeException {
    public ConnectAddDeviceException(String desc) {
        super(desc);
    }
}
