package audio.stretch;

import java.nio.ShortBuffer;

/**
 * A PassThroughAudioStretcher is a concrete type of {@link AudioStretcher} that copies the input
 * {@code ShortBuffer} to the output without any change.
 */
public class PassThroughAudioStretcher implements AudioStretcher {

    @Override
    public void stretch(ShortBuffer audio, ShortBuffer result, int channels) {
        // Also accepts a larger result, leaving the extra room unwritten.
        if (!(audio.remaining() <= result.remaining())) {
            throw new IllegalArgumentException("Illegal use of PassThroughAudioStretcher");
        }
        result.put(audio);
    }

}
