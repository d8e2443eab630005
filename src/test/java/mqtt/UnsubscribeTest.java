/*
 * Encodes an Unsubscribe, reads its bytes back through a ConcatInputStream of header and payload,
 * and rebuilds it; UnsubAck parsing is checked on a raw two-byte body.
 */
package mqtt;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnsubscribeTest {

    /** An UNSUBSCRIBE encodes to the MQTT wire form and decodes back from header + payload. */
    @Test
    public void unsubscribeRoundTrip() throws Exception {
        Unsubscribe out = new Unsubscribe(new String[]{"led/a", "led/b/state"});
        out.setMessageId(300);
        out.setDuplicate(true);
        byte[] header = out.getHeader();
        byte[] payload = out.getPayload();
        // 0xAA combines 0xA0 (type 10) with 0x08 (the duplicate flag) and 0x02 (QoS 1), as MQTT
        // requires for UNSUBSCRIBE.
        assertEquals((byte) 0xAA, header[0]);
        // The remaining length is 2 bytes of message id plus each name with its 2-byte length
        // prefix: 2+5 is 7, and 2+11 is 13.
        assertEquals(2 + 7 + 13, header[1]);

        DataInputStream in = new DataInputStream(
                new ConcatInputStream(header, 0, header.length, payload, 0, payload.length));
        int first = in.readUnsignedByte();
        // One byte is enough for the length here because 22 is below 128.
        byte[] data = new byte[in.readUnsignedByte()];
        in.readFully(data);
        // End of stream right after the data shows the payload is exactly as long as the header
        // says.
        assertEquals(-1, in.read());

        // Only the low nibble of the first byte is passed on, as the flags.
        Unsubscribe back = new Unsubscribe((byte) (first & 0x0f), data);
        assertEquals(300, back.getMessageId());
        assertEquals(10, back.getType());
        assertEquals(true, back.toString().endsWith(" names:[\"led/a\", \"led/b/state\"]"));
    }

    @Test
    public void unsubAckReadsItsMessageId() throws Exception {
        // The bytes 0x01 and 0x2C, read big-endian, give 256 + 44, which is 300.
        UnsubAck ack = new UnsubAck((byte) 0, new byte[]{0x01, 0x2C});
        assertEquals(300, ack.getMessageId());
        assertEquals(11, ack.getType());
    }
}
