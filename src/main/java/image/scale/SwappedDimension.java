/*
 * Dimension that also keeps the given width and height, so orientation survives beside the sorted
 * sides.
 */
package image.scale;

public class SwappedDimension extends Dimension {
    private int width;
    private int height;

    public SwappedDimension(int width, int height) {
        super(width, height);
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
