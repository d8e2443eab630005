package app.media;

public class BitrateCalculator {

    /**
     * Given a set of parameters, estimate the bitrate for an I-frame.
     * Formula: width * height * BYTES_PER_PIXEL (* 8) * I_BITRATE_FACTOR.
     * @param frameWidth frame width
     * @param frameHeight frame height
     * @return an estimated I-frame bitrate in bps
     */
    public static long estimateFrameBitrate(int frameWidth, int frameHeight) {
        double I_BITRATE_FACTOR = 0.75;
        int BYTES_PER_PIXEL = 2;
        // Widening to long before multiplying keeps large frames from overflowing int. 1920x1080
        // gives 2*8*1080*1920*0.75 = 24,883,200 bps.
        return (long) ((long) BYTES_PER_PIXEL * 8 * frameHeight * frameWidth * I_BITRATE_FACTOR);
    }

    /**
     * Given a set of parameters, estimate the bitrate for the stream at the given framerate.
     * Formula: width * height * frameRate * DEFAULT_BITRATE_FACTOR.
     * @param frameWidth frame width in px
     * @param frameHeight frame height in px
     * @param frameRate frame rate in fps
     * @return an estimated bitrate in bps
     */
    public static long estimateBitrate(int frameWidth, int frameHeight, int frameRate) {
        float DEFAULT_BITRATE_FACTOR = 0.14F;
        // Computed in float, so results are approximate. 1280x720 at 30 fps gives about
        // 921,600*30*0.14 = 3,870,720 bps.
        return (long) (frameWidth * DEFAULT_BITRATE_FACTOR * frameHeight * frameRate);
    }
}
