/*
 * Colour palette editor for MicFragment: confirming stores the chosen colours as the fragment's
 * palette and sends them to the device through the tab activity.
 */
package com.welrerio.wifi;

import android.content.Context;

import com.welrerio.wifi.Common.App;

import app.popup.RgbMicPopup;

class ColorBoardDialog extends RgbMicPopup {
    final MicFragment outer;

    ColorBoardDialog(MicFragment outerThis, Context context, int[] origColors) {
        super(context, origColors);
        this.outer = outerThis;
    }

    private void sendColors(int[] colors) {
        outer.getTabActivity().sendIntArray(colors, true);
    }

    private void resetAutoColor() {
        outer.colorAutoUpdate = true;
    }

    @Override
    public void onConfirm(int[] newColorValues) {
        outer.colors = newColorValues;
        outer.colorAutoUpdate = false;

        // Auto colour stays paused until the 1000 ms reset, so the palette send at 500 ms goes out
        // without spectrum colours mixed in.
        App.getMainHandler().postDelayed(() -> {
            sendColors(newColorValues);
        }, 500L);

        App.getMainHandler().postDelayed(() -> {
            resetAutoColor();
        }, 1000L);
    }
}
