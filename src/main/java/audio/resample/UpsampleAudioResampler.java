package audio.resample;

import java.nio.ShortBuffer;

/**
 * Converts to higher frequency audio data (we are increasing the sample rate).
 * This is performed by adding duplicates of existing samples.
 */
public class UpsampleAudioResampler implements AudioResampler {

    // Reads the sample written one frame earlier to the buffer passed first
    private static short previousSample(ShortBuffer destination, ShortBuffer source, int offset, int channels) {
        // For stereo the first put advances position by one, so the second call reads the right
        // channel of the same previous frame.
        return destination.get(destination.position() - channels);
    }

    private static float ratio(int number, int base) {
        return ((float) number)/((float) base);
    }

    @Override
    public void resample(ShortBuffer source, int sourceRate, ShortBuffer destination, int destinationRate, int channels) {
        if (sourceRate > destinationRate) {
            throw new IllegalArgumentException("Illegal use of UpsampleAudioResampler");
        } else if (channels != 1 && channels != 2) {
            throw new IllegalArgumentException("Illegal use of UpsampleAudioResampler. Channels:" + channels);
        }

        int totalSamples = source.remaining() / channels;

        // Compute total number of samples
        int numTargetSamples = (int) Math.ceil(((double)totalSamples) * (((double) destinationRate)/ ((double) sourceRate)));
        int numAddSamples = numTargetSamples - totalSamples;

        // These ratios control when to add a sample or when to grab one.
        // As we consume samples we will alter the ratio until something happens (e.g. selection or adding)
        float targetRatio = ratio(totalSamples, totalSamples);
        float addRatio = ratio(numAddSamples, numAddSamples);

        // Make a copy of our counters
        int addsLeft = numAddSamples;
        int targetsLeft = totalSamples;

        while (targetsLeft > 0 || addsLeft > 0) {
            // Both ratios start at 1 and ties copy a source frame, so a real frame is always
            // written before any duplicate reads back from destination.
            if (addsLeft == 0 || targetRatio >= addRatio) {
                destination.put(source.get());
                if (channels == 2) {
                    destination.put(source.get());
                }
                targetsLeft--;
                targetRatio = ratio(targetsLeft, totalSamples);
            } else {
                destination.put(previousSample(destination, source, 1, channels));
                if (channels == 2) {
                    destination.put(previousSample(destination, source, 2, channels));
                }
                addsLeft--;
                addRatio = ratio(addsLeft, numAddSamples);
            }
        }
    }
}
