package com.welrerio.wifi.COMM;

/**
 * One request/response exchange with a device: connect, send commands and wait for replies, close.
 */
public interface DeviceProtocol {
    boolean connect(int port);

    void close();

    byte[] sendAndReceiveFixed(byte[] body, int responseLength) throws Exception;

    byte[] sendAndReceive(byte[] body, int timeoutMs, int responseLength) throws Exception;

    byte[] send(byte[] packet) throws Exception;

    boolean connectWithTimeout(int port, int timeoutMs);
}
