/*
 * Shows a round color-temperature image with a cross marking the selected point, and reports
 * touches as a 0..1 position. The selection is kept as hue (an angle in degrees) and saturation (a
 * distance from the center as a fraction of the radius) in hsv. Touch handling writes hsv from the
 * touch point, setProgress writes it from a value, and onDraw turns it back into the cross
 * position. The view is measured as a square, and onSizeChanged sets bounds, center and radius,
 * which both drawing and touch handling depend on.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;

import graphics.BitmapUtil;
import util.ColorUtils;

import app.light.StyleableIds;

/**
 * 显示调色板的控件
 */
public class CCTTemperatureView extends View {

    public static final int strokeWidth = (int) App.scaleForUi(2);
    public static final int crossSize = (int) App.scaleForUi(10);

    private Bitmap wheelBitmap;
    private Rect bounds;
    private float radius;

    private int bitmapResId;

    private float center;
    private OnTemperatureListener listener = null;
    private Paint paint = new Paint();
    /**
     * Only entries 0 and 1 are read or written in this class; hsv[0] ranges 0..360 and hsv[1]
     * 0..1.
     */
    float[] hsv = {0, 0, 1};//{色调,饱和度值,亮度值}
    private Point indicatorPoint = new Point();

    public CCTTemperatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.cctTemperatureView);
        bitmapResId = a.getResourceId(0, R.drawable.hsv_color_temperature);
        initView();
    }

    public CCTTemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.cctTemperatureView);
        bitmapResId = a.getResourceId(0, R.drawable.hsv_color_temperature);
        initView();
    }

    /**
     * In the layout editor the resource is not loaded, so the blank bitmap made in onSizeChanged
     * is drawn instead.
     */
    private void updateBitmap() {
        if (!isInEditMode()) {
            wheelBitmap = BitmapUtil.loadBitmap(getContext(), bitmapResId);
        }
        invalidate();
    }

    private void initView() {
        wheelBitmap = BitmapUtil.loadBitmap(getContext(), R.drawable.hsv_color_temperature);
        paint.setColor(0xFF505050);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (wheelBitmap != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//细化，抗锯齿
            canvas.drawBitmap(wheelBitmap, null, bounds, null);

            // Inverts the touch mapping below: the stored hue is the touch angle plus 180 degrees,
            // and negating cos and sin cancels that half turn. A touch at (center+r, center)
            // stores hue 180; here -cos(pi) is 1, so the cross lands back at center+r times
            // saturation.
            float radian = hsv[0] / 180f * 3.1415927f;
            indicatorPoint.x = bounds.left + (int) (-Math.cos(radian) * hsv[1] * radius + center);
            indicatorPoint.y = bounds.top + (int) (-Math.sin(radian) * hsv[1] * radius + center);
            canvas.drawLine(indicatorPoint.x, indicatorPoint.y - crossSize, indicatorPoint.x, indicatorPoint.y + crossSize, this.paint);
            canvas.drawLine(indicatorPoint.x - crossSize, indicatorPoint.y, indicatorPoint.x + crossSize, indicatorPoint.y, this.paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);//获取View宽度
        int height = MeasureSpec.getSize(heightMeasureSpec);//获取View高度
        // Both dimensions become the smaller spec size, so center works for both axes.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);// 这儿设定为高宽相等
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds = new Rect(0, 0, w, h);
        wheelBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        center = Math.min(bounds.width(), bounds.height()) / 2;
        // Keeping radius slightly inside center leaves the cross on the image at full saturation.
        radius = center * 0.99f;
        updateBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP: {
                int width = getWidth();
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The reported value depends only on horizontal position, mapped from 0..width to
                // 0..1; the vertical coordinate only moves the cross.
                float p = ColorUtils.mapRange(0, width, 0, 1, x);

                int _x = (int) (x - center);
                int _y = (int) (y - center);
                double rr = Math.sqrt(_x * _x + _y * _y);
                // Saturation is the distance from the center over radius, clamped to 0..1 and then
                // capped at 0.99.
                hsv[1] = Math.max(0, Math.min(1, (float) (rr / this.radius)));
                // atan2 returns -180..180 degrees; adding 180 stores 0..360.
                hsv[0] = (float) (Math.atan2(_y, _x) / Math.PI * 180) + 180f;
                if (hsv[1] > 0.99) hsv[1] = 0.99f;

                if (listener != null) {
                    // An up event reports with finished true; down and move events below repeat
                    // the same math and report false.
                    listener.onTemperatureChanged(p, true);
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int width = getWidth();
                int x = (int) event.getX();
                int y = (int) event.getY();
                float p = ColorUtils.mapRange(0, width, 0, 1, x);

                int _x = (int) (x - center);
                int _y = (int) (y - center);
                double rr = Math.sqrt(_x * _x + _y * _y);
                hsv[1] = Math.max(0, Math.min(1, (float) (rr / this.radius)));
                hsv[0] = (float) (Math.atan2(_y, _x) / Math.PI * 180) + 180f;
                if (hsv[1] > 0.99) hsv[1] = 0.99f;

                if (listener != null) {
                    listener.onTemperatureChanged(p, false);
                }
                invalidate();
                return true;
            }
            default: {
                return super.onTouchEvent(event);
            }
        }
    }

    public void setOnTemperatureListener(OnTemperatureListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a 0..1 value onto the horizontal diameter: below 0.5 the hue is 0, drawn left of
     * center, above it 180, drawn right. Progress 0.25 gives saturation 0.5, halfway to the left
     * edge; 0.5 gives 0, the center.
     */
    public void setProgress(float progress) {
        if (progress < 0.5f) {
            hsv[0] = 0;
            hsv[1] = (0.5f - progress) * 2;
        } else {
            hsv[0] = 180f;
            hsv[1] = (progress) * 2 - 1;
        }
        invalidate();
    }

    public interface OnTemperatureListener {
        void onTemperatureChanged(float progress, boolean finished);
    }
}
