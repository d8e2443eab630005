/*
 * Checks AdaptiveAudioResampler on 0.1 s of a 1 kHz sine for rising, falling and equal rate pairs,
 * in mono and stereo. Each output must hold about a tenth of the target rate in frames, must still
 * measure near 1 kHz by counting the left channel's rising zero crossings, and must keep the right
 * channel the exact negation of the left.
 */
package audio.resample;

import static org.junit.Assert.assertEquals;

import java.nio.ShortBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioResamplerTest {

    /** frames of a 1 kHz sine at the given rate, interleaved; the right channel is the negated left */
    private static ShortBuffer sine(int rate, int frames, int channels) {
        ShortBuffer buffer = ShortBuffer.allocate(frames * channels);
        for (int i = 0; i < frames; i++) {
            // An amplitude of 10000 stays well inside the short range, and the 0.3 rad phase keeps
            // the first sample off zero.
            short s = (short) (10000 * Math.sin(2 * Math.PI * 1000 * i / rate + 0.3));
            buffer.put(s);
            if (channels == 2) buffer.put((short) -s);
        }
        buffer.flip();
        return buffer;
    }

    /** resamples 0.1 s of sine and returns the written samples */
    private static short[] resample(int from, int to, int channels) {
        // Room for 8000 frames covers the largest expected output, 4800 frames for a 48000 Hz
        // target.
        ShortBuffer out = ShortBuffer.allocate(8000 * channels);
        new AdaptiveAudioResampler().resample(sine(from, from / 10, channels), from, out, to, channels);
        out.flip();
        short[] samples = new short[out.remaining()];
        out.get(samples);
        return samples;
    }

    /** frequency of the left channel, from its rising zero crossings */
    private static double frequency(short[] samples, int rate, int channels) {
        int rising = 0;
        for (int i = channels; i < samples.length; i += channels) {
            if (samples[i - channels] < 0 && samples[i] >= 0) rising++;
        }
        // Crossings divided by seconds of audio: 4410 frames at 44100 Hz are 0.1 s, so about 100
        // crossings give 1000 Hz.
        return rising / ((double) samples.length / channels / rate);
    }

    @Test
    public void resamplingKeepsTheSineAndTheChannels() {
        for (int[] rates : new int[][]{{8000, 16000}, {8000, 6000}, {22050, 44100}, {44100, 11025}, {8000, 8000}, {44100, 48000}, {48000, 44100}}) {
            for (int channels = 1; channels <= 2; channels++) {
                short[] out = resample(rates[0], rates[1], channels);
                int frames = out.length / channels;
                // Allows two frames of slack: 44100 to 11025 must yield 1102.5 frames within 2.
                assertEquals(rates[1] / 10.0, frames, 2);
                assertEquals(1000, frequency(out, rates[1], channels), 50);
                for (int i = 1; i < out.length && channels == 2; i += 2) {
                    // Stereo pairs are compared exactly, so any mixing between channels fails.
                    assertEquals(-out[i - 1], out[i]);
                }
            }
        }
    }
}
