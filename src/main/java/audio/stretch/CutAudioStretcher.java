package audio.stretch;

import java.nio.ShortBuffer;

/**
 * A CutAudioStretcher is a concrete type of {@link AudioStretcher} that copies as many input
 * samples as fit into the output {@code ShortBuffer} and drops the rest.
 */
public class CutAudioStretcher implements AudioStretcher {

    @Override
    public void stretch(ShortBuffer audio, ShortBuffer result, int channels) {
        if (!(audio.remaining() >= result.remaining())) {
            throw new IllegalArgumentException("Illegal use of CutAudioStretcher");
        }

        // Precondition: audio holds at least as many values as result has room for; otherwise an
        // IllegalArgumentException is thrown before either buffer moves.
        int discardValues = audio.remaining() - result.remaining();

        // Copy the samples that fit, then skip the discarded ones
        audio.limit(audio.limit() - discardValues);
        result.put(audio);
        audio.limit(audio.limit() + discardValues);
        audio.position(audio.limit());
    }

}
