/*
 * A plain image button whose constructors pass straight through to AppCompatImageButton.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A round button floating over the list (the support shortcut of the add-device screen).
 */
public class FloatButton extends AppCompatImageButton {
    public FloatButton(Context context) {
        super(context);
    }

    /**
     * This is the constructor used when the button is inflated from a layout.
     */
    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
