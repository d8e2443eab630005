/*
 * Checks three shared helpers: ColorUtils changes brightness without changing hue, HexUtils
 * converts between bytes and hex, and Result2 reports its code and message on the error and
 * success paths.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import result.Result2;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    /** Brightness sets the HSV value and keeps the hue: the colour senders scale colours this way. */
    @Test
    public void brightnessIsSetKeepingHue() {
        // Pure red at 0.5 keeps green and blue at 0, so the hue stays red.
        int dim = ColorUtils.applyBrightness(Color.rgb(255, 0, 0), 0.5f);
        assertEquals(0.5f, ColorUtils.getBrightness(dim), 0.01f);
        assertEquals(0, Color.green(dim));
        assertEquals(0, Color.blue(dim));
        // A level of 2 ends at full brightness, 1, the top of the HSV value range.
        assertEquals(1f, ColorUtils.getBrightness(ColorUtils.applyBrightness(dim, 2f)), 0.01f);
    }

    /** Command bytes go to the cloud as hex and come back as bytes. */
    @Test
    public void hexRoundTrip() {
        byte[] command = {(byte) 0x81, (byte) 0x8A, (byte) 0x8B, 0x01, 0x00};
        // The output is uppercase with no separators.
        assertEquals("818A8B0100", HexUtils.bytesToHex(command));
        // The input may be lowercase and contain spaces.
        assertArrayEquals(command, HexUtils.hexToBytes("81 8a 8b 01 00"));
        // A single hex digit still yields one byte, 0x0F.
        assertArrayEquals(new byte[]{0x0F}, HexUtils.hexToBytes("F"));
    }

    /** A device query that fails reports a non-zero code; only data marks success. */
    @Test
    public void result2ErrorPath() {
        Result2<byte[]> result = new Result2<>();
        // A new Result2 reports -99 before anything is set; setError only adds a message, and
        // setData makes the code 0 even for an empty array.
        assertEquals(-99, result.getCode());
        result.setError("Response empty");
        assertEquals(-99, result.getCode());
        assertEquals("Response empty", result.getMessage());
        result.setData(new byte[0]);
        assertEquals(0, result.getCode());
    }
}
