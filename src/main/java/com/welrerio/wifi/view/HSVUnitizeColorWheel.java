/*
 * Draws a square colour wheel whose geometry is worked out in onSizeChanged. A sweep gradient
 * gives the hue and a white radial fade sits over it, with a two-part disc in the middle. Touches
 * on the ring go through colorAt, which writes the shared hsv array. Touches on the disc clear the
 * saturation, and onDraw reads hsv to place the mark. setColor writes the same array, so a colour
 * set in code and a touched colour move the same mark.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue/saturation wheel whose centre disc is split in two: the left half picks white, the right
 * half warm white. A touch on the ring reports the colour under the finger.
 */
public class HSVUnitizeColorWheel extends View {
    private static final int WARM_COLOR = Color.rgb(255, 180, 80);
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by colorAt, setColor, onTouchEvent and onDraw; the value part is always kept at 1.
     */
    private final float[] hsv = new float[]{0f, 0f, 1f};
    private final RectF centreRect = new RectF();
    private float centerX;
    private float centerY;
    private float radius;
    private float innerRadius;
    private ColorWheelListener listener;

    public HSVUnitizeColorWheel(Context context) {
        this(context, null);
    }

    public HSVUnitizeColorWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        markPaint.setColor(Color.DKGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is a square of the smaller offered side; if that side is 0, the larger one is
        // used instead.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (size == 0) {
            size = Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The ring fills 95% of half the smaller side, and the disc is a quarter of that radius.
        radius = Math.min(centerX, centerY) * 0.95f;
        innerRadius = radius * 0.25f;
        // When the size is 0, the shaders are not built.
        if (radius <= 0) {
            return;
        }
        // Hue runs the same way colorAt reads it: angle 0 (pointing right) is red.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops, from 0 to 360 degrees in steps of 60, with 360 wrapped back to 0. The
            // last stop is red again, so the sweep has no seam.
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        wheelPaint.setShader(new SweepGradient(centerX, centerY, hues, null));
        // Fades from opaque white at the centre to fully transparent at the rim, which washes the
        // hue out towards the middle.
        saturationPaint.setShader(new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        centreRect.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, wheelPaint);
        canvas.drawCircle(centerX, centerY, radius, saturationPaint);
        centrePaint.setColor(Color.WHITE);
        // Starting at 90 degrees (bottom) and sweeping 180 clockwise covers the left half, which
        // matches dx < 0 picking white in onTouchEvent.
        canvas.drawArc(centreRect, 90, 180, true, centrePaint);
        centrePaint.setColor(WARM_COLOR);
        canvas.drawArc(centreRect, 270, 180, true, centrePaint);
        canvas.drawCircle(centerX, centerY, innerRadius, markPaint);
        // A saturation of 0, set by a disc touch or by setting a grey or white colour, hides the
        // mark.
        if (hsv[1] > 0f) {
            double angle = Math.toRadians(hsv[0]);
            // The inverse of colorAt's saturation mapping: with radius 100 and disc 25, a
            // saturation of 0.5 puts the mark 62.5 from the centre.
            float distance = innerRadius + hsv[1] * (radius - innerRadius);
            canvas.drawCircle(centerX + (float) (Math.cos(angle) * distance), centerY + (float) (Math.sin(angle) * distance), innerRadius / 3f, markPaint);
        }
    }

    /** The colour under (x, y); saturation grows from the centre disc's edge to the rim. */
    public int colorAt(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // atan2 in screen coordinates grows clockwise from the right, like the sweep gradient; for
        // example, straight down gives a hue of 90.
        hsv[0] = angle < 0 ? angle + 360f : angle;
        // Clamped to 0..1, so a point inside the disc gives 0 and a point past the rim gives 1.
        hsv[1] = (float) Math.max(0d, Math.min(1d, (distance - innerRadius) / (radius - innerRadius)));
        hsv[2] = 1f;
        return Color.HSVToColor(hsv);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        // Listeners are told the touch is finished only on the lift of the finger.
        boolean stopTracking = action == MotionEvent.ACTION_UP;
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        if (Math.sqrt(dx * dx + dy * dy) <= innerRadius) {
            // The centre disc picks white (left) or warm white (right).
            hsv[1] = 0f;
            if (listener != null) {
                if (dx < 0) {
                    listener.onWhiteSelected(stopTracking);
                } else {
                    listener.onWarmSelected(stopTracking);
                }
            }
        } else {
            int color = colorAt(event.getX(), event.getY());
            if (listener != null) {
                listener.onColorSelected(color, stopTracking);
            }
        }
        invalidate();
        return true;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        // The value part is forced to full, so a dark colour is shown at its bright hue and
        // saturation.
        hsv[2] = 1f;
        invalidate();
    }

    public void setListener(ColorWheelListener listener) {
        this.listener = listener;
    }

    public interface ColorWheelListener {
        void onColorSelected(int color, boolean stopTracking);

        void onWhiteSelected(boolean stopTracking);

        void onWarmSelected(boolean stopTracking);
    }
}
