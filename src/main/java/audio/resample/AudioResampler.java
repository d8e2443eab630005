/*
 * Contract for converting interleaved 16-bit samples between rates. It also holds one shared
 * instance of each concrete resampler.
 */
package audio.resample;

import java.nio.ShortBuffer;

public interface AudioResampler{

    public static AudioResampler downsampler = new DownsampleAudioResampler();
    public static AudioResampler upsampler = new UpsampleAudioResampler();
    public static AudioResampler passThrough = new PassThroughAudioResampler();

    void resample(ShortBuffer source, int sourceRate, ShortBuffer destination, int destinationRate, int channels);

}
