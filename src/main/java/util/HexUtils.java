/*
 * Converts between byte arrays and hex text through ConvertUtil, and packs ints into four
 * little-endian bytes and back; every method is static and keeps no state.
 */
package util;

import com.welrerio.hagallbjarkan.utils.ConvertUtil;

/**
 * Hex strings and small integers packed into bytes. Multi-byte integers are little-endian here:
 * index 0 holds the low byte.
 */
public class HexUtils {

    /**
     * Uppercase, no separators: {0x0A, 0xFF} gives "0AFF". Null gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        return bytes == null ? "" : ConvertUtil.byte2HexStr(bytes, bytes.length);
    }

    /**
     * Either case, spaces ignored, an odd length gets a leading zero: "E00C" gives {0xE0, 0x0C}.
     * Null gives an empty array.
     */
    public static byte[] hexToBytes(String hex) {
        return hex == null ? new byte[0] : ConvertUtil.hexStringToByteArray(hex);
    }

    /**
     * The four bytes of value, low byte first: 300 gives {0x2C, 0x01, 0, 0}.
     */
    public static byte[] intToBytes(int value) {
        // Each cast keeps the low eight bits of its shift, and >> copies the sign bit, so -1 gives
        // four 0xFF bytes, which bytesToInt turns back into -1.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * Reads the bytes as an unsigned little-endian number (up to four bytes): {0x2C, 0x01} gives
     * 300.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        // Walks from the highest used index down so each step shifts the earlier bytes up: {0x2C,
        // 0x01} gives 0x01, then 0x12C. Bytes past the fourth are ignored, an empty array gives 0
        // and a null one throws.
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
