/*
 * Immutable rectangle together with the frame size it belongs to. getKey folds all six numbers
 * into one string, so equal regions can be grouped under one key.
 */
package app.region;

/** A rectangle of the camera frame, with the frame size it was computed for. */
public class CropRegion {
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final int screenWidth;
    public final int screenHeight;

    public CropRegion(int x, int y, int width, int height, int screenWidth, int screenHeight) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /** Equal rectangles on equal frames share a key. */
    public String getKey() {
        // For example, x 10 and y 20 with a 100 by 50 box on a 1920 by 1080 frame give
        // 10,20,100,50@1920x1080.
        return x + "," + y + "," + width + "," + height + "@" + screenWidth + "x" + screenHeight;
    }
}
