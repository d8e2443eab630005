/*
 * Checks BlendMode's mix and outputLength. Overlay turns each stereo pair into one sample and
 * drops a trailing odd sample, stretch writes each sample twice and copy passes samples through;
 * every mode stops once the output is full instead of writing part of a result.
 */
package blend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ShortBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlendModeTest {

    private static short[] mix(BlendMode mode, short[] in, int room) {
        ShortBuffer out = ShortBuffer.allocate(room);
        mode.mix(ShortBuffer.wrap(in), out);
        out.flip();
        short[] samples = new short[out.remaining()];
        out.get(samples);
        return samples;
    }

    /** Stereo pairs mix to one sample: quiet pairs multiply, loud pairs screen, clamped at full scale. */
    @Test
    public void overlayMixesPairs() {
        short[] in = {-32768, -32768, -16384, -16384, -32768, 32767, 0, 0, 32767, 32767, 5};
        // Pairs trace to: two -32768 give -32768, two -16384 give -24576, a full-scale opposite
        // pair gives -32768, two zeros give 1, two 32767 give 32767; the lone 5 is dropped.
        assertArrayEquals(new short[]{-32768, -24576, -32768, 1, 32767}, mix(BlendMode.overlay, in, 10));
        assertEquals(5, BlendMode.overlay.outputLength(in.length));
        // With room for two samples only the first two pairs are mixed.
        assertArrayEquals(new short[]{-32768, -24576}, mix(BlendMode.overlay, in, 2));
    }

    @Test
    public void stretchDoublesAndCopyCopies() {
        short[] in = {1, -2, 300};
        assertArrayEquals(new short[]{1, 1, -2, -2, 300, 300}, mix(BlendMode.stretch, in, 6));
        // Room 3 fits one doubled sample; the half of the next pair is not written.
        assertArrayEquals(new short[]{1, 1}, mix(BlendMode.stretch, in, 3));
        assertEquals(6, BlendMode.stretch.outputLength(3));
        assertArrayEquals(in, mix(BlendMode.copy, in, 3));
        assertEquals(3, BlendMode.copy.outputLength(3));
    }
}
