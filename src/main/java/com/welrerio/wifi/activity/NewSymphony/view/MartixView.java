/*
 * A pixel-grid editor view: it holds a colour matrix `pixels` of hCount rows by wCount columns and
 * shows a window of gridCols × gridRows cells whose top-left cell is (offsetX, offsetY). Cells are
 * painted into an offscreen bitmap through the field `canvas`, and onDraw copies that bitmap to
 * the screen and passes the matrix and window to the preview. A touch writes the brush colour into
 * the matrix and the bitmap, two bound seek bars move the window, and zoomIn/zoomOut change the
 * window by 4 cells. bindSeekBars must run before zoomIn, zoomOut or resize, which call the seek
 * bars directly.
 */
package com.welrerio.wifi.activity.NewSymphony.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.VerticalRangeSeekBar;

import java.util.Arrays;

public class MartixView  extends View implements View.OnTouchListener, OnRangeChangedListener {

    private Canvas canvas;

    private Bitmap bitmap;

    private Paint gridPaint;
    private Paint brushPaint;

    /**
     * Stroke width of the grid lines; each painted cell is also inset by gap/2 on every side
     * (integer halving, so 10 gives 5).
     */
    private int gap;

    /**
     * Side of one cell in view pixels, set by drawGrid; onTouch divides by it.
     */
    private float cellSize;

    private float gridRows;

    private float gridCols;

    /**
     * Window size step, starting at 16 and moved by 4. onMeasure and the grid line lengths use it
     * even when gridCols or gridRows has been clamped below it.
     */
    private int cellCount;

    private int wCount;
    private int hCount;

    /**
     * Indexed [row][column] with ARGB colours; the redraw in onDraw skips cells equal to 0.
     */
    private int[][] pixels;

    public boolean needsInit = true;

    public boolean needsRedraw = false;

    /**
     * Top-left matrix cell of the visible window, set from the seek bars' left values.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    private int viewWidth;
    private int viewHeight;

    private VerticalRangeSeekBar vSeekBar;
    private RangeSeekBar hSeekBar;

    private MartixPreview preview;

    /**
     * Widens the window by 4 cells only if the matrix has room for cellCount + 4 both ways and
     * neither side is 32. Example on 100×50 with offsetX 90: gridCols goes 16→20, 90+20 > 100, so
     * offsetX becomes 80; gap goes 10→8.
     */
    public void zoomIn(){
        if(wCount >= cellCount + 4 && hCount >= cellCount + 4){
            if(gridCols != 32f && gridRows != 32f){
                cellCount += 4;
                gridCols +=  4f;
                gridRows += 4f;

                if(offsetX + gridCols > wCount){
                    offsetX = (int)Math.floor(wCount - gridCols);
                }

                if(offsetY + gridRows > hCount){
                    offsetY = (int)Math.floor(hCount - gridRows);
                }

                if(gridCols >= wCount){
                    gridCols = (float)wCount;
                }

                if(gridRows >= hCount){
                    gridRows = (float)hCount;
                }

                // The bar's maximum is the number of cells left outside the window, falling back
                // to 1 when the window covers the whole side.
                vSeekBar.setRange(0, (hCount - gridRows) > 0 ? (hCount - gridRows): 1);
                hSeekBar.setRange(0, (wCount - gridCols) > 0 ? (wCount - gridCols): 1);
                vSeekBar.setProgress(offsetY);
                hSeekBar.setProgress(offsetX);

                gap -= 2;
                needsRedraw = true;
                invalidate();
                // A bar is shown only when its side of the matrix is larger than cellCount.
                hSeekBar.setVisibility(wCount > cellCount ? VISIBLE: INVISIBLE);
                vSeekBar.setVisibility(hCount > cellCount ? VISIBLE: INVISIBLE);
            }
        }

    }

