/*
 * Holds one message, decoded or about to be sent, and converts it to and from the byte layout the
 * transport chunks carry. The sequence is not part of those bytes: it travels in the chunk header,
 * so fromBytes takes it as a separate argument.
 */
package com.welrerio.hagallbjarkan.protocol.zgble;

import java.util.Arrays;

/**
 * One whole message of the GATT protocol, before it is cut into transport chunks: a control byte
 * (bits 0-1 the type, bit 2 the encrypted flag), the command id, then the payload.
 */
public class UpperTransportLayer {
    /** A message that asks for no acknowledgement. */
    public static final int TYPE_DATA = 0;
    /** A message the receiver acknowledges with a TYPE_ACK message. */
    public static final int TYPE_DATA_ACK = 1;
    /** An acknowledgement. */
    public static final int TYPE_ACK = 2;

    private static final int HEADER_LENGTH = 2;

    private final int type;
    private final boolean encrypted;
    private final byte seq;
    private final byte cmdId;
    private final byte[] payload;

    public UpperTransportLayer(int type, boolean encrypted, byte seq, byte cmdId, byte[] payload) {
        this.type = type;
        this.encrypted = encrypted;
        this.seq = seq;
        this.cmdId = cmdId;
        // A null payload becomes empty, so toBytes and getPayload never see null; a given array is
        // stored without copying.
        this.payload = payload == null ? new byte[0] : payload;
    }

    public static UpperTransportLayer createUpper(boolean ack, boolean encrypted, byte seq, byte cmdId, byte[] payload) {
        return new UpperTransportLayer(ack ? TYPE_DATA_ACK : TYPE_DATA, encrypted, seq, cmdId, payload);
    }

    /**
     * Control byte, command id and payload, as carried by the transport chunks.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[HEADER_LENGTH + payload.length];
        // Only the low two type bits survive. For example, TYPE_DATA_ACK, encrypted, gives 0x01 |
        // 0x04 = 0x05.
        bytes[0] = (byte) ((type & 0x03) | (encrypted ? 0x04 : 0));
        bytes[1] = cmdId;
        System.arraycopy(payload, 0, bytes, HEADER_LENGTH, payload.length);
        return bytes;
    }

    /**
     * Reads a message joined from its chunks; null when it is shorter than its header.
     */
    public static UpperTransportLayer fromBytes(byte seq, byte[] bytes) {
        if (bytes == null || bytes.length < HEADER_LENGTH) {
            return null;
        }
        // Bits 3 to 7 of the control byte are ignored.
        return new UpperTransportLayer(bytes[0] & 0x03, (bytes[0] & 0x04) != 0, seq, bytes[1],
                Arrays.copyOfRange(bytes, HEADER_LENGTH, bytes.length));
    }

    public int getType() {
        return type;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public byte getSeq() {
        return seq;
    }

    public int getCmdId() {
        // Masked so that command ids above 127 read as 128 to 255 rather than as negative numbers.
        return cmdId & 0xFF;
    }

    public byte[] getPayload() {
        // The stored array itself is returned, so changes to it alter this message.
        return payload;
    }
}
