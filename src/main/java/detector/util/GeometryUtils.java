/*
 * Numeric helpers: Euclidean distance for float or int coordinates, rounding to the nearest
 * integer, and summing an int array.
 */
package detector.util;

public final class GeometryUtils {
    public static float distance(float from_x, float from_y, float to_x, float to_y) {
        return (float)Math.sqrt(((double)((from_x - to_x) * (from_x - to_x) + (from_y - to_y) * (from_y - to_y))));
    }

    public static float distance(int from_x, int from_y, int to_x, int to_y) {
        return (float)Math.sqrt(((double)((from_x - to_x) * (from_x - to_x) + (from_y - to_y) * (from_y - to_y))));
    }

    /**
     * Rounds half away from zero by adding ±0.5 and truncating toward zero. For example, 2.5 gives
     * 3, -2.5 gives (int)-3.0 = -3, and -2.4 gives (int)-2.9 = -2.
     */
    public static int round(float v) {
        return (int)(v + (v < 0f ? -0.5f : 0.5f));
    }

    public static int sum(int[] vs) {
        int sum = 0;
        int[] values = vs;
        int length = values.length;
        for (int i = 0; i < length; i++) {
            sum += values[i];
        }
        return sum;
    }
}
