/*
 * Builds the bar's gradient when the view is sized, and draws a vertical mark at the current
 * temperature. Touches set the temperature and notify the listener. setColorTemperatrue moves the
 * mark in code without notifying anyone. The temperature field is shared by the drawing code, the
 * touch handler and the setter.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import util.ColorUtils;

/**
 * A horizontal colour-temperature bar, warm (2700 K) on the left to cool (6500 K) on the right;
 * a touch reports the temperature under the finger.
 */
public class ColorTemperatureView extends View {
    private static final int MIN_KELVIN = 2700;
    private static final int MAX_KELVIN = 6500;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 5500, so the mark first appears about 74% of the way across, since 2800 / 3800 is
     * about 0.737.
     */
    private int temperature = 5500;
    private OnColorSelectListener listener;

    public ColorTemperatureView(Context context) {
        this(context, null);
    }

    public ColorTemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setColor(Color.DKGRAY);
        markPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int[] colors = new int[8];
        for (int i = 0; i < colors.length; i++) {
            // The eight stops use integer steps, for example i = 1 gives 2700 + 3800 / 7 = 3242.
            // The null positions in the gradient below spread the stops evenly.
            colors[i] = ColorUtils.kelvinToColor(MIN_KELVIN + (MAX_KELVIN - MIN_KELVIN) * i / (colors.length - 1));
        }
        barPaint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
        // Maps the range linearly onto the width: 2700 K is x 0 and 6500 K is the right edge.
        float x = (temperature - MIN_KELVIN) / (float) (MAX_KELVIN - MIN_KELVIN) * getWidth();
        canvas.drawLine(x, 0, x, getHeight(), markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // The fraction is clamped to 0..1, so dragging past either edge gives 2700 or 6500; a
            // width of 0 gives 2700. With width 380, a touch at x 190 gives 4600.
            float fraction = getWidth() == 0 ? 0f : Math.max(0f, Math.min(1f, event.getX() / getWidth()));
            temperature = Math.round(MIN_KELVIN + fraction * (MAX_KELVIN - MIN_KELVIN));
            invalidate();
            if (listener != null) {
                // The second argument is true only when the finger is lifted.
                listener.onColorSelected(temperature, action == MotionEvent.ACTION_UP);
            }
            // Returning true on ACTION_DOWN is what brings the later move and up events to this
            // view.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the mark to a temperature in kelvin, clamped to the bar's range. */
    public void setColorTemperatrue(int kelvin) {
        temperature = Math.max(MIN_KELVIN, Math.min(MAX_KELVIN, kelvin));
        invalidate();
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectListener {
        void onColorSelected(int temperature, boolean fromUser);
    }
}
