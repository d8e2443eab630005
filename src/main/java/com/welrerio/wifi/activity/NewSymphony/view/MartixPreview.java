/*
 * Draws a grid of colours as 5 px blocks on an offscreen bitmap, optionally outlines a selected
 * block rectangle in green, and scales the result to fit the view, centred. The view is measured
 * as a square sized from the height spec. Nothing is drawn until setData gives non-zero column and
 * row counts.
 */
package com.welrerio.wifi.activity.NewSymphony.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MartixPreview extends View {

    public boolean showSelection;

    public MartixPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MartixPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int[][] pixels;
    private int rowCount;
    private int columnCount;
    private int selectedColumn, selectedRow;
    private float selectionWidth, selectionHeight;



    /**
     * pixels is indexed as [row][column], and its size must cover rowCount by columnCount.
     */
    public void setData(int[][] pixels, int columnCount, int rowCount) {
        this.pixels = pixels;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
    }

    /**
     * The size is stored minus one and onDraw adds the one back. So column 2, row 1, w 3 and h 2
     * outline x from 10 to 25 and y from 5 to 15.
     */
    public void setSelection(int columnIndex, int rowIndex, float w, float h){
        selectedColumn = columnIndex;
        selectedRow = rowIndex;

        selectionWidth = w - 1.0f;
        selectionHeight = h  - 1;
    }

    public int[][] getPixel(){
        return pixels;
    }

    public int gethCount(){
        return this.rowCount;
    }

    public int getwCount(){
        return this.columnCount;
    }
    
    /**
     * Returns a new, filtered bitmap scaled to exactly newWidth by newHeight.
     */
    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        //scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Canvas canvas1 = new Canvas();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        int mw = 0;
        int mh = 0;
        // Each cell becomes a 5 px square, on a black background, in an offscreen bitmap.
        if(columnCount != 0 && rowCount != 0){
            int blockSize = 5;
            mw = columnCount * blockSize;
            mh = rowCount * blockSize;
            bitmap = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
            canvas1.setBitmap(bitmap);
            canvas1.drawColor(Color.BLACK);
            for (int i = 0; i < columnCount; i++) {
                for (int j = 0; j < rowCount; j++) {
                    paint.setColor(pixels[j][i]);
                    canvas1.drawRect(blockSize * i, blockSize * j, blockSize * (i + 1), blockSize * (j + 1), paint);
                }
            }
        }

        paint.setColor(Color.GREEN);
        if (showSelection) {

            float selectWidth = (selectionWidth + 1) * 5;
            float selectHeight = (selectionHeight + 1) * 5;

            canvas1.drawLine(5 * selectedColumn, 5 * selectedRow, 5 * selectedColumn, 5 * selectedRow + selectHeight, paint);
            canvas1.drawLine(5 * selectedColumn + selectWidth, 5 * selectedRow, 5 * selectedColumn + selectWidth, 5 * selectedRow + selectHeight, paint);
            canvas1.drawLine(5 * selectedColumn, 5 * selectedRow, 5 * selectedColumn + selectWidth, 5 * selectedRow, paint);
            canvas1.drawLine(5 * selectedColumn, 5 * selectedRow + selectHeight, 5 * selectedColumn + selectWidth, 5 * selectedRow + selectHeight, paint);
        }
        if( mw != 0 && mh != 0){
            //自适应宽高
            int canvasWidth = this.getMeasuredWidth();
            int canvasHeight = this.getMeasuredHeight();

            //绘制到正中
            if (mh >= mw) {
                mw = mw * canvasHeight / mh;
                int lot = (canvasWidth - mw) / 2;

                canvas.drawBitmap(scaleBitmap(bitmap, mw, canvasHeight), lot, 0, paint);
            } else {
                mh = mh * canvasWidth / mw;
                int lot = (canvasHeight - mh) / 2;

                canvas.drawBitmap(scaleBitmap(bitmap, canvasWidth, mh), 0, lot, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the height spec for both axes makes the view square, with a side taken from its
        // height.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
