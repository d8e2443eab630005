/*
 * Transform that ignores its input and returns the same Dimension built from the constructor's
 * sides.
 */
package image.scale;

/**
 * 固定尺寸
 */
public class FixedSize implements Transform {
    private final Dimension size;

    public FixedSize(int width, int height) {
        size = new Dimension(width, height);
    }

    @Override
    public Dimension apply(Dimension input) {
        return size;
    }
}
