/*
 * Wraps the platform's HSV-to-colour conversion in one static call; the class cannot be
 * instantiated.
 */
package app.graphics;

import android.graphics.Color;

/** HSV (hue 0-360, saturation and value 0-1) to an opaque ARGB colour. */
public final class HsvConverter {
    private HsvConverter() {
    }

    public static int toColor(float[] hsv) {
        return Color.HSVToColor(hsv);
    }
}
