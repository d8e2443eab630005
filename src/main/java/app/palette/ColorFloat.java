/*
 * Immutable colour value with no alpha channel; the three channels are set once, in the
 * constructor.
 */
package app.palette;

/** A colour as three channel values from 0 to 1. */
public class ColorFloat {
    public final float red;
    public final float green;
    public final float blue;

    public ColorFloat(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
