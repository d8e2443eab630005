package com.all.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the vendor's {@code com.all.view.ImagePreviewView} (a private view library, not
 * served): a frame laid over the camera preview, sized by {@link #setSize}, with a ring marking
 * the centre point whose colour is picked.
 */
public class ImagePreviewView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int previewWidth;
    private int previewHeight;

    public ImagePreviewView(Context context) {
        this(context, null);
    }

    public ImagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3);
        ringPaint.setColor(Color.WHITE);
    }

    public void setSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (previewWidth > 0 && previewHeight > 0) {
            setMeasuredDimension(resolveSize(previewWidth, widthMeasureSpec), resolveSize(previewHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 20f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
    }
}
