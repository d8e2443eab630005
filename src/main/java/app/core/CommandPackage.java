/*
 * Frames outgoing commands behind a fixed header and reads payloads back out of framed replies.
 * wrapCommand builds a frame and appends a checksum computed by CommandBuilder.sumChecksum, while
 * extractPayload reads a length and copies the payload.
 */
package app.core;

import android.util.Log;

import app.device.query.CommandBuilder;

public class CommandPackage {
    private static final byte[] HEADER = new byte[]{-80, -79, -78, -77, (byte) 0, (byte) 1};
    private static final byte[] EMPTY = new byte[0];

    /**
     * Returns false if data is shorter than header, so no index is out of range. An empty header
     * is always a match.
     */
    public static boolean startsWith(byte[] data, byte[] header) {
        if (data.length < header.length) {
            return false;
        }
        for (int i = 0; i < header.length; i++) {
            if (data[i] != header[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares against a zero-length prefix, so this returns true for any array.
     */
    public static boolean startsWithEmpty(byte[] data) {
        return startsWith(data, EMPTY);
    }

    public static boolean startsWithHeader(byte[] data) {
        return startsWith(data, HEADER);
    }

    public static byte[] extractPayload(byte[] data) {
        // Rejects data with fewer than 11 bytes. If the stated length runs past the end of data,
        // arraycopy throws, the exception is caught and null is returned.
        if (data.length < 11) {
            return null;
        }
        byte[] value = null;
        try {
            // big-endian payload length at offsets 8-9, payload from offset 10
            int len = ((data[8] & 255) << 8) | (data[9] & 255);
            // For example, bytes 8 and 9 of 0x01 and 0x02 give len 258. A length of 0 yields an
            // empty array.
            byte[] payload = new byte[len];
            System.arraycopy(data, 10, payload, 0, len);
            value = payload;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static byte[] wrapCommand(byte[] request, int lsb, int msb, int productCode) {
        if (startsWith(request, new byte[0])) {
            Log.i("StandardCommandPackageUtil", "wrapCommand: ");
        }
        // header (without its last two bytes), command (lsb) in two bytes, product code, msb, request
        // length in two bytes, request, checksum
        byte[] result = new byte[(request.length + 10) + 1];
        System.arraycopy(HEADER, 0, result, 0, HEADER.length - 2);
        int index = (HEADER.length - 2) + 0;
        // The high byte of lsb comes first. Only its low 16 bits are kept.
        System.arraycopy(new byte[]{(byte) (lsb >> 8), (byte) lsb}, 0, result, index, 2);
        index += 2;
        result[index] = (byte) productCode;
        index++;
        result[index] = (byte) msb;
        index++;
        System.arraycopy(new byte[]{(byte) (request.length >> 8), (byte) request.length}, 0, result, index, 2);
        index += 2;
        System.arraycopy(request, 0, result, index, request.length);
        // The checksum goes into the final slot, and sumChecksum is passed the count of bytes
        // before it.
        result[index + request.length] = CommandBuilder.sumChecksum(result, result.length - 1);
        return result;
    }
}
