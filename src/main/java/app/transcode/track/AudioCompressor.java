package app.transcode.track;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import app.media.BitrateCalculator;
import app.media.TaggedLogger;

import com.otaliastudios.transcoder.engine.TrackStatus;

import java.util.List;

/**
 * Compressor for the audio track.
 */
public class AudioCompressor implements TrackStrategy {
    private static final TaggedLogger log = new TaggedLogger(AudioCompressor.class.getSimpleName());
    private Options options;

    public AudioCompressor(Options options) {
        this.options = options;
    }

    /**
     * Builds a new {@link AudioCompressor}.
     * @return a new builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Takes the largest count, e.g. mono and stereo inputs give 2; an empty list gives 0.
     */
    private int maxChannelCount(List<MediaFormat> inputFormats) {
        int channelCount = 0;
        for (MediaFormat format : inputFormats) {
            channelCount = Math.max(channelCount, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        }
        return channelCount;
    }

    /**
     * Takes the lowest rate, e.g. 44100 and 48000 give 44100; an empty list gives
     * Integer.MAX_VALUE.
     */
    private int minSampleRate(List<MediaFormat> inputFormats) {
        int sampleRate = Integer.MAX_VALUE;
        for (MediaFormat format : inputFormats) {
            sampleRate = Math.min(sampleRate, format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        }
        return sampleRate;
    }

    @Override
    public TrackStatus configure(List<MediaFormat> inputFormats, MediaFormat outputFormat) {
        int channels;
        if (options.channelCount == Builder.MIRROR) {
            channels = maxChannelCount(inputFormats);
        } else {
            channels = options.channelCount;
        }
        int sampleRate;
        if (options.sampleRate == Builder.MIRROR) {
            sampleRate = minSampleRate(inputFormats);
        } else {
            sampleRate = options.sampleRate;
        }

        // Don't change bitrate if we don't actually transform audio
        long bitRate;
        // The source bit rate is kept only when there is one input, nothing is mirrored away from
        // it, no bit rate was set, and the input declares one.
        if (inputFormats.size() == 1
                && options.channelCount == Builder.MIRROR
                && options.sampleRate == Builder.MIRROR
                && options.bitrate == Builder.BITRATE_UNCHANGED
                && inputFormats.get(0).containsKey(MediaFormat.KEY_BIT_RATE)) {
            bitRate = inputFormats.get(0).getInteger(MediaFormat.KEY_BIT_RATE);
        } else if (options.bitrate == Builder.BITRATE_UNCHANGED) {
            // A bit rate is estimated from the resolved channel count and sample rate when none
            // was set.
            bitRate = BitrateCalculator.estimateFrameBitrate(channels, sampleRate);
        } else {
            bitRate = options.bitrate;
        }
        outputFormat.setString(MediaFormat.KEY_MIME, options.mime);
        outputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
        // MediaFormat stores the bit rate as an int, so the long is narrowed here.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) bitRate);

        // The AAC LC profile is only set for AAC output; the mime match ignores case.
        if (MediaFormat.MIMETYPE_AUDIO_AAC.equalsIgnoreCase(options.mime)) {
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        }
        // Always compresses, even when the source bit rate is passed through.
        return TrackStatus.COMPRESSING;
    }

    /**
     * The private constructor means only Builder.toOptions creates these.
     */
    public static class Options {
        private String mime;
        private int sampleRate;
        private int channelCount;
        private long bitrate;

        private Options() {}
    }

    /**
     * A builder to create an {@link AudioCompressor}.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Builder {
        /**
         * Sentinel meaning no bit rate was chosen; configure then keeps or estimates one.
         */
        static final long BITRATE_UNCHANGED = Long.MIN_VALUE;
        /**
         * Sentinel for channel count and sample rate; real values are never negative.
         */
        static final int MIRROR = -1;

        private int channelCount = MIRROR;
        private int sampleRate = MIRROR;
        private long bitrate = BITRATE_UNCHANGED;
        private String mime = MediaFormat.MIMETYPE_AUDIO_AAC;

        /**
         * Sets a new channel count for the output audio track.
         * It defaults to {@link #MIRROR}, which tries to mirror the source.
         *
         * @param value channel count
         * @return this for chaining
         */
        public Builder setChannelCount(int value) {
            channelCount = value;
            return this;
        }

        /**
         * Sets a new sample rate for the output audio track.
         * It defaults to {@link #MIRROR}, which tries to mirror the source.
         *
         * @param value sample rate
         * @return this for chaining
         */
        public Builder setSampleRate(int value) {
            sampleRate = value;
            return this;
        }

        /**
         * Builds a new {@link AudioCompressor} using the provided options.
         * @return a valid {@link TrackStrategy}
         */
        public AudioCompressor build() {
            return new AudioCompressor(toOptions());
        }

        /**
         * Copies the current values, so later setter calls do not change returned options.
         */
        public Options toOptions() {
            Options options = new Options();
            options.channelCount = channelCount;
            options.sampleRate = sampleRate;
            options.mime = mime;
            options.bitrate = bitrate;
            return options;
        }
    }
}
