package com.welrerio.wifi.COMM;

/**
 * Encodes and decodes packets for one device connection.
 */
public interface DeviceProtocol {
    boolean supportsCommand(int command);

    void reset();

    byte[] encode(byte[] body, int timeout) throws Exception;

    byte[] encodeWithOffset(byte[] body, int devTimeZOffset, int timeOut) throws Exception;

    byte[] decode(byte[] packet) throws Exception;

    boolean checkPacket(int body, int bodye);
}
