/*
 * Draws a row of 16 equal cells from an int array, and redraws whenever a cell is set within
 * range.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A strip of the 16 colour cells of a custom mode; a black cell is an unused slot.
 */
public class Color16View extends View {
    /**
     * A zero entry, the starting value, is drawn as black.
     */
    private final int[] colors = new int[16];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Color16View(Context context) {
        this(context, null);
    }

    public Color16View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The array itself is returned, so writes through it show only at the next redraw.
     */
    public int[] getColors() {
        return colors;
    }

    public void setColor(int index, int color) {
        // Indexes outside 0 to 15 are ignored without a redraw.
        if (index >= 0 && index < colors.length) {
            colors[index] = color;
            invalidate();
        }
    }

    public void setCellColor(int index, int color) {
        setColor(index, color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a width of 320, each cell is 20 wide and the gap is 2.5, so cell 0 runs from 2.5 to
        // 17.5.
        float cell = getWidth() / (float) colors.length;
        float gap = cell / 8f;
        for (int i = 0; i < colors.length; i++) {
            // OR-ing in 0xFF000000 makes every nonzero colour fully opaque, whatever alpha it came
            // with.
            paint.setColor(colors[i] == 0 ? Color.BLACK : colors[i] | 0xFF000000);
            canvas.drawRect(i * cell + gap, 0, (i + 1) * cell - gap, getHeight(), paint);
        }
    }
}
