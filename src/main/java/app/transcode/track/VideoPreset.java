/*
 * Configures the H.264 output track of a transcode from the formats of the input tracks. The first
 * input decides the orientation and gives the size fed to the fixed-size transform. The lowest
 * frame rate among the inputs caps the output rate. The bit rate is either the builder's value or
 * an estimate from the final size and rate. Only the size must be chosen; frame rate, key-frame
 * interval and bit rate fall back to 30 fps, 3 seconds and an estimate.
 */
package app.transcode.track;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import app.media.BitrateCalculator;

import com.otaliastudios.transcoder.engine.TrackStatus;

import image.scale.Dimension;
import image.scale.FixedSize;
import image.scale.Transform;

import java.util.List;

/**
 * Strategy for the video track: the output is H.264 at a fixed size (its long side follows the
 * input's long side), with the chosen bit rate, frame rate and key-frame interval.
 */
public class VideoPreset implements TrackStrategy {

    private final Transform size;
    private final long bitRate;
    private final int frameRate;
    private final float keyFrameInterval;

    private VideoPreset(Builder builder) {
        this.size = builder.size;
        this.bitRate = builder.bitRate;
        this.frameRate = builder.frameRate;
        this.keyFrameInterval = builder.keyFrameInterval;
    }

    /** Starts a preset whose output is {@code width} x {@code height}. */
    public static Builder forSize(int width, int height) {
        return new Builder(new FixedSize(width, height));
    }

    @Override
    public TrackStatus configure(List<MediaFormat> inputFormats, MediaFormat outputFormat) {
        boolean portrait = false;
        // MAX_VALUE means no input rate is known, so the min taken later leaves the preset's own
        // frame rate in place.
        int inputFrameRate = Integer.MAX_VALUE;
        // With no input tracks, the transform receives a 0 by 0 input and the output is treated as
        // landscape.
        Dimension input = new Dimension(0, 0);
        if (!inputFormats.isEmpty()) {
            MediaFormat first = inputFormats.get(0);
            int width = first.getInteger(MediaFormat.KEY_WIDTH);
            int height = first.getInteger(MediaFormat.KEY_HEIGHT);
            // A square input counts as landscape.
            portrait = height > width;
            input = new Dimension(width, height);
        }
        // Tracks without a frame-rate key are skipped. For example, inputs at 30 and 24 fps with a
        // preset of 30 give an output of 24.
        for (MediaFormat format : inputFormats) {
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                inputFrameRate = Math.min(inputFrameRate, format.getInteger(MediaFormat.KEY_FRAME_RATE));
            }
        }
        Dimension output = size.apply(input);
        // For portrait input the minor side becomes the width and the major side the height; for
        // landscape it is the other way round.
        int outWidth = portrait ? output.getMinor() : output.getMajor();
        int outHeight = portrait ? output.getMajor() : output.getMinor();
        // The frame rate is never raised above the input's.
        int outFrameRate = Math.min(frameRate, inputFrameRate);
        // Long.MIN_VALUE marks a bit rate that was never set; any value given to the builder, even
        // zero, is used as it is.
        long outBitRate = bitRate == Builder.BITRATE_UNKNOWN
                ? BitrateCalculator.estimateBitrate(outWidth, outHeight, outFrameRate)
                : bitRate;

        outputFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        outputFormat.setInteger(MediaFormat.KEY_WIDTH, outWidth);
        outputFormat.setInteger(MediaFormat.KEY_HEIGHT, outHeight);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, outFrameRate);
        outputFormat.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
        // Surface colour format: the encoder takes its frames from an input surface rather than
        // from byte buffers.
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The bit rate is stored with setInteger, so the long is cast to int.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) outBitRate);
        // Always reports compressing; this strategy never passes a track through unchanged or
        // drops it.
        return TrackStatus.COMPRESSING;
    }

    /** Builds a {@link VideoPreset}. */
    public static class Builder {
        /**
         * Sentinel that configure checks by equality to decide whether to estimate the bit rate.
         */
        static final long BITRATE_UNKNOWN = Long.MIN_VALUE;

        private final Transform size;
        private long bitRate = BITRATE_UNKNOWN;
        /**
         * Default values apply unless frameRate or keyFrameInterval is called.
         */
        private int frameRate = 30;
        private float keyFrameInterval = 3F;

        /**
         * Package-private; callers begin with forSize.
         */
        Builder(Transform size) {
            this.size = size;
        }

        /** Bit rate in bit/s; unset, it is estimated from the output size and frame rate. */
        public Builder bitRate(long bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public Builder frameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        /** Seconds between key frames. */
        public Builder keyFrameInterval(float keyFrameInterval) {
            this.keyFrameInterval = keyFrameInterval;
            return this;
        }

        public VideoPreset build() {
            return new VideoPreset(this);
        }
    }
}
