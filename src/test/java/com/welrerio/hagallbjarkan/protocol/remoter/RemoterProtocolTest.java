/*
 * Checks that RemoterProtocol.encoder splits one command frame into two-byte chunks. It rebuilds
 * the 26-byte frame, undoes the pairwise swap and then checks the fixed header, the command byte,
 * the low 24 bits of the id and a 16-bit sum over the first 24 bytes.
 */
package com.welrerio.hagallbjarkan.protocol.remoter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoterProtocolTest {

    /** Undoes the pair swap after the two-byte header and checks header, command, id and checksum. */
    @Test
    public void encoderFramesCommandWithHeaderAndChecksum() {
        byte[][] chunks = RemoterProtocol.encoder((byte) 0x21, (byte) 0x05, 0x123456, null);
        assertEquals(13, chunks.length);
        byte[] frame = new byte[26];
        // Chunk i supplies frame bytes 2i and 2i+1, so 13 chunks rebuild all 26 bytes in order.
        for (int i = 0; i < 13; i++) {
            frame[2 * i] = chunks[i][0];
            frame[2 * i + 1] = chunks[i][1];
        }
        // Swaps the pairs 2/3, 4/5 … 24/25, which leaves the header alone and also turns the
        // checksum pair back.
        for (int i = 2; i < 25; i += 2) {
            byte t = frame[i];
            frame[i] = frame[i + 1];
            frame[i + 1] = t;
        }
        assertEquals(0x5A, frame[0] & 0xFF);
        assertEquals(0x71, frame[1] & 0xFF);
        assertEquals(0x11, frame[3]);
        assertEquals(0x05, frame[5]);
        int sum = 0;
        // Bytes are summed as signed Java bytes; masking with 0xFFFF still gives the same low 16
        // bits, compared with byte 24 as high and byte 25 as low.
        for (int i = 0; i < 24; i++) {
            sum += frame[i];
        }
        assertEquals(sum & 0xFFFF, ((frame[24] & 0xFF) << 8) | (frame[25] & 0xFF));
        // bytes 7..9 carry the low 24 bits of the id; 10..22 are masked by the random byte 23
        assertEquals(0x12, frame[7]);
        assertEquals(0x34, frame[8]);
        assertEquals(0x56, frame[9]);
        // XORing byte 12 with byte 23 must give back the first encoder argument, 0x21.
        assertEquals(0x21, (frame[12] ^ frame[23]) & 0xFF);
    }
}
