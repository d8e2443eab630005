/*
 * Keeps currentItem in step with a ViewPager in both directions. The pager's page-change callbacks
 * update it, and setCurrentItem pushes a change back to the pager. onDraw draws one dot for each
 * adapter page.
 */
package com.welrerio.wifi.view.Indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Dots under a ViewPager, one per page, the current one filled.
 */
public class TabPageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentItem;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        if (this.viewPager != null) {
            // Detaches from the previous pager, so its page changes no longer move these dots.
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = pager;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setCurrentItem(int item) {
        this.currentItem = item;
        // The pager is moved only when it is on a different page; its onPageSelected callback then
        // writes the same value back.
        if (this.viewPager != null && this.viewPager.getCurrentItem() != item) {
            this.viewPager.setCurrentItem(item);
        }
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            // With no pager or adapter there are no pages, and onDraw draws nothing.
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // The dot diameter is half the height, and the centres are two diameters apart.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // Centres the row: with width 200, height 20 and 3 pages, the radius is 5 and the step is
        // 20, so the dots sit at 80, 100 and 120.
        float startX = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == currentItem ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == currentItem ? Color.DKGRAY : Color.GRAY);
            canvas.drawCircle(startX + i * step, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes reach the dots through this callback.
        this.currentItem = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
