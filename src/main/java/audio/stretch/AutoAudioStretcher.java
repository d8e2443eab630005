package audio.stretch;

import java.nio.ShortBuffer;

/**
 * AutoAudioStretcher is a concrete type of {@link AudioStretcher} that decides what {@code AudioStretcher} it must
 * use according on the length of the buffers.
 */
public class AutoAudioStretcher implements AudioStretcher {

    @Override
    public void stretch(ShortBuffer audio, ShortBuffer result, int channels) {
        AudioStretcher audioStretcher;
        // Compares remaining values, not frames, so the chosen stretcher always sees its own
        // precondition met.
        if (audio.remaining() < result.remaining()) {
            audioStretcher = AudioStretcher.insert;
        } else if (audio.remaining() > result.remaining()) {
            audioStretcher = AudioStretcher.cut;
        } else {
            audioStretcher = AudioStretcher.passThrough;
        }

        // The shared stretchers are used, so every call here goes through the same three
        // instances.
        audioStretcher.stretch(audio, result, channels);
    }
}
