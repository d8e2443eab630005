/*
 * Full-size overlay that draws a red, centered focus rectangle inside a translucent black mask and
 * lets the user resize it with a two-finger pinch. onMeasure sets the size from the chosen Ratio,
 * and pinch moves rescale it by the change in finger spacing. The listener from
 * setOnChangedRatioListener gets the size after each measure pass with finished false, and after
 * the last finger lifts with finished true. It must therefore be set before the first measure. The
 * getters turn the pixel size into fractions of the view.
 */
package com.welrerio.wifi.activity.NewCamera.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TakeFocusView extends View {
    /**
     * 成员变量
     */
    private OnRatioChangedListener ratioChangedListener;
    private Ratio drawRatio;
    private Paint strokePaint;
    private Paint maskPaint;
    private int focusWidth;
    private int focusHeight;
    /**
     * Finger spacing at the last accepted pinch step, first set when a second finger goes down.
     */
    private float lastDistance;
    /**
     * Raised by ACTION_DOWN and ACTION_POINTER_DOWN and lowered by ACTION_POINTER_UP; pinch
     * scaling runs only while it is at least 2.
     */
    private int pointerCount = 0;

    /**
     * 枚举
     */
    public enum Ratio {
        RATIO_16_9,
        RATIO_16_10,
        RATIO_5_4,
        RATIO_4_3
    }


    public TakeFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakeFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    public TakeFocusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.strokePaint = new Paint();
        this.strokePaint.setColor(Color.argb(255, 255, 0, 0));
        this.strokePaint.setStrokeWidth(5.0f);
        this.maskPaint = new Paint();
        this.maskPaint.setColor(Color.argb(200, 0, 0, 0));
        this.drawRatio = Ratio.RATIO_16_9;
    }


    /**
     * Reads pointers 0 and 1, so the event must carry at least two pointers.
     */
    private float spacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    public float getFocusHeight() {
        return ((float) this.focusHeight) / getHeight();
    }


    public float getFocusWidth() {
        return ((float) this.focusWidth) / getWidth();
    }


    /**
     * Uses getRight, the right edge in parent coordinates. With the view at left 0, right 1080 and
     * focus width 540, this gives 540/2160 = 0.25, the left margin as a fraction of width.
     */
    public float getStartX() {
        return ((float) (getRight() - this.focusWidth)) / (getRight() * 2.0f);
    }


    public float getStartY() {
        return ((float) (getBottom() - this.focusHeight)) / (getBottom() * 2.0f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The margin is divided as an int before the float cast, so an odd difference loses half a
        // pixel.
        float left = (float) ((getWidth() - this.focusWidth) / 2);
        float right = left + ((float) this.focusWidth);
        float top = (float) ((getHeight() - this.focusHeight) / 2);
        float bottom = top + ((float) this.focusHeight);
        canvas.drawLine(left, top, left, bottom, this.strokePaint);
        canvas.drawLine(right, top, right, bottom, this.strokePaint);
        canvas.drawLine(left, top, right, top, this.strokePaint);
        canvas.drawLine(left, bottom, right, bottom, this.strokePaint);
        // The four mask rectangles cover full-width strips above and below the box plus the two
        // side pieces between them, leaving the box clear.
        canvas.drawRect(0.0f, 0.0f, (float) getWidth(), top, this.maskPaint);
        canvas.drawRect(0.0f, bottom, (float) getWidth(), (float) getHeight(), this.maskPaint);
        canvas.drawRect(0.0f, top, left, bottom, this.maskPaint);
        canvas.drawRect(right, top, (float) getWidth(), bottom, this.maskPaint);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is half the measured width, and height follows from it with the int division
        // first. For width 1080 this gives 540, then 540/9*16 = 960 for 16:9, 864 for 16:10, 675
        // for 5:4 and 720 for 4:3.
        switch (this.drawRatio) {
            case RATIO_16_9:
                this.focusWidth = getMeasuredWidth() / 2;
                this.focusHeight = (this.focusWidth / 9) * 16;
                invalidate();
                break;
            case RATIO_16_10:
                this.focusWidth = getMeasuredWidth() / 2;
                this.focusHeight = (this.focusWidth / 10) * 16;
                invalidate();
                break;
            case RATIO_5_4:
                this.focusWidth = getMeasuredWidth() / 2;
                this.focusHeight = (this.focusWidth / 4) * 5;
                invalidate();
                break;
            case RATIO_4_3:
                this.focusWidth = getMeasuredWidth() / 2;
                this.focusHeight = (this.focusWidth / 3) * 4;
                invalidate();
                break;
        }
        // This runs on every measure pass, so any re-layout replaces a pinched or set size with
        // the ratio default before reporting it.
        this.ratioChangedListener.onRatioChanged(this.focusWidth, this.focusHeight, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case 0:
                this.pointerCount = 1;
                break;
            case 1:
                this.pointerCount = 0;
                this.ratioChangedListener.onRatioChanged(this.focusWidth, this.focusHeight, true);
                break;
            case 2:
                // A grow applies only while both sides are more than 100 px short of the view, and
                // a shrink only while both exceed a quarter of it. For example, 540x960 with
                // spacing rising from 200 to 220 becomes 594x1056. lastDistance advances either
                // way, and changes of 1 px or less do nothing.
                if (this.pointerCount >= 2) {
                    float spacing = spacing(motionEvent);
                    if (spacing > this.lastDistance + 1.0f) {
                        if (this.focusWidth < getWidth() - 100 && this.focusHeight < getHeight() - 100) {
                            this.focusWidth = (int) ((((float) this.focusWidth) * spacing) / this.lastDistance);
                            this.focusHeight = (int) ((((float) this.focusHeight) * spacing) / this.lastDistance);
                        }
                        this.lastDistance = spacing;
                    }
                    if (spacing < this.lastDistance - 1.0f) {
                        if (((float) this.focusWidth) > ((float) getWidth()) / 4.0f && ((float) this.focusHeight) > ((float) getHeight()) / 4.0f) {
                            this.focusWidth = (int) ((((float) this.focusWidth) * spacing) / this.lastDistance);
                            this.focusHeight = (int) ((((float) this.focusHeight) * spacing) / this.lastDistance);
                        }
                        this.lastDistance = spacing;
                    }
                    invalidate();
                    break;
                }
                break;
            case 5:
                this.lastDistance = spacing(motionEvent);
                this.pointerCount++;
                break;
            case 6:
                this.pointerCount--;
                break;
        }
        return true;
    }


    /**
     * The layout request leads to an onMeasure that recomputes the box from the new ratio.
     */
    public void setDrawRatio(Ratio ratio) {
        this.drawRatio = ratio;
        requestLayout();
    }

    /**
     * Sets the pixel height without redrawing, and the next measure pass overwrites it.
     */
    public void setFocusHeight(int height) {
        this.focusHeight = height;
    }

    public void setFocusWidth(int width) {
        this.focusWidth = width;
    }

    public void setOnChangedRatioListener(OnRatioChangedListener listener) {
        this.ratioChangedListener = listener;
    }


    /**
     * 内部接口
     */
    public interface OnRatioChangedListener {
        void onRatioChanged(int width, int height, boolean finished);
    }
}
