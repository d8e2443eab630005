/*
 * Checks AutoAudioStretcher in both directions on an offset sine whose samples all lie between
 * 1000 and 3000. With less output room than input, the output must be filled with the head of the
 * input; with more, every input sample must appear in order with low-valued noise samples between
 * them, added in whole frames.
 */
package audio.stretch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ShortBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioStretcherTest {

    /** a 1 kHz sine sampled at 8 kHz, offset to 1000..3000 so it tells apart from inserted noise */
    private static ShortBuffer sine(int n) {
        ShortBuffer buffer = ShortBuffer.allocate(n);
        // Eight samples per period, which at 8 kHz is 1 kHz.
        for (int i = 0; i < n; i++) buffer.put((short) (2000 + 1000 * Math.sin(2 * Math.PI * i / 8)));
        buffer.flip();
        return buffer;
    }

    @Test
    public void cutKeepsTheHeadOfTheSine() {
        ShortBuffer audio = sine(64);
        ShortBuffer result = ShortBuffer.allocate(40);
        // 64 samples into 40 slots: the input must end fully consumed and the output full, so only
        // the first 40 samples survive.
        new AutoAudioStretcher().stretch(audio, result, 2);
        assertEquals(0, audio.remaining());
        assertEquals(0, result.remaining());
        ShortBuffer expected = sine(40);
        for (int i = 0; i < 40; i++) assertEquals(expected.get(i), result.get(i));
    }

    @Test
    public void insertSpreadsNoiseBetweenTheSamplesInOrder() {
        for (int channels = 1; channels <= 2; channels++) {
            ShortBuffer audio = sine(32);
            ShortBuffer result = ShortBuffer.allocate(48);
            new AutoAudioStretcher().stretch(audio, result, channels);
            result.flip();
            ShortBuffer expected = sine(32);
            int noise = 0;
            while (result.hasRemaining()) {
                short s = result.get();
                // A sample of at least 1000 must be the next input sample; anything smaller counts
                // as noise, which must lie in 0..299.
                if (s >= 1000) {
                    assertEquals(expected.get(), s);
                } else {
                    assertTrue(s >= 0 && s < 300);
                    noise++;
                }
            }
            assertEquals(0, audio.remaining());
            assertEquals(32, expected.position());
            // 32 samples into 48 slots leave at most 16 for noise, and in stereo noise comes in
            // whole pairs.
            assertTrue(noise > 0 && noise <= 16);
            assertEquals(0, noise % channels);
        }
    }
}
