/*
 * Unchecked exception whose message is the single string passed in.
 */
package com.welrerio.wifi.bug;

public class ConnectRemoteException extends RuntimeException {
    public ConnectRemoteException(String pwd) {
        super(pwd);
    }
}
