/*
 * Builds a 26-byte command frame and returns it as thirteen two-byte chunks. encoder lays out the
 * header, product id, sequence number, device id, command and nine parameter bytes. It then masks
 * bytes 10 to 22 with a random byte, XORs bytes 4 to 23 with the key, adds a sum, and swaps byte
 * pairs after the header. The sequence counter is static state shared by all callers.
 */
package com.welrerio.hagallbjarkan.protocol.remoter;

import android.util.Log;

import com.welrerio.hagallbjarkan.utils.ConvertUtil;

import java.util.Random;

public class RemoterProtocol {
    private static final String TAG = RemoterProtocol.class.getCanonicalName();
    /**
     * The value is returned before it is incremented, so the first frame carries 1. As a byte it
     * wraps from 127 to -128 and later passes through 0.
     */
    private static byte sequence = 1;
    // 20-byte XOR key applied to bytes 4..23 of each frame; fill in the device key
    private static final byte[] xorKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Null params become nine zero bytes, shorter params are zero-padded to 9, and more than 9
     * bytes throws.
     */
    public static byte[][] encoder(byte command, byte productId, int deviceId, byte[] params) {
        if (params == null) {
            params = new byte[9];
        } else if (params.length < 9) {
            byte[] paddedParams = new byte[9];
            System.arraycopy(params, 0, paddedParams, 0, params.length);
            params = paddedParams;
        } else if (params.length > 9) {
            throw new RuntimeException("Overflow param.");
        }
        byte[] srcBytes = new byte[26];
        srcBytes[0] = (byte)90;
        srcBytes[1] = (byte)113;
        srcBytes[2] = (byte)0;
        srcBytes[3] = (byte)17;
        srcBytes[4] = (byte)0;
        srcBytes[5] = productId;
        srcBytes[6] = nextSn();
        // Only the low 24 bits of deviceId are sent, high byte first: 0x0A0B0C gives 0x0A, 0x0B,
        // 0x0C.
        srcBytes[7] = (byte)((16711680 & deviceId) >> 16);
        srcBytes[8] = (byte)((65280 & deviceId) >> 8);
        srcBytes[9] = (byte)(deviceId & 255);
        srcBytes[10] = (byte)0;
        srcBytes[11] = (byte)0;
        srcBytes[12] = command;
        System.arraycopy(params, 0, srcBytes, 13, params.length);
        srcBytes[22] = (byte)0;
        srcBytes[23] = (byte) (new Random().nextInt() & 255);
        encrypt1(srcBytes, srcBytes[23], 10, 22);
        encrypt2(srcBytes, 4, 23);
        // The sum covers bytes 0 to 23 after both XOR passes and adds them as signed values, so
        // 0xFF counts as -1.
        int crcValue = toCrc(srcBytes);
        srcBytes[24] = (byte) (((65280 & crcValue) >> 8) & 255);
        srcBytes[25] = (byte) (crcValue & 255);
        // The swap also exchanges the two sum bytes, so the low byte of the sum ends up at index
        // 24.
        reversal(srcBytes);
        Log.i(TAG, " HEX " + ConvertUtil.byte2HexStr(srcBytes, 26));
        return toBytes(srcBytes);
    }

    private static void encrypt1(byte[] src, byte key, int start,int end) {
        for(int i=start; i<=end; i++) {
            src[i] ^= key;
        }
    }

    /**
     * The key index is i minus start, so the range may span at most the key's 20 bytes; 4 to 23
     * uses all of them.
     */
    private static void encrypt2(byte[] src, int start,int end) {
        for(int i=start; i<=end; ++i) {
            src[i] ^= xorKey[i-start];
        }
    }

    private static byte nextSn() {
        synchronized (RemoterProtocol.class) {
            return sequence++;
        }
    }

    private static void reversal(byte[] src) {
        // i advances twice per pass, once in the body and once here.
        for(int i=2; i<src.length-1; ++i) {
            //swap adjacent byte pairs, skipping the two-byte header
            byte temp = src[i];
            src[i] = src[++i];
            src[i] = temp;
        }
    }

    private static byte[][] toBytes(byte[] src) {
        byte[][] ret = new byte[src.length / 2][2];

        for(int i = 0; i < ret.length; ++i) {
            ret[i][0] = src[i * 2];
            ret[i][1] = src[i * 2 + 1];
        }

        return ret;
    }

    private static int toCrc(byte[] src) {
        int sum = 0;

        for(int i = 0; i < src.length - 2; ++i) {
            sum += src[i];
        }

        return sum & '\uffff';
    }
}
