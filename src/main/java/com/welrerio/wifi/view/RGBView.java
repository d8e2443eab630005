/*
 * Draws a filled circle in the current colour, centred in the view, with a grey outline one
 * density-independent pixel wide; setColor and setRgb store the colour and request a redraw, and
 * onDraw paints the fill first and the rim over it.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch that shows the colour being sent, with a thin grey rim so white stays visible.
 */
public class RGBView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;

    public RGBView(Context context) {
        this(context, null);
    }

    public RGBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.GRAY);
        // Stroke width equals the display density in pixels, so the rim is 1dp, which is 2 px on a
        // density-2 screen.
        rimPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setRgb(int r, int g, int b) {
        setColor(Color.rgb(r, g, b));
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the stroke width so the centred stroke stays inside the bounds: a 48 x 48 view
        // at density 2 gives radius 24 - 2 = 22, and the stroke reaches out to 23.
        float radius = Math.min(cx, cy) - rimPaint.getStrokeWidth();
        fillPaint.setColor(color);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, rimPaint);
    }
}