    /**
     * Narrows the window by 4 cells, never below 16. Offsets are left as they are, and gap grows
     * by 2.
     */
    public void zoomOut(){
        if(gridCols > 16f && gridRows > 16f){
            cellCount -= 4;
            gridCols -=  4f;
            gridRows -= 4f;

            // keep the visible area square
            if(gridCols != gridRows){
                // The larger side is used for both, and the clamps below then reapply the matrix
                // limits.
                float max = gridCols > gridRows ? gridCols: gridRows;
                gridCols = gridRows = max;
            }

            if(gridCols >= wCount){
                gridCols = (float)wCount;
            }

            if(gridRows >= hCount){
                gridRows = (float)hCount;
            }

            vSeekBar.setRange(0, (hCount - gridRows) > 0 ? (hCount - gridRows): 1);
            hSeekBar.setRange(0, (wCount - gridCols) > 0 ? (wCount - gridCols): 1);
            gap += 2;

            needsRedraw = true;
            invalidate();

            hSeekBar.setVisibility(wCount > cellCount ? VISIBLE: INVISIBLE);
            vSeekBar.setVisibility(hCount > cellCount ? VISIBLE: INVISIBLE);
        }

    }

    /**
     * Stores the array as given; onDraw and onTouch read it up to hCount rows and wCount columns.
     */
    public void setPixel(int[][] pixels){
        this.pixels = pixels;
    }

    public void setPaintColor(int color){
        brushPaint.setColor(color);
    }

