/*
 * Buckets pixels by their ColorBinner key into ColorBox groups held in a HashMap. It then sorts
 * the boxes by population, largest first, and returns each box's average color. Boxes are never
 * split, so the palette length equals the number of distinct bins the pixels hit. With scale 8
 * that is at most 729, nine bins per channel.
 */
package app.palette;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MedianCutQuantizer {
    ColorBinner binner;
    public MedianCutQuantizer(int scale) {
      binner = new ColorBinner(scale);
    }
    private static int compareByPopulation(ColorBox a, ColorBox b) {
      // Negative when a holds more colors, so larger boxes sort earlier.
      return b.size() - a.size();
    }
  // Groups pixels into RGB bins and returns each bin's average color, most populated first
  public int[] quantize(int[] pixels) {
      HashMap<String, ColorBox> boxes = new HashMap<>();
      for (int pixel : pixels) {
        // Channels are normalized to 0..1 for binning, and alpha is dropped.
        ColorFloat color = new ColorFloat(Color.red(pixel) / 255.0f, Color.green(pixel) / 255.0f, Color.blue(pixel) / 255.0f);
        String key = binner.keyOf(color);
        // Finds or creates the box for this key, so each distinct key gets exactly one box.
        ColorBox box = boxes.containsKey(key) ? boxes.get(key) : new ColorBox();
        if (!boxes.containsKey(key)) {
            boxes.put(key, box);
        }
        box.add(pixel);
      }
      ArrayList<ColorBox> boxList = new ArrayList<>(boxes.values());
      // The sort is stable, but boxes of equal size keep the HashMap's iteration order, which is
      // not defined.
      Collections.sort(boxList, (a, b) -> compareByPopulation(a, b));
      int[] colors = new int[boxList.size()];
      for (int i = 0; i < boxList.size(); ++i) {
         colors[i] = boxList.get(i).averageColor();
      }
      return colors;
  }
}
