/*
 * Shows a hue-wheel image in a square view and lets the user pick a hue angle by touch, marking it
 * with a cross. onSizeChanged lays out the inset square and radius, then loads the bitmap.
 * onTouchEvent turns the touch point into an angle through colorAt and reports it to the listener.
 * onDraw places the cross from the shared hsv array. Within this class only hsv[0] is written, so
 * the cross stays at 0.9 of the radius from the centre.
 */
package com.welrerio.wifi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.liteWRX.wifi.R;

import graphics.BitmapUtil;

import app.light.StyleableIds;

import app.util.ZLog;

@SuppressLint("Instantiatable")
public class HSVBrightnessWheel extends View {
    private final Context context;
    private Bitmap wheelBitmap;
    private Paint indicatorPaint = new Paint();
    /**
     * Hue in degrees, saturation and value; hsv[1] also scales the cross's distance from the
     * centre.
     */
    float[] hsv = new float[]{0f, 0.9f, 1f};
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

    private AngleListener listener;
    int wheelResId;

    public HSVBrightnessWheel(Context context, AttributeSet attributes) {
        super(context, attributes);
        TypedArray arr = context.obtainStyledAttributes(attributes, StyleableIds.HSVBrightnessWheel);
        // The wheel image comes from attribute index 0, falling back to the cool-colour wheel
        // drawable.
        wheelResId = arr.getResourceId(0, R.drawable.hsv_coolcolor_wheel);
        // context must be set before initMetrics, which reads the display density from it.
        this.context = context;
        initMetrics();
    }

    public HSVBrightnessWheel(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        TypedArray arr = context.obtainStyledAttributes(attributes, StyleableIds.HSVBrightnessWheel);
        wheelResId = arr.getResourceId(0, R.drawable.hsv_coolcolor_wheel);
        this.context = context;
        initMetrics();
    }

    private void loadWheelBitmap() {
        // In layout preview the blank bitmap from onSizeChanged is kept, so only the cross shows.
        if (!isInEditMode())
            wheelBitmap = BitmapUtil.loadBitmap(getContext(), wheelResId);
        invalidate();
    }

    private void initMetrics() {
        final float density = context.getResources().getDisplayMetrics().density;
        // At density 3 this gives sampleStep 6px (also the cross stroke width), crossHalfSize 30px
        // and insetPadding 15px.
        sampleStep = (int) (density * 2);
        crossHalfSize = (int) (density * 10);
        indicatorPaint.setStrokeWidth(sampleStep);
        insetPadding = crossHalfSize / 2;
    }

    public int colorAt(int xt, int yt, float[] hsv) {
        // Touch coordinates are relative to the view while center is measured inside the inset
        // bounds, so insetPadding is subtracted as well.
        int x = (int) (xt - insetPadding - center);
        int y = (int) (yt - insetPadding - center);
        double r = Math.sqrt(x * x + y * y);
        // atan2 gives -180..180 degrees, and adding 180 maps that to 0..360; a touch straight
        // right of centre (x > 0, y = 0) gives hue 180.
        float angle = (float) (Math.atan2(y, x) / Math.PI * 180);
        hsv[0] = angle + 180f;
        ZLog.logDebug("---------hsv[0]:"+hsv[0]+"---------hsv[1]:"+hsv[1]);
        // Only the hue is replaced; saturation and value keep their current entries.
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(wheelBitmap != null){
            // The filter smooths the bitmap as drawBitmap, with a null source rectangle, scales
            // the whole image into bounds.
            Paint paintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintBitmap.setAntiAlias(true);
            PaintFlagsDrawFilter pfdf = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                    | Paint.ANTI_ALIAS_FLAG);
            canvas.setDrawFilter(pfdf);
            canvas.drawBitmap(wheelBitmap, null, bounds, paintBitmap);

            // now mark indicator
            final float angleRad = hsv[0] / 180f * (float) Math.PI;
            // The minus signs undo the 180-degree offset added in colorAt, so the cross lands back
            // in the touched direction: hue 180 gives -cos = 1, a point right of centre.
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
        // Uses the smaller requested size for both sides, keeping the wheel square; the spec modes
        // are ignored.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 300px view with insetPadding 15 gives bounds 15..285, center 135 and radius
        // 0.97 × 135 = 130.95.
        bounds = new Rect(insetPadding, insetPadding, w - insetPadding, h - insetPadding);
        // Blank bitmap of the inset size; loadWheelBitmap replaces it outside of preview.
        wheelBitmap = Bitmap.createBitmap(w - insetPadding*2, h - insetPadding*2, Bitmap.Config.ARGB_8888);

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
                // The hue is updated only when a listener is set; the view redraws either way.
                if (listener != null) {
                    colorAt((int) event.getX(), (int) event.getY(), hsv);
                    // The listener gets the hue truncated to whole degrees; the flag is false for
                    // down and move and true on release.
                    int angle = (int) hsv[0];
                    listener.onColorSelected(angle, false);
                }
                invalidate();
                // Returning true on down keeps the following move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    colorAt((int) event.getX(), (int) event.getY(), hsv);
                    int angle = (int) hsv[0];
                    listener.onColorSelected(angle, true);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets the hue in degrees and redraws the cross; the listener is not called.
     */
    public void setAngle(int angle) {
        hsv[0] = angle;
        invalidate();
    }


    public void setListener(AngleListener listener) {
        this.listener = listener;
    }

    public interface AngleListener {
        void onColorSelected(int angle, boolean fromTouch);
    }
}
