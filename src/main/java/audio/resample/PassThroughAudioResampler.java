/*
 * Copies samples unchanged and accepts only matching rates. put throws BufferOverflowException if
 * the destination has less room than the source has left.
 */
package audio.resample;

import java.nio.ShortBuffer;

public class PassThroughAudioResampler implements AudioResampler {
    @Override
    public void resample(ShortBuffer source, int sourceRate, ShortBuffer destination, int destinationRate, int channels) {
        if (sourceRate != destinationRate) {
            throw new IllegalArgumentException("Illegal use of PassThroughAudioResampler");
        }
        destination.put(source);
    }
}
