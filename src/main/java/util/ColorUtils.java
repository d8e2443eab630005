/*
 * Static colour helpers built on android.graphics.Color. They read and write HSV brightness and
 * saturation, map values linearly between ranges, follow a colour temperature curve, build colours
 * from hue, make tolerance keys that group similar colours, and blend channels. All colours are
 * packed ARGB ints. The private helpers round each channel and clamp it to 0..255.
 */
package util;

import android.graphics.Color;

import java.util.Locale;

/**
 * Colour helpers. Brightness is the HSV value as a fraction from 0 to 1.
 */
public class ColorUtils {

    /**
     * Keeps hue, saturation and alpha and sets the HSV value to brightness (clamped to 0..1).
     * For example, red with 0.5 gives 0xFF800000, and a dimmed colour with 1 gives it back at full
     * brightness.
     */
    public static int applyBrightness(int color, float brightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, Math.min(1f, brightness));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * HSV value of the colour, 0..1; alpha is ignored.
     */
    public static float getBrightness(int color) {
        // For example, 0x804020 gives 128/255, about 0.50.
        return getBrightness(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * HSV value of the channels (each 0..255): the largest one over 255.
     */
    public static float getBrightness(int red, int green, int blue) {
        return Math.max(red, Math.max(green, blue)) / 255f;
    }

    /**
     * HSV saturation, 0..1; 0 for greys, white and black.
     */
    public static float getSaturation(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[1];
    }

    /**
     * Maps value linearly from inMin..inMax onto outMin..outMax, without clamping. Either range may
     * run backwards, e.g. 100..0 onto 1..31 maps 0 to 31. An empty input range gives outMin.
     */
    public static float mapRange(float inMin, float inMax, float outMin, float outMax, float value) {
        if (inMax == inMin) {
            return outMin;
        }
        // For example, mapping 100..0 onto 1..31 with 50 gives 1 + (50 − 100) × 30 / −100 = 16.
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    /**
     * Opaque colour of a black body at the given temperature in kelvin (1000..40000 are
     * meaningful), by the usual curve fit: 2800 K is a warm orange-white, 6500 K near white.
     */
    public static int kelvinToColor(int kelvin) {
        // After clamping, temp runs from 10 to 400 in hundreds of kelvin.
        double temp = Math.max(1000, Math.min(40000, kelvin)) / 100.0;
        double red;
        double green;
        double blue;
        // At exactly 66, red and green still use this branch, and blue comes out full from the
        // branch below.
        if (temp <= 66) {
            red = 255;
            // Traced at 6500 K (temp 65): red is 255, green is 99.47 × ln 65 − 161.12 ≈ 254, and
            // blue below is 138.52 × ln 55 − 305.04 ≈ 250. The result is (255, 254, 250).
            green = 99.4708025861 * Math.log(temp) - 161.1195681661;
        } else {
            red = 329.698727446 * Math.pow(temp - 60, -0.1332047592);
            green = 288.1221695283 * Math.pow(temp - 60, -0.0755148492);
        }
        if (temp >= 66) {
            blue = 255;
        } else if (temp <= 19) {
            blue = 0;
        } else {
            blue = 138.5177312231 * Math.log(temp - 10) - 305.0447927307;
        }
        // The curve fits are not bounded, so each channel is clamped to 0..255 and rounded before
        // packing.
        return Color.rgb(clampChannel(red), clampChannel(green), clampChannel(blue));
    }

    /**
     * Opaque colour from hue in degrees (0..360) and saturation and value as 0..1.
     */
    public static int hsvToColor(double hue, double saturation, double value) {
        return Color.HSVToColor(new float[]{(float) hue, (float) saturation, (float) value});
    }

    public static int toColor(int red, int green, int blue) {
        return Color.rgb(red, green, blue);
    }

    /**
     * Hex key of the colour with each channel rounded to steps of tolerance (a fraction of 255),
     * so colours closer than that share a key. Tolerance 0.08 gives steps of 20: 0x102030 and
     * 0x122131 both give "142828".
     */
    public static String toColorKey(int color, float tolerance) {
        // At least 1, so a tolerance of 0 doesn't divide by zero and instead keeps every channel
        // exact.
        int step = Math.max(1, Math.round(255f * tolerance));
        return String.format(Locale.US, "%02X%02X%02X",
                quantize(Color.red(color), step), quantize(Color.green(color), step), quantize(Color.blue(color), step));
    }

    /**
     * Channel-wise mix, alpha included: factor 0 gives from, 1 gives to, 0.25 is a quarter of the
     * way.
     */
    public static int blend(int from, int to, float factor) {
        return Color.argb(
                mixChannel(Color.alpha(from), Color.alpha(to), factor),
                mixChannel(Color.red(from), Color.red(to), factor),
                mixChannel(Color.green(from), Color.green(to), factor),
                mixChannel(Color.blue(from), Color.blue(to), factor));
    }

    private static int mixChannel(int from, int to, float factor) {
        // Factors outside 0..1 extrapolate and then saturate at 0 or 255.
        return clampChannel(from + (to - from) * factor);
    }

    private static int quantize(int channel, int step) {
        // Rounding up can pass 255; for example, 255 with a step of 20 rounds to 260, so the
        // result is capped at 255.
        return Math.min(255, Math.round(channel / (float) step) * step);
    }

    private static int clampChannel(double value) {
        // Rounds half up: mixing 0 and 255 at 0.5 gives 127.5, which becomes 128.
        return (int) Math.round(Math.max(0, Math.min(255, value)));
    }
}
