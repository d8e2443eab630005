/*
 * Frames OTA commands as an opcode byte, a payload length and the payload. It parses replies into
 * OTAResponse objects, returning null when a reply is too short or declares more payload than it
 * holds.
 */
package com.welrerio.hagallbjarkan.protocol.zgble;

public class OTAProtocol {

    public static byte[] createV1(int i, byte[] payload) {
        byte[] payload2 = payload == null ? new byte[0] : payload;
        byte[] command = new byte[(payload2.length + 3)];
        command[0] = (byte) (i & 255);
        // The length is 16-bit big-endian, so a 300-byte payload gives 0x01, 0x2C.
        command[1] = (byte) ((payload2.length & 65280) >> 8);
        command[2] = (byte) (payload2.length & 255);
        System.arraycopy(payload2, 0, command, 3, payload2.length);
        return command;
    }

    public static byte[] create(int i, byte[] payload) {
        byte[] payload2 = payload==null ? new byte[0] : payload;
        byte[] command = new byte[payload2.length + 2];
        command[0] = (byte) (i & 255);
        // Only the low 8 bits of the length fit in this byte.
        command[1] = (byte) payload2.length;
        System.arraycopy(payload2, 0, command, 2, payload2.length);
        return command;
    }

    public static OTAResponse decoder(byte[] response) {
        if (response.length < 3) {
            return null;
        }
        boolean isOk = (response[0] & 255) == 0;
        int opCode = response[1] & 255;
        int payloadLength = response[2] & 255;
        // The width of the length field is chosen by total size. Replies of 6 or more bytes read a
        // two-byte length from indexes 2 and 3, and shorter ones read one byte from index 2.
        boolean lengthHigh = response.length >= 6;
        if (lengthHigh) {
            payloadLength = (payloadLength << 8) | (response[3] & 255);
        }
        if (payloadLength > response.length - (lengthHigh ? 4 : 3)) {
            return null;
        }
        byte[] payload = new byte[0];
        if (payloadLength > 0) {
            payload = new byte[payloadLength];
            System.arraycopy(response, lengthHigh ? 4 : 3, payload, 0, payloadLength);
        }
        return new OTAResponse(isOk, opCode, payloadLength, payload);
    }
}
