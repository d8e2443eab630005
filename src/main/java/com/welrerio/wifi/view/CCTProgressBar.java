/*
 * Horizontal slider for a value from 0 to maxProgress (255), drawn as a bar image with a round
 * thumb image on top. Both images are decoded and scaled only in onSizeChanged, which also works
 * out the track geometry (startX, stepWidth, trackLength). setProgress and onTouch turn a value or
 * a touch x into thumb position pointX, and onDraw paints the result. Geometry fields are zero
 * until the first size change, so setProgress called before layout takes effect only when
 * onSizeChanged re-applies the stored progress. A listener is told about value changes and the
 * start and end of each drag.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.liteWRX.wifi.R;

public class CCTProgressBar extends View implements View.OnTouchListener {

    private OnProgressChangeListener listener;
    private Paint paint = new Paint();

    private int maxProgress = 255;

    private int progress = 50;

    private int pointDrawableId = R.drawable.bar_point;

    private int barDrawableId = R.drawable.warm_bar;

    private Bitmap barBitmap;

    private Bitmap pointBitmap;

    /**
     * Top-left corner where the scaled bar bitmap is drawn, centering it in the view.
     */
    private float barX, barY;

    /**
     * Left edge of the thumb bitmap, which is the thumb center minus pointRadius.
     */
    private float pointX;

    /**
     * Width in pixels of one progress unit along the track.
     */
    private float stepWidth;

    private float pointRadius;

    /**
     * Left end of the track, where progress 0 places the thumb center.
     */
    private float startX;

    private float trackLength;

    public CCTProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public CCTProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }


    /**
     * Returns the largest width and height with the bitmap's aspect ratio that fit inside maxWidth
     * by maxHeight. The side with the larger ratio limits the size: a 400x40 bitmap in a 200x50
     * box has ratios 2 and 0.8, so width limits and the result is 200x20.
     */
    private float[] fitBitmapSize(Bitmap bitmap, int maxWidth, int maxHeight) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        float fitWidth, fitHeight;
        float widthRatio = bitmapWidth / maxWidth;
        float heightRatio = bitmapHeight / maxHeight;
        if (widthRatio <= heightRatio) {
            fitHeight = maxHeight;
            fitWidth = bitmapWidth * maxHeight / bitmapHeight;
        } else {
            fitWidth = maxWidth;
            fitHeight = bitmapHeight * maxWidth / bitmapWidth;
        }
        return new float[]{fitWidth, fitHeight};
    }

    /**
     * Changes only the resource id; the new bar appears after the next onSizeChanged, which is
     * where the bitmap is decoded.
     */
    public void useCoolBar() {
        this.barDrawableId = R.drawable.cool_bar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (barBitmap != null) {
            canvas.drawBitmap(barBitmap, barX, barY, paint);
        }
        if (pointBitmap != null) {
            // Centers the thumb vertically on every draw, so only pointX has to be stored.
            canvas.drawBitmap(pointBitmap, pointX, (getHeight() - pointBitmap.getHeight()) / 2, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Bitmap barBitmap = BitmapFactory.decodeResource(getResources(), barDrawableId);
        Bitmap pointBitmap = BitmapFactory.decodeResource(getResources(), pointDrawableId);
        int barWidth = barBitmap.getWidth();
        int barHeight = barBitmap.getHeight();
        float[] pos = fitBitmapSize(barBitmap, getWidth(), getHeight());

        // Continuing the 200x20 example, the bar is 16 tall and pointRadius is 1.45*16/2 = 11.6,
        // so the thumb is larger than the bar. The bar width is the fitted width minus one thumb
        // diameter.
        float height = 0.8f * pos[1];

        pointRadius = 1.45f * height / 2;
        float barScale = (pos[0] - pointRadius * 2) / barWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(barScale, height / barHeight);
        this.barBitmap = Bitmap.createBitmap(barBitmap, 0, 0, barWidth, barHeight, matrix, true);
        // Reserving three radii leaves 1.5 radii on each side once startX centers the track. In
        // the 200-wide example, trackLength is 200-34.8 = 165.2 and startX is 17.4, so a thumb at
        // either end still fits inside the view.
        stepWidth = (getWidth() - pointRadius * 3) / maxProgress;
        int pointWidth = pointBitmap.getWidth();
        int pointHeight = pointBitmap.getHeight();

        matrix = new Matrix();
        float pointScale = 2 * pointRadius / pointWidth;
        matrix.postScale(pointScale, 2 * pointRadius / pointHeight);
        this.pointBitmap = Bitmap.createBitmap(pointBitmap, 0, 0, pointWidth, pointHeight, matrix, true);

        this.barX = (w - this.barBitmap.getWidth()) / 2;
        this.barY = (h - this.barBitmap.getHeight()) / 2;

        this.trackLength = stepWidth * maxProgress;
        this.startX = (w - trackLength) / 2f;

        // Re-applies the stored value now that stepWidth and startX exist, moving the thumb to its
        // correct place after each resize.
        setProgress(progress);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches outside the track are clamped to its ends, giving progress 0 or maxProgress.
        // Inside it, the offset is divided by stepWidth and truncated. With stepWidth 0.648, a
        // touch 100 px past startX gives progress 154.
        float x = event.getX();
        int progress = 0;

        if (x < this.startX) {
            x = this.startX;
        } else if (x > this.startX + trackLength) {
            x = this.startX + trackLength;
            progress = maxProgress;
        } else {

            progress = (int) ((x - this.startX) / stepWidth);
            if (progress > maxProgress) {
                progress = maxProgress;
            }
            if (progress < 0) {
                progress = 0;
            }
        }

        // onProgressChanged fires only when the value differs, and before onStartTrackingTouch on
        // a down event. The thumb follows the raw x, not the truncated step.
        if (listener != null && this.progress != progress) {
            listener.onProgressChanged(progress);
        }

        this.progress = progress;

        this.pointX = x - pointRadius;
        invalidate();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (listener != null) {
                    listener.onStartTrackingTouch(this.progress);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (listener != null) {
                    listener.onStopTrackingTouch(this.progress);
                }
                break;
            }
        }
        // Returning true consumes every event, so the view keeps receiving the move and up events
        // of a drag.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Values outside 0..maxProgress are ignored without changing anything, and no listener is
     * called for programmatic changes.
     */
    public void setProgress(int progress) {
        if (progress > maxProgress || progress < 0) {
            return;
        }
        this.progress = progress;
        this.pointX = (int) (this.stepWidth * progress) + startX - pointRadius;
        invalidate();
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(int progress);

        void onStartTrackingTouch(int progress);

        void onStopTrackingTouch(int progress);
    }
}
