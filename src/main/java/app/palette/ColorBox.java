/*
 * Gathers the packed colors of one bin and reports their count and mean color.
 */
package app.palette;

import android.graphics.Color;

import java.util.ArrayList;

public class ColorBox {
    private ArrayList<Integer> colors;
    public ColorBox() {
        colors = new ArrayList<>();
    }
    public void add(int color) {
      colors.add(color);
    }
    public int size() {
      return colors.size();
    }
    public int averageColor() {
        if (colors.size() == 0) {
            // An empty box yields 0, which is transparent black.
            return 0;
        }
        int sumRed = 0;
        int sumGreen = 0;
        int sumBlue = 0;
        for (int color : colors) {
            int red = Color.red(color), green = Color.green(color), blue = Color.blue(color);
            sumRed += red;
            sumGreen += green;
            sumBlue += blue;
        }
        // Integer division truncates; for example, reds 10 and 13 average to 11. Alpha is forced
        // to 255, so source alpha is ignored.
        return Color.argb(255, sumRed / colors.size(), sumGreen / colors.size(), sumBlue / colors.size());
    }
}
