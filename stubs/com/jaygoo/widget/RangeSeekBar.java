package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for jaygoo's {@code com.jaygoo.widget.RangeSeekBar} (library not served), in its
 * single-thumb form: a horizontal bar with one (left) thumb whose value lies in
 * [min, max] (0..100 until {@link #setRange}). Dragging moves the thumb and reports to the
 * {@link OnRangeChangedListener}; {@link #setProgress} moves it from code and reports with
 * isFromUser false. The right value reported is always the range's maximum.
 */
public class RangeSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SeekBar leftSeekBar = new SeekBar();
    private float minValue = 0f;
    private float maxValue = 100f;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub reads nothing from attrs and always uses fixed grey, blue and white paints.
     * jaygoo's RangeSeekBar instead takes its mode, range and colors from its XML attributes.
     */
    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, 0, Color.GRAY);
    }

    /** Sets the range; the thumb's value is kept inside it. */
    public void setRange(float min, float max) {
        // This stub accepts max equal to min, and fraction() then gives 0. jaygoo's RangeSeekBar
        // throws IllegalArgumentException unless max is greater than min.
        if (max < min) {
            throw new IllegalArgumentException("max must not be less than min");
        }
        minValue = min;
        maxValue = max;
        leftSeekBar.setProgress(clamp(leftSeekBar.getProgress()));
        invalidate();
    }

    public void setProgress(float value) {
        leftSeekBar.setProgress(clamp(value));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.getProgress(), maxValue, false);
        }
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Whether the bar runs from bottom (minimum) to top (maximum) instead of left to right. */
    protected boolean isVertical() {
        return false;
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float thumbRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /** The thumb's place along the bar as a fraction, 0 at the minimum. */
    private float fraction() {
        return maxValue > minValue ? (leftSeekBar.getProgress() - minValue) / (maxValue - minValue) : 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = thumbRadius();
        float f = fraction();
        if (isVertical()) {
            float x = getWidth() / 2f;
            float bottom = getHeight() - r;
            float y = bottom - f * (bottom - r);
            canvas.drawLine(x, r, x, bottom, trackPaint);
            canvas.drawLine(x, y, x, bottom, progressPaint);
            canvas.drawCircle(x, y, r * 0.8f, thumbPaint);
        } else {
            float y = getHeight() / 2f;
            float right = getWidth() - r;
            float x = r + f * (right - r);
            canvas.drawLine(r, y, right, y, trackPaint);
            canvas.drawLine(r, y, x, y, progressPaint);
            canvas.drawCircle(x, y, r * 0.8f, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                moveThumbTo(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumbTo(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumbTo(event);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumbTo(MotionEvent event) {
        float r = thumbRadius();
        float f;
        if (isVertical()) {
            float length = getHeight() - 2 * r;
            f = length > 0 ? (getHeight() - r - event.getY()) / length : 0f;
        } else {
            float length = getWidth() - 2 * r;
            f = length > 0 ? (event.getX() - r) / length : 0f;
        }
        f = Math.max(0f, Math.min(1f, f));
        float value = minValue + f * (maxValue - minValue);
        if (value != leftSeekBar.getProgress()) {
            leftSeekBar.setProgress(value);
            invalidate();
            if (listener != null) {
                listener.onRangeChanged(this, value, maxValue, true);
            }
        }
    }
}
