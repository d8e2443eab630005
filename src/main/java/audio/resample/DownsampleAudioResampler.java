package audio.resample;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * Converts to lower frequency audio data (we are reducing the sample rate).
 * This is performed by skipping samples between chosen output samples.
 */
public class DownsampleAudioResampler implements AudioResampler {

    private static float ratio(int number, int base) {
        return ((float) number)/((float) base);
    }

    @Override
    public void resample(ShortBuffer source, int sourceRate, ShortBuffer destination, int destinationRate, int channels) {
        if (sourceRate < destinationRate) {
            throw new IllegalArgumentException("Illegal use of DownsampleAudioResampler");
        } else if (channels != 1 && channels != 2) {
            throw new IllegalArgumentException("Illegal use of DownsampleAudioResampler. Channels:" + channels);
        }

        int remaining = source.remaining();
        // Counts frames, not shorts: ten stereo shorts give five frames.
        int totalSamples = remaining / channels;

        // Compute total number of samples
        int numTargetSamples = (int) Math.ceil(((double)totalSamples) * (((double) destinationRate)/ ((double) sourceRate)));
        int numSkipSamples = totalSamples - numTargetSamples;

        // These ratios control when to skip a sample or when to grab one.
        // As we consume samples we will alter the ratio until something happens (e.g. selection or skipping)
        float targetRatio = ratio(numTargetSamples, numTargetSamples);
        float skipRatio = ratio(numSkipSamples, numSkipSamples);

        // Make a copy of our counters
        int targetsLeft = numTargetSamples;
        int skipsLeft = numSkipSamples;

        // A frame is taken while the remaining share of targets is at least the remaining share of
        // skips, which spreads skips evenly; ties take.
        while (targetsLeft > 0) {
            if (skipsLeft == 0 || targetRatio >= skipRatio) {
                destination.put(source.get());
                if (channels == 2) {
                    destination.put(source.get());
                }
                targetsLeft--;
                targetRatio = ratio(targetsLeft, numTargetSamples);
            } else {
                ((Buffer) source).position(source.position() + channels);
                skipsLeft--;
                skipRatio = ratio(skipsLeft, numSkipSamples);
            }
        }
    }
}
