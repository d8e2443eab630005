/*
 * Bit and byte helpers: setting, clearing and reading single bits, signed-to-unsigned byte
 * conversion, big-endian int-to-bytes, and hex text conversion in both directions.
 */
package com.welrerio.hagallbjarkan.utils;

public class ByteUtil {

    public static byte bitSet(byte value, int bit){
        return (byte)(value | (1 << bit));
    }

    public static int bitSet(int value, int bit){
        return value | (1 << bit);
    }

    public static byte bitClear(byte value, int bit){
        return (byte)(value & ~(1 << bit));
    }

    public static int bitClear(int value, int bit){
        return value & ~(1 << bit);
    }

    public static int bitGet(byte value, int bit){
        // The byte widens with sign extension, but the mask keeps only the chosen bit, so bit 7 of
        // (byte)0x80 still reads 1.
        return (value & (1 << bit)) >> bit == 1 ? 1 : 0;
    }

    public static int bitGet(int value, int bit){
        // An unsigned shift is needed for bit 31: (0x80000000 & value) >> 31 would give -1, while
        // >>> gives 1.
        return (value & (1 << bit)) >>> bit == 1 ? 1 : 0;
    }

    public static Integer byteToInteger(Byte byteValue) {
        // Maps a signed byte onto 0..255, for example -1 becomes 255 and 5 stays 5.
        int value = byteValue < 0 ? (byteValue & 0xff) : byteValue;
        return value;
    }

    public static byte[] toBytes(int i) {
        byte[] result = new byte[4];

        // Big-endian order: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
        result[0] = (byte) ((i & 0xFF000000) >> 24 & 0xFF);
        result[1] = (byte) ((i & 0x00FF0000) >> 16 & 0xFF);
        result[2] = (byte) ((i & 0x0000FF00) >> 8 & 0xFF);
        result[3] = (byte) (i & 0x000000FF);
        return result;
    }

    /***
     * Convert the byte array into string
     */
    public static String bytesToHexString(byte[] bytes) {
        String result = "";
        String hax;
        // Null or empty input returns null rather than an empty string.
        if (bytes != null && bytes.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < bytes.length; i++) {
                hax = Integer.toHexString(bytes[i] & 0xFF);
                if (hax.length() < 2) {
                    stringBuilder.append(0);
                }
                // Lowercase, two digits per byte, each followed by a space, so {0x0A,(byte)0xFF}
                // gives "0a ff " with a trailing space.
                stringBuilder.append(hax + " ");
            }
            result = stringBuilder.toString();
        } else {
            return null;
        }
        return result;
    }

    /***
     * Convert the byte array into a String, don't has a space
     */
    public static String bytesToHexStringNoSpace(byte[] bytes) {
        String result = "";
        String hax;
        if (bytes != null && bytes.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < bytes.length; i++) {
                hax = Integer.toHexString(bytes[i] & 0xFF);
                if (hax.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hax);
            }
            result = stringBuilder.toString();
        } else {
            return null;
        }
        return result;
    }

    /**
     * Char2byte
     */
    private static byte charToByte(char c) {
        // Only uppercase digits are in the table, which is why hexStringToBytes uppercases its
        // input first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Hex string to bytes
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase().replace(" ", "");
        // Length is halved with truncation, so an odd trailing digit is ignored; "0a ff" becomes
        // "0AFF" and gives {0x0A, (byte)0xFF}.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }
}
