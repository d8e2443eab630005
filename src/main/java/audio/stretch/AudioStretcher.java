package audio.stretch;

import java.nio.ShortBuffer;

/**
 * Fits the samples of an input {@code ShortBuffer} into an output {@code ShortBuffer} of a
 * possibly different size.
 */
public interface AudioStretcher {

    /**
     * {@link AudioStretcher} that copies the input {@code ShortBuffer} to the output without any change.
     */
    AudioStretcher passThrough = new PassThroughAudioStretcher();

    /**
     * {@link AudioStretcher} that copies as many input samples as fit into the output
     * {@code ShortBuffer} and drops the rest.
     */
    AudioStretcher cut = new CutAudioStretcher();

    /**
     * {@link AudioStretcher} that fills the extra room of the output {@code ShortBuffer} with
     * random samples placed between the input samples.
     */
    AudioStretcher insert = new InsertAudioStretcher();

    /**
     * Apply the {@code AudioStretcher} on the {@code audio} input parameter and write the content
     * on the {@code result} output parameter.
     *
     * @param audio Audio input.
     * @param result Audio output.
     * @param channels the number of channels contained on {@code audio} input parameter.
     */
    void stretch(ShortBuffer audio, ShortBuffer result, int channels);

}
