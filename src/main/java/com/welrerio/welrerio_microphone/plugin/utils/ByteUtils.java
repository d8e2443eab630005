/*
 * Converts PCM byte buffers to short samples and doubles, and shorts back to bytes.
 */
package com.welrerio.welrerio_microphone.plugin.utils;

/**
 * Conversions of 16-bit PCM samples as AudioRecord delivers them (little-endian byte pairs).
 */
public class ByteUtils {

    /**
     * Two bytes per sample, low byte first; an odd last byte is ignored.
     */
    public static short[] toShorts(byte[] bytes) {
        short[] shorts = new short[bytes.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            // The low byte is masked to stay unsigned while the high byte keeps its sign: 0x34,
            // 0x12 gives 4660, and 0xFF, 0xFF gives -1.
            shorts[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
        }
        return shorts;
    }

    /**
     * Each sample's value as a double, unscaled.
     */
    public static double[] toHardDouble(short[] shorts) {
        double[] doubles = new double[shorts.length];
        for (int i = 0; i < shorts.length; i++) {
            // Values stay in the range -32768 to 32767.
            doubles[i] = shorts[i];
        }
        return doubles;
    }

    /**
     * The inverse of toShorts: each sample as two bytes, low byte first.
     */
    public static byte[] toBytes(short[] shorts) {
        byte[] bytes = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            // The casts keep only the low 8 bits of each shift.
            bytes[2 * i] = (byte) shorts[i];
            bytes[2 * i + 1] = (byte) (shorts[i] >> 8);
        }
        return bytes;
    }
}