    public MartixView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public MartixView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();

    }

    /**
     * Resets to a zeroed 100×50 matrix, a 16-cell window and gap 10, and creates new paints, so
     * the brush returns to white.
     */
    public void init(){
        wCount = 100;
        hCount = 50;
        cellCount = 16;
        gridCols = cellCount;
        gridRows = cellCount;
        pixels = new int[hCount][wCount];
        gridPaint = new Paint();
        brushPaint = new Paint();
        gap = 10;
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(0xFF202020);
        brushPaint.setColor(0xFFFFFFFF);
        gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas = new Canvas();
    }

    public void recycleBitmap(){
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


    }

    /**
     * The first draw only builds the grid. Later redraws rebuild the bitmap and paint every
     * non-zero cell in the window. The touch listener is attached only after drawGrid has set
     * cellSize. Touches paint the bitmap themselves, so they skip the rebuild.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if(needsInit){
            drawGrid();
            needsInit = false;
            setOnTouchListener(this);
        }
        else if(needsRedraw){
            drawGrid();
            Paint paint = new Paint();
            for(int i = offsetX; i < offsetX + gridCols; i++){
                for(int j = offsetY; j < offsetY + gridRows; j++){
                    if(pixels[j][i] != 0){
                        paint.setColor(pixels[j][i]);
                        // With cellSize 40, gap 10 and column i − offsetX = 2, the cell spans x
                        // from 85 to 115.
                        this.canvas.drawRect((i - offsetX) * cellSize + gap/2, (j - offsetY) * cellSize + gap/2, (i - offsetX + 1) * cellSize - gap/2, (j - offsetY + 1) * cellSize - gap/2, paint);
                    }
                }
            }

            needsRedraw = false;
            setOnTouchListener(this);
        }

        canvas.drawColor(0xFF000000);
        canvas.drawBitmap(bitmap, 0, 0, gridPaint);// 显示旧的画面
        if(preview != null){
            preview.setData(pixels, wCount, hCount);
            preview.setSelection(offsetX, offsetY, gridCols, gridRows);
            preview.invalidate();
        }
    }

    /**
     * Makes a fresh bitmap of the measured size and takes the smaller of width/gridCols and
     * height/gridRows as cellSize, so cells stay square.
     */
    private void drawGrid(){
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        float cellWidth = viewWidth / gridCols;
        float cellHeight = viewHeight / gridRows;

        cellSize = cellWidth < cellHeight ? cellWidth: cellHeight;

        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        gridPaint.setStrokeWidth(gap);
        float x = 0f;
        for(int i = 0; i <= gridCols; i++){
            canvas.drawLine(x, 0, x, cellCount * cellSize, gridPaint);
            x += cellSize;
        }
        float y = 0f;
        for(int i = 0; i <= gridRows; i++){
            canvas.drawLine(0, y, cellCount * cellSize, y, gridPaint);
            y += cellSize;
        }
    }



    /**
     * Sizes the view to whole cells. With a 1080×1500 spec and cellCount 16: side = 1080, cellSide
     * = 67, and a 16×16 window gives 1072×1072.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int side = width >= height ? height: width;

        int cellSide = side / cellCount;

        setMeasuredDimension((int)gridCols * cellSide, (int)gridRows * cellSide);
    }

    public int getwCount() {
        return wCount;
    }

    public int gethCount() {
        return hCount;
    }

    /**
     * Starts a new matrix of the given size, filled opaque black so that the redraw paints every
     * cell. requestLayout is needed because onMeasure depends on gridCols and gridRows.
     */
    public void resize(int width, int height){
        init();
        offsetX = 0;
        offsetY = 0;
        wCount = width;
        hCount = height;

        if(width < gridCols){
            gridCols = (float)width;
        }
        else{
            gridCols = cellCount;
        }

        if(height < gridRows){
            gridRows = (float)height;
        }
        else{
            gridRows = cellCount;
        }

        pixels = new int[hCount][wCount];

        for(int i = 0; i < height; i++){
            Arrays.fill(pixels[i], 0xFF000000);
        }

        vSeekBar.setRange(0, (height - gridRows) > 0 ? (height - gridRows): 1);
        hSeekBar.setRange(0, (width - gridCols) > 0 ? (width - gridCols): 1);

        vSeekBar.setProgress(0);
        hSeekBar.setProgress(0);
        needsRedraw = true;
        requestLayout();
        invalidate();
        hSeekBar.setVisibility(wCount > cellCount ? VISIBLE: INVISIBLE);
        vSeekBar.setVisibility(hCount > cellCount ? VISIBLE: INVISIBLE);
    }

    public void bindSeekBars(VerticalRangeSeekBar vSeekBar, RangeSeekBar hSeekBar){
        this.vSeekBar = vSeekBar;
        this.hSeekBar = hSeekBar;

        vSeekBar.setRange(0, (hCount - gridRows) > 0 ? (hCount - gridRows): 1);
        hSeekBar.setRange(0, (wCount - gridCols) > 0 ? (wCount - gridCols): 1);

        // Clears any earlier listener before attaching this view, so that both bars report here.
        vSeekBar.setOnRangeChangedListener(null);
        hSeekBar.setOnRangeChangedListener(null);

        vSeekBar.setOnRangeChangedListener(this);
        hSeekBar.setOnRangeChangedListener(this);

        hSeekBar.setVisibility(wCount > cellCount ? VISIBLE: INVISIBLE);
        vSeekBar.setVisibility(hCount > cellCount ? VISIBLE: INVISIBLE);


    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        if(view == vSeekBar) {
            offsetY = (int)leftValue;
        }
        else if(view == hSeekBar) {
            offsetX = (int)leftValue;
        }
        else{
            return;
        }
        needsRedraw = true;
        invalidate();
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }


    // paints the touched cell with the brush color
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        getParent().requestDisallowInterceptTouchEvent(true);
        int widthCount = (int)Math.floor(x / cellSize);
        int heightCount = (int)Math.floor(y / cellSize);
        if(widthCount < gridCols && widthCount >= 0 && heightCount < gridRows && heightCount >= 0) {
            if(pixels[offsetY + heightCount][offsetX + widthCount] != brushPaint.getColor()){
                pixels[offsetY + heightCount][offsetX + widthCount] = brushPaint.getColor();
                canvas.drawRect(widthCount * cellSize + gap / 2, heightCount * cellSize + gap / 2, (widthCount + 1) * cellSize - gap / 2, (heightCount + 1) * cellSize - gap / 2, brushPaint);
                invalidate();
            }

        }
        return true;
    }

    /**
     * Redraws so the preview gets the current matrix and window at once.
     */
    public void setPreview(MartixPreview preview) {
        this.preview = preview;
        invalidate();
    }
}
