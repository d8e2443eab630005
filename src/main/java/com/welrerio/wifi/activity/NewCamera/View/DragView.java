/*
 * Image view the user can drag inside the LinearLayout given to setParent. It reports a press, the
 * release point and its first draw through three optional listeners. Each move step shifts the
 * view with offsetLeftAndRight and offsetTopAndBottom, clamped so it stays within the parent's
 * width and height. Until setParent is called, touches are consumed without moving the view or
 * notifying anyone.
 */
package com.welrerio.wifi.activity.NewCamera.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class DragView extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * 属性
     */
    private int downX;
    /**
     * Press position in the view's own coordinates; the view travels with the finger, so each move
     * event measures its offset from this same grip point.
     */
    private int downY;
    private LinearLayout parentLayout;
    /**
     * Set by the first onDraw so the first-draw listener fires once per instance.
     */
    private boolean drawn = false;


    //接口
    private OnViewClickListener viewClickListener;
    private OnDragEndListener dragEndListener;
    private OnFirstDrawListener firstDrawListener;


    /**
     * 构造方法
     */

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    /**
     * Center in the parent's coordinates; left 100 and right 201 give 150, because integer
     * division drops the half pixel.
     */
    public int getNowX() {
        return (getRight() + getLeft()) / 2;

    }

    public int getNowY() {
        return (getBottom() + getTop()) / 2;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.drawn) {
            this.drawn = true;
            if (this.firstDrawListener != null) {
                this.firstDrawListener.onFirstDraw(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (this.parentLayout == null) {
            return true;
        }
        int dx;
        int dy;
        switch (event.getAction()) {
            // ACTION_DOWN records the grip point and calls the click listener on every press,
            // whether or not a drag follows.
            case 0:
                this.downX = x;
                this.downY = y;
                if (this.viewClickListener != null) {
                    this.viewClickListener.onViewClick(this);
                }
                break;
            // ACTION_UP reports the view's center where the finger lifted.
            case 1:
                if (this.dragEndListener != null) {
                    this.dragEndListener.onDragEnd(this, getNowX(), getNowY());
                    break;
                }
                break;
            // ACTION_MOVE: with left 10 and dx -30 the view would leave the parent, so dx becomes
            // -10 and the view stops flush at the left edge; the other three edges are clamped the
            // same way.
            case 2:
                dx = x - this.downX;
                dy = y - this.downY;
                if (getLeft() + dx <= 0) {
                    dx = 0 - getLeft();
                }
                if (getRight() + dx >= this.parentLayout.getWidth()) {
                    dx = this.parentLayout.getWidth() - getRight();
                }
                if (getTop() + dy <= 0) {
                    dy = 0 - getTop();
                }
                if (getBottom() + dy >= this.parentLayout.getHeight()) {
                    dy = this.parentLayout.getHeight() - getBottom();
                }
                offsetLeftAndRight(dx);
                offsetTopAndBottom(dy);
                break;
        }
        // Returning true for every event keeps the later move and up events coming to this view.
        return true;
    }


    public void setOnClickedListener(OnDragEndListener listener) {
        this.dragEndListener = listener;
    }


    public void setOnFirstDraw(OnFirstDrawListener listener) {
        this.firstDrawListener = listener;
    }


    public void setOnViewClickListener(OnViewClickListener listener) {
        this.viewClickListener = listener;
    }


    public void setParent(LinearLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

    /**
     * 接口
     */


    public interface OnDragEndListener {
        void onDragEnd(DragView dragView, int x, int y);
    }

    public interface OnFirstDrawListener {
        void onFirstDraw(DragView dragView);
    }

    public interface OnViewClickListener {
        void onViewClick(DragView view);
    }
}
