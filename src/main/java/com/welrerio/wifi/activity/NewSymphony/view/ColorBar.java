/*
 * Turns a row of colours into a horizontal bar by stretching the row across the view width and
 * repeating it down every line of a bitmap. After each update it schedules a redraw.
 */
package com.welrerio.wifi.activity.NewSymphony.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ColorBar extends View {

    public  ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public  ColorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private  Bitmap bitmap;
    private int width = 0, height = 0;

    private RedrawTask redrawTask = new RedrawTask();

    private float scale = 0.0f;

    private int[] pixels;

    public void stopRedraw(){
        this.removeCallbacks(redrawTask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, null);
        else{
            canvas.drawColor(Color.BLACK);
        }
    }

    /**
     * Allocates the pixel buffer, bitmap and row buffer at the view's size. setPixels does nothing
     * until this has run.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = getWidth();
        height = getHeight();

        pixels = new int[width * height];
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        barColors = new int[ width];
    }

    int[] barColors;

    public void setPixels(int[] rawPixels) {

        if (width == 0 || height == 0) return;

        // scale is computed only from the first row received and kept afterwards. For example,
        // width 1080 and a 260-long row give 4.15, so bar column 100 reads input index 24.
        if (scale == 0) scale = (float) width / (float) rawPixels.length;

        long st = System.currentTimeMillis();
        for(int i = 0; i < barColors.length - 1; i++){
            int index = (int) (i / scale);
            if (index > rawPixels.length - 1) index = rawPixels.length - 1;
            barColors[i] = rawPixels[index];
        }
        // Because the index wraps modulo width, every line of the bitmap gets the same row of
        // colours.
        for(int i = 0; i < pixels.length - 1; i++){
            pixels[i] = barColors[i % barColors.length];
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        long spendTime = System.currentTimeMillis() - st;
        // The redraw delay is reduced by the time spent filling the buffer, aiming at one redraw
        // every 12 ms.
        postDelayed(redrawTask, 12 - spendTime);
    }

    private class RedrawTask implements Runnable {

        @Override
        public void run() {
            invalidate();
        }
    }



    /** Stops the redraw loop when the screen lets go of the bar. */
    public void release() {
        stopRedraw();
    }
}
