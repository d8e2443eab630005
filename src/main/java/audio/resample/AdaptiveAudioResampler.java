/*
 * Chooses a resampler by comparing the two rates and forwards all arguments to one of the shared
 * instances declared in AudioResampler.
 */
package audio.resample;

import java.nio.ShortBuffer;

public class AdaptiveAudioResampler implements AudioResampler {
    @Override
    public void resample(ShortBuffer source, int sourceRate, ShortBuffer destination, int destinationRate, int channels) {
        // Equal rates use the pass-through copy.
        if (sourceRate < destinationRate) {
            upsampler.resample(source, sourceRate, destination, destinationRate, channels);
        } else if (sourceRate > destinationRate) {
            downsampler.resample(source, sourceRate, destination, destinationRate, channels);
        } else {
            passThrough.resample(source, sourceRate, destination, destinationRate, channels);
        }
    }
}
