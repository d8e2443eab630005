/*
 * Colour picker wheel: a hue/saturation bitmap is drawn into an inset square, and a cross marks
 * the picked colour. Touches go through colorAt, which turns the point's angle into hue and its
 * distance from the centre into saturation. It snaps saturation near the centre to 0 and hues near
 * multiples of 60 degrees, and the resulting colour is passed to the listener. setColor works the
 * other way, moving the cross to an existing colour's hue and saturation. The shared hsv array
 * links both directions to onDraw.
 */
package com.welrerio.wifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.liteWRX.wifi.R;

import graphics.BitmapUtil;

@SuppressLint("Instantiatable")
public class HSVColorWheel extends View {
    private final Context context;
    private Bitmap wheelBitmap;
    private Paint indicatorPaint = new Paint();
    /**
     * Starts at hue 0, saturation 0 and value 1, so the cross begins at the centre.
     */
    float[] hsv = new float[]{0f, 0f, 1f};
    private Rect bounds;
    // metrics
    private float center;
    private float radius;
    private int insetPadding;
    private int sampleStep; // distance between adjacent samples
    private int crossHalfSize; // size of indicator cross
    private int columnCount;
    private int rowCount;
    // static wheel data
    private int[] sampleColors;
    private int[] pixels;
    private Point indicatorPoint = new Point();
    private float outerRadius;
    private float innerRadius;
    private float ringWidth;

    private ColorListener listener;

    public HSVColorWheel(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.context = context;
        initMetrics();
    }

    public HSVColorWheel(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        this.context = context;
        initMetrics();
    }

    private void loadWheelBitmap() {
        if (!isInEditMode())
            wheelBitmap = BitmapUtil.loadBitmap(getContext(), R.drawable.hsv_color_wheel);
        invalidate();
    }

    private void initMetrics() {
        final float density = context.getResources().getDisplayMetrics().density;
        sampleStep = (int) (density * 2);
        crossHalfSize = (int) (density * 10);
        indicatorPaint.setStrokeWidth(sampleStep);
        insetPadding = crossHalfSize / 2;
    }

    public int colorAt(int xt, int yt, float[] hsv) {
        // Offsets from the wheel centre, truncated to whole pixels; insetPadding is removed
        // because center is measured inside the inset bounds.
        int x = (int) (xt - insetPadding - center);
        int y = (int) (yt - insetPadding - center);
        double r = Math.sqrt(x * x + y * y);
        float angle = (float) (Math.atan2(y, x) / Math.PI * 180);
        hsv[0] = angle + 180f;
        // Saturation is distance over radius, clamped to 0..1: with radius 130.95, a touch 65px
        // out gives about 0.50 and anything past the rim gives 1.
        hsv[1] = Math.max(0f, Math.min(1f, (float) (r / radius)));
        // Touches within a tenth of the radius snap to saturation 0, which is white at value 1.
        if(hsv[1] <= 0.1f){
            hsv[1]  = 0;
        }
        // snap hue to the nearest multiple of 60 when within 5 degrees
        if (hsv[0] > 355f || hsv[0] < 5f) {
            hsv[0] = 0f;
        } else if (hsv[0] > 55f && hsv[0] < 65f) {
            hsv[0] = 60f;
        } else if (hsv[0] > 115f && hsv[0] < 125f) {
            hsv[0] = 120f;
        } else if (hsv[0] > 175f && hsv[0] < 185f) {
            hsv[0] = 180f;
        } else if (hsv[0] > 235f && hsv[0] < 245f) {
            hsv[0] = 240f;
        } else if (hsv[0] > 295f && hsv[0] < 305f) {
            hsv[0] = 300f;
        }
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (wheelBitmap != null) {
            canvas.drawBitmap(wheelBitmap, null, bounds, null);

            // now mark indicator
            final float angleRad = hsv[0] / 180f * (float) Math.PI;
            // As in colorAt, hue 180 points right of centre; hsv[1] scales the distance, so
            // saturation 0 puts the cross at the centre.
            indicatorPoint.x = bounds.left + (int) (-Math.cos(angleRad) * hsv[1] * radius + center);
            indicatorPoint.y = bounds.top + (int) (-Math.sin(angleRad) * hsv[1] * radius + center);
            canvas.drawLine(indicatorPoint.x - crossHalfSize, indicatorPoint.y,
                    indicatorPoint.x + crossHalfSize, indicatorPoint.y, indicatorPaint);
            canvas.drawLine(indicatorPoint.x, indicatorPoint.y - crossHalfSize,
                    indicatorPoint.x, indicatorPoint.y + crossHalfSize, indicatorPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 300px view at density 3 gives insetPadding 15, bounds 15..285, center 135 and radius
        // about 130.95, which colorAt uses to scale saturation.
        bounds = new Rect(insetPadding, insetPadding, w - insetPadding, h - insetPadding);
        wheelBitmap = Bitmap.createBitmap(w - insetPadding * 2, h - insetPadding * 2, Bitmap.Config.ARGB_8888);
        center = Math.min(bounds.width(), bounds.height()) / 2;
        final float overdrawK = 0.97f;
        radius = overdrawK * center;
        columnCount = (int) (bounds.width() / sampleStep);
        rowCount = (int) (bounds.height() / sampleStep);
        outerRadius = Math.min(columnCount, rowCount) / 2;
        innerRadius = overdrawK * outerRadius;
        ringWidth = outerRadius - innerRadius;
        sampleColors = new int[columnCount * rowCount];
        pixels = new int[bounds.width() * bounds.height()];
        loadWheelBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // colorAt also writes hue and saturation into hsv, so the redraw moves the
                    // cross; without a listener neither changes.
                    int color = colorAt((int) event.getX(), (int) event.getY(), hsv);
                    listener.onColorSelected(color, false);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    int color = colorAt((int) event.getX(), (int) event.getY(), hsv);
                    // The flag is true only for the release event.
                    listener.onColorSelected(color, true);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setColor(int color) {
        // Value is forced to 1 so the next colorAt result keeps full brightness; only hue and
        // saturation position the cross, and the listener is not called.
        Color.colorToHSV(color, hsv);
        hsv[2] = 1f;
        invalidate();
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    public interface ColorListener {
        void onColorSelected(int color, boolean fromTouch);
    }
}
