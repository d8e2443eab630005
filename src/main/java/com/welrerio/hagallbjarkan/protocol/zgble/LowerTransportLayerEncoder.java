/*
 * Splits one encoded message into header-prefixed chunks no longer than maxLength, in either of
 * two header formats; LowerTransportLayerDecoder reverses this. Both entry points share generate
 * and differ only in the version they pass.
 */
package com.welrerio.hagallbjarkan.protocol.zgble;

/**
 * Cuts a message into chunks that each fit one GATT write. Every chunk starts with a header:
 * byte 0 holds the framing version in its low nibble (bit 7 is set by a sender that repeats the
 * chunk), byte 1 the message sequence, then the chunk index and the chunk count, one byte each in
 * version 0 and two bytes each (big-endian) in version 1.
 */
public class LowerTransportLayerEncoder {
    public static final int VERSION_0 = 0;
    public static final int VERSION_1 = 1;
    static final int HEADER_LENGTH_V0 = 4;
    static final int HEADER_LENGTH_V1 = 6;

    public static byte[][] generator(UpperTransportLayer upper, int maxLength) {
        return generate(upper, maxLength, VERSION_0);
    }

    public static byte[][] generatorV1(UpperTransportLayer upper, int maxLength) {
        return generate(upper, maxLength, VERSION_1);
    }

    private static byte[][] generate(UpperTransportLayer upper, int maxLength, int version) {
        int headerLength = version == VERSION_1 ? HEADER_LENGTH_V1 : HEADER_LENGTH_V0;
        // The count field is one byte in version 0 and two in version 1, which caps the chunk
        // count.
        int maxCount = version == VERSION_1 ? 0xFFFF : 0xFF;
        int room = maxLength - headerLength;
        if (room <= 0) {
            throw new IllegalArgumentException("Chunk length " + maxLength + " leaves no room for data");
        }
        byte[] message = upper.toBytes();
        // Ceiling division: a 45-byte message with maxLength 20 in version 0 has room 16 and gives
        // 3 chunks of 16, 16 and 13 data bytes. toBytes always yields at least 2 bytes, so count
        // is at least 1.
        int count = (message.length + room - 1) / room;
        if (count > maxCount) {
            throw new IllegalArgumentException("Message of " + message.length + " bytes needs too many chunks");
        }
        byte[][] chunks = new byte[count][];
        for (int index = 0; index < count; index++) {
            int offset = index * room;
            int length = Math.min(room, message.length - offset);
            byte[] chunk = new byte[headerLength + length];
            // Bit 7, the repeat flag, is never set here.
            chunk[0] = (byte) version;
            // Every chunk carries the message's sequence, which the decoder uses to keep the
            // chunks of one message together.
            chunk[1] = upper.getSeq();
            if (version == VERSION_1) {
                chunk[2] = (byte) (index >> 8);
                chunk[3] = (byte) index;
                chunk[4] = (byte) (count >> 8);
                chunk[5] = (byte) count;
            } else {
                chunk[2] = (byte) index;
                chunk[3] = (byte) count;
            }
            System.arraycopy(message, offset, chunk, headerLength, length);
            chunks[index] = chunk;
        }
        return chunks;
    }
}
