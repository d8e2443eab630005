/*
 * Adds nothing of its own: both constructors pass straight to HSVUnitizeColorWheel, so it behaves
 * exactly as that parent class.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The colour wheel of the RGBW screens: the same wheel with its white and warm-white centre.
 */
public class RGBWColorWheel extends HSVUnitizeColorWheel {
    public RGBWColorWheel(Context context) {
        super(context);
    }

    public RGBWColorWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
