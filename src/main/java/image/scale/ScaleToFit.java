/*
 * Transform that scales a size down, keeping its aspect ratio, so the shorter side fits maxWidth
 * and the longer fits maxHeight; sizes already within both limits are returned unchanged.
 */
package image.scale;

public class ScaleToFit implements Transform {
    private final int maxWidth;
    private final int maxHeight;

    public ScaleToFit(int maxSideLength) {
        this.maxWidth = maxSideLength;
        // Only the shorter side is capped: 1920x1080 with 720 gives wRatio 1.5 and hRatio near 0,
        // so width 720 and height 720 / 0.5625 = 1280.
        this.maxHeight = Integer.MAX_VALUE;
    }

    public ScaleToFit(int width, int height) {
        this.maxWidth = width;
        this.maxHeight = height;
    }

    @Override
    public Dimension apply(Dimension input) {
        // 水平, 垂直 都未超过了
        if (input.getMinor() <= this.maxWidth && input.getMajor() <= this.maxHeight) {
            return input;
        }

        float wRatio = (float) input.getMinor() / this.maxWidth;
        float hRatio = (float) input.getMajor() / this.maxHeight;

        float ratio = (float) input.getMinor() / (float) input.getMajor();

        int width;
        int height;
        // Fits the side that overflows more; 1920x1080 within 720x1280 gives both ratios 1.5, so
        // height 1280 and width (int)(1280 * 0.5625) = 720.
        if (hRatio >= wRatio) {
            height = this.maxHeight;
            width = (int) (height * ratio);
        } else {
            width = this.maxWidth;
            height = (int) (width / ratio);
        }

        // Odd results are rounded down to even, e.g. 721 becomes 720.
        if (width % 2 != 0) width -= 1;
        if (height % 2 != 0) height -= 1;

        return new Dimension(width, height);
    }
}
