/*
 * Gathers the generated attribute arrays of four custom views as static fields. Each field points
 * to the same array as R; nothing is copied.
 */
package app.light;

import com.liteWRX.wifi.R;

/**
 * The attribute sets of the app's own views, read by index in the views' constructors.
 */
public final class StyleableIds {
    public static final int[] borderTextView = R.styleable.BorderTextView;
    public static final int[] cctTemperatureView = R.styleable.CCTTemperatureView;
    public static final int[] GradientSettingView = R.styleable.GradientSettingView;
    public static final int[] HSVBrightnessWheel = R.styleable.HSVBrightnessWheel;

    private StyleableIds() {
    }
}
