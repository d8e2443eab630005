/*
 * Converts between bytes and uppercase hex text, and hex-encodes a string's bytes in the
 * platform's default charset.
 */
package com.welrerio.hagallbjarkan.utils;

import java.util.Locale;

public class ConvertUtil {

    private static final String mHexStr = "0123456789ABCDEF";
    private static final char[] mChars = mHexStr.toCharArray();

    public static String byte2HexStr(byte[] b, int length) {
        if(b != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                // The high nibble is taken after masking to 0..255, so negative bytes index the
                // table correctly: (byte)0xAB gives "AB".
                stringBuilder.append(mChars[(b[i] & 0xFF) >> 4]);
                stringBuilder.append(mChars[b[i] & 0x0F]);
            }
            // Only the first length bytes are encoded, so length must not exceed b.length; a null
            // array gives "".
            return stringBuilder.toString().trim().toUpperCase(Locale.US);
        }else{
            return "";
        }
    }

    public static String byteHexStr(byte bite){
        return (String.valueOf(mChars[(bite & 0xff) >> 4]) + mChars[bite & 0x0F])
                .trim().toUpperCase(Locale.US);
    }

    public static byte[] hexStringToByteArray(String hexString) {
        hexString = hexString.replaceAll(" ", "");
        int len = hexString.length();
        // Odd-length input is padded on the left, so "ABC" becomes "0ABC" and gives {0x0A,
        // (byte)0xBC}.
        if (len % 2 != 0) {
            len++;
            hexString = "0" + hexString;
        }
        byte[] bytes = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                                    + Character.digit(hexString.charAt(i+1), 16));
        }

        return bytes;
    }

    /**
     * String to HexString
     */
    public static String str2HexStr(String str){
        StringBuilder sb = new StringBuilder();
        // Uses the platform default charset; with ASCII text, "AB" gives "4142".
        byte[] bs = str.getBytes();
        for (int i = 0; i < bs.length; i++) {
            sb.append(mChars[(bs[i] & 0xFF) >> 4]);
            sb.append(mChars[bs[i] & 0x0F]);
        }
        return sb.toString().trim();
    }
}
