/*
 * Supplies a ready-made video preset: size 720 by 1280, 2,000,000 bit rate, 30 frames, key frame
 * interval 3.
 */
package app.transcode.track;

/**
 * Pre-made {@link VideoPreset} definitions.
 */
public class VideoPresets {

    public static VideoPreset defaultPreset() {
        return VideoPreset.forSize(720, 1280)
                .bitRate(2 * 1000 * 1000)
                .frameRate(30)
                .keyFrameInterval(3F)
                .build();
    }
}
