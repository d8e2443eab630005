/*
 * Names the bin of a color whose channels run from 0 to 1. Each channel is multiplied by scale and
 * floored. With scale 8, red 0.5 gives 4, and a channel of exactly 1.0 gives 8, a separate ninth
 * bin.
 */
package app.palette;

public class ColorBinner {
    int scale;
    public ColorBinner(int scale) {
        this.scale = scale;
    }
    private String toBin(float value) {
        return String.valueOf((int) Math.floor(value * scale));
    }

    public String keyOf(ColorFloat color) {
        return toBin(color.red) + "-" + toBin(color.green) + "-" + toBin(color.blue);
    }
}
