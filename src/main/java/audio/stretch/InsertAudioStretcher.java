package audio.stretch;

import java.nio.ShortBuffer;
import java.util.Random;

/**
 * An InsertAudioStretcher is a {@link AudioStretcher} that fills the extra room of the output
 * {@code ShortBuffer} with random samples placed between the input samples.
 */
public class InsertAudioStretcher implements AudioStretcher {

    /**
     * Shared by all calls; the inserted samples are noise in the range 0 to 299, never negative.
     */
    private static final Random random = new Random();

    /**
     * Returns a short random number.
     *
     * @return short random number.
     */
    private static short randomSample() {
        return (short) random.nextInt(300);
    }

    /**
     * Returns {@code a} divided by {@code b}.
     *
     * @param a {@code a}.
     * @param b {@code b}.
     * @return {@code a} divided by {@code b}.
     */
    private static float ratio(int a, int b) {
        return (float) a / (float) b;
    }


    @Override
    public void stretch(ShortBuffer audio, ShortBuffer result, int channels) {
        if (!(audio.remaining() < result.remaining())) {
            throw new IllegalArgumentException("Illegal use of AudioStretcher.INSERT");
        }

        if (channels == 1 || channels == 2) {
            // 1, 2 channels
            int audioSamples = audio.remaining() / channels;
            // Counts whole frames of extra room; for stereo an odd spare value stays unfilled.
            // Example: 6 values into 11 with 2 channels gives 2 inserted frames.
            int insertedSamples = (int) Math.floor((double) (result.remaining() - audio.remaining()) / channels);

            // Both ratios start at 1, or NaN when a count is 0, so the first pass copies real
            // audio.
            float audioRatio = ratio(audioSamples, audioSamples);
            float insertedRatio = ratio(insertedSamples, insertedSamples);
            int remainingAudioSamples = audioSamples;

            // Runs until both sides run out; once one side is used up the other fills the rest.
            while (remainingAudioSamples > 0 || insertedSamples > 0) {
                // Whichever side has the larger remaining share goes next, which spreads inserts
                // between the input frames.
                if (remainingAudioSamples > 0 && (insertedSamples <= 0 || audioRatio >= insertedRatio)) {
                    result.put(audio.get());
                    if (channels == 2) {
                        result.put(audio.get());
                    }
                    --remainingAudioSamples;
                    audioRatio = ratio(remainingAudioSamples, audioSamples);
                } else {
                    result.put(randomSample());
                    if (channels == 2) {
                        result.put(randomSample());
                    }
                    --insertedSamples;
                    // Divided by audioSamples, not the inserted total, so inserts pace against the
                    // audio length. Example: 4 audio and 2 inserted frames give 0.25 after the
                    // first insert.
                    insertedRatio = ratio(insertedSamples, audioSamples);
                }
            }
        } else {
            // unsupported channel count
            throw new IllegalArgumentException("Illegal use of AudioStretcher.INSERT. Channels:" + channels);
        }
    }

}
