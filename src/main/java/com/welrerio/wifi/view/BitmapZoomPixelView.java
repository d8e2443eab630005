/*
 * Draws a bitmap enlarged so that each of its pixels becomes a solid square of pixelSize, as a
 * grid of colored blocks. On construction it decodes a drawable resource, passes it through
 * BitmapUtil.scale, and turns it into Pixel records with createPixels. setBitmap swaps in another
 * image the same way and asks for a redraw. onDraw only reads the pixels list, so the list is the
 * single state shared between building and drawing.
 */
package com.welrerio.wifi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.liteWRX.wifi.R;

import graphics.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class BitmapZoomPixelView extends View {
    private Paint paint;
    private Bitmap bitmap;
    /**
     * One entry per source pixel, filled column by column (x outer, y inner); onDraw paints them
     * in this order.
     */
    private List<Pixel> pixels = new ArrayList<>();
    /**
     * Shift applied to the whole grid at draw time, so block (0,0) starts at (10,10) rather than
     * the corner.
     */
    private Point offset = new Point(10, 10);
    private int pixelSize = 100;

    public BitmapZoomPixelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.power_battery);
        bitmap = BitmapUtil.scale(bitmap, 3, 3);
        createPixels(bitmap);
    }

    /**
     * Appends to pixels without clearing, so calling it directly on a populated view adds a second
     * grid on top; setBitmap clears first. Each pixel stores the center of its block: with
     * pixelSize 100, source pixel (2,1) gets center (250,150), which onDraw turns into the square
     * 200..300 by 100..200 before the offset moves it to 210..310.
     */
    public void createPixels(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                Pixel pixel = new Pixel();
                pixel.x = pixelSize * x + pixelSize / 2;
                pixel.y = pixelSize * y + pixelSize / 2;
                pixel.color = bitmap.getPixel(x, y);
                // The creation time is stored on each record; nothing in this class reads it.
                pixel.time = System.currentTimeMillis();
                pixels.add(pixel);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The save/restore pair keeps the offset translation from leaking into drawing done after
        // this method.
        canvas.translate(offset.x, offset.y);
        for (Pixel pixel : pixels) {
            paint.setColor(pixel.color);
            canvas.drawRect(pixel.x - pixelSize / 2, pixel.y - pixelSize / 2, pixel.x + pixelSize / 2, pixel.y + pixelSize / 2, paint);
        }
        canvas.restore();
    }


    /**
     * Clearing before rebuilding keeps the old image's blocks from staying in the list; invalidate
     * schedules the repaint.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        pixels.clear();
        createPixels(bitmap);
        invalidate();
    }

    /**
     * Cloneable is implemented so that super.clone succeeds and gives a field-by-field copy of x,
     * y, color and time.
     */
    public class Pixel implements Cloneable {
        public float x, y;
        public int color;
        public long time;

        @Override
        public Pixel clone() {
            Pixel pixel = null;
            try {
                pixel = (Pixel) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return pixel;
        }
    }
}
