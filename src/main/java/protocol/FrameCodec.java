/*
 * Builds and recognises the framed packets described below. wrap lays out the ten header bytes,
 * copies the body after them and appends the checksum. isValidFrame and isValidExtendedFrame look
 * only at the lead bytes and the version byte of received data; they don't examine the length
 * field or the checksum. The class holds no state.
 */
package protocol;

/**
 * The frame used on port 5577 by modules with firmware 7 and later:
 * {@code B0 B1 B2 B3 | cmd_hi cmd_lo | ver | seq | len_hi len_lo | body | checksum}, where the
 * checksum is the low byte of the sum of every byte before it. Version 1 is the plain frame,
 * version 2 the extended one that RGBW modules use.
 */
public final class FrameCodec {
    /**
     * Made up of four lead bytes, two command bytes, version, sequence and two length bytes.
     */
    public static final int HEADER_LENGTH = 10;

    private FrameCodec() {
    }

    public static byte[] wrap(byte[] body, int command, byte sequence, int version) {
        int length = body.length;
        // For example, a 3-byte body gives a 14-byte frame whose length bytes are 00 03.
        byte[] frame = new byte[HEADER_LENGTH + length + 1];
        frame[0] = (byte) 0xB0;
        frame[1] = (byte) 0xB1;
        frame[2] = (byte) 0xB2;
        frame[3] = (byte) 0xB3;
        frame[4] = (byte) ((command >> 8) & 0xFF);
        frame[5] = (byte) (command & 0xFF);
        frame[6] = (byte) version;
        frame[7] = sequence;
        frame[8] = (byte) ((length >> 8) & 0xFF);
        frame[9] = (byte) (length & 0xFF);
        System.arraycopy(body, 0, frame, HEADER_LENGTH, length);
        int sum = 0;
        // The bytes are summed as signed values. The low 8 bits of that sum still equal those of
        // the unsigned sum, and the low 8 bits are all the checksum keeps.
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) (sum & 0xFF);
        return frame;
    }

    /** True when the bytes start with a version-1 frame header. */
    public static boolean isValidFrame(byte[] data) {
        return hasLead(data) && data[6] == 0x01;
    }

    /** True when the bytes start with a version-2 (extended) frame header. */
    public static boolean isValidExtendedFrame(byte[] data) {
        return hasLead(data) && data[6] == 0x02;
    }

    private static boolean hasLead(byte[] data) {
        // The length test comes first, so the version checks never read index 6 past the end. Null
        // or short data is simply not a frame.
        return data != null && data.length >= HEADER_LENGTH
                && data[0] == (byte) 0xB0 && data[1] == (byte) 0xB1
                && data[2] == (byte) 0xB2 && data[3] == (byte) 0xB3;
    }
}
