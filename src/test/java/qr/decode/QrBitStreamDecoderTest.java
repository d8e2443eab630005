/*
 * Builds bit strings by hand with BitArray.appendBits and checks that QrBitStreamDecoder turns
 * them into GS1 fields, with each AI written in parentheses. The put and digits helpers return
 * this, so each test writes its stream as one chain.
 */
package qr.decode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrBitStreamDecoderTest {

    /**
     * Each test instance starts with a fresh, empty bit array.
     */
    private final BitArray bits = new BitArray();

    private QrBitStreamDecoderTest put(int value, int size) {
        bits.appendBits(value, size);
        return this;
    }

    /** two digits in 7 bits; 10 is FNC1 */
    private QrBitStreamDecoderTest digits(int first, int second) {
        // For example, digits(1, 0) gives 8 + 11 + 0 = 19, and digits(2, 10) gives 40.
        return put(8 + 11 * first + second, 7);
    }

    /**
     * A GS1 DataBar Expanded general-purpose field through all three encodations: numeric "10",
     * latch 0000 to alphanumeric "A1", latch 00100 to ISO 646 "x!", 000 back to numeric "2" + FNC1,
     * then the numeric AI 11 with a date.
     */
    @Test
    public void decodesAllEncodationsIntoFields() throws Exception {
        // The bits are appended in stream order, and every group's width must match what the
        // decoder reads at that point.
        digits(1, 0).put(0, 4)
                .put(32, 6).put(6, 5).put(0b00100, 5)
                .put(113, 7).put(232, 8).put(0, 3)
                .digits(2, 10)
                .digits(1, 1).digits(2, 3).digits(0, 1).digits(0, 1);
        // Decoding starts at bit 0 into an empty builder.
        assertEquals("(10)A1x!2(11)230101", new QrBitStreamDecoder(bits).decode(new StringBuilder(), 0));
    }

    /** FNC1 ends a field in alphanumeric and in numeric encodation; "FNC1, digit" carries the digit on. */
    @Test
    public void fnc1EndsFieldsAndCarriesDigits() throws Exception {
        // digits(2, 10) at the end is digit 2 followed by FNC1, which closes the last field.
        digits(2, 1).put(0, 4).put(33, 6).put(61, 6).put(15, 5).put(0, 3)
                .digits(3, 7).digits(1, 2).digits(10, 3).digits(0, 4).digits(2, 10);
        assertEquals("(21)B.(37)12(30)42", new QrBitStreamDecoder(bits).decode(new StringBuilder(), 0));
    }
}
