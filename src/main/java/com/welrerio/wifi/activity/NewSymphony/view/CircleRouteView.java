/*
 * Shows a circular background with a scrolling, circle-cropped copy of a source bitmap inside it,
 * plus a white dot on the rim that follows the user's touch angle. On a "Bitmap Thread",
 * FrameRenderer renders frames into frameQueue, keeping at most four waiting. On the UI thread,
 * FrameTicker invalidates every 12 ms, and onDraw takes one frame from the queue and draws it. It
 * then copies that frame's middle row into pixels and posts PixelsNotifier on a "Pixels Thread" to
 * hand the row to the listener. onSizeChanged must run before setBitmap, and start3 or
 * startAnimation must run before touches are accepted.
 */
package com.welrerio.wifi.activity.NewSymphony.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.liteWRX.wifi.R;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class CircleRouteView extends View implements View.OnTouchListener {

    private HandlerThread mBitmapThread, mPixelsThread;
    private Handler mBitmapHandler, mPixelsHandler;

    /**
     * Set by setShowNumber and hideNumber and read in onDraw; when true, the number text replaces
     * the frame, line and dot.
     */
    private AtomicBoolean numberMode;
    private boolean running;
    private Bitmap background, frameBitmap;
    private Bitmap sourceBitmap;

    private Paint bitmapPaint, dotPaint, linePaint, textPaint;

    private int bgX, bgY;
    private int frameX, frameY;
    private int dotRadius;
    private float dotX;
    private int centerX, centerY;
    private int bitmapWidth, bitmapHeight;

    private int radius;
    private Paint circlePaint, maskPaint;

    /**
     * Written by onTouch on the UI thread and read by renderFrame on the bitmap thread to rotate
     * the source. Touches give values from 90 to 450.
     */
    private int angle = 0;

    private Canvas bitmapCanvas;

    /**
     * Fraction of the frame height the source moves per rendered frame, so 160 steps make one full
     * pass.
     */
    private final float angleStep = 1 / 160.0f;
    private int number = 1, numberBaseline;

    private FrameTicker ticker;
    private FrameRenderer renderer;

    /**
     * Filled by the bitmap thread and drained by onDraw on the UI thread. Each bitmap polled here
     * is recycled after use.
     */
    private ConcurrentLinkedQueue<Bitmap> frameQueue;

    /**
     * Holds one row of frame colours, bitmapWidth long. The same array is handed to the listener
     * each time.
     */
    private int[] pixels;
    private OnBitmapChangeListener listener;
    private PixelsNotifier notifier = new PixelsNotifier();

    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    public CircleRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        initialize();
    }

    public CircleRouteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
        initialize();
    }

    /**
     * Returns the largest width and height that fit inside w by h while keeping src's aspect
     * ratio. For example, a 400x200 source in a 300x300 box has ratios 1.33 against 0.67, so the
     * width wins and the result is 300x150.
     */
    private int[] fitSize(Bitmap src, int w, int h) {
        int originW = src.getWidth();
        int originH = src.getHeight();

        int resultW, resultH;

        if (((float) originW / (float) w) > ((float) originH / (float) h)) {
            resultW = w;
            resultH = originH * resultW / originW;
        } else {
            resultH = h;
            resultW = originW * resultH / originH;
        }

        return new int[] {resultW, resultH};
    }

    /**
     * Draws one frame, crops it to a circle, queues a copy, and reports the copy to the listener
     * when the angle has moved. start is the scroll position as a fraction of the frame height.
     */
    private void renderFrame(float start) {
        // If the frame size has changed since the last render, the frame bitmap is rebuilt and the
        // canvas dropped so it is recreated on the new bitmap.
        if (frameBitmap == null || frameBitmap.getWidth() != bitmapWidth || frameBitmap.getHeight() != bitmapHeight) {
            frameBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            bitmapCanvas = null;
        }

        if (bitmapCanvas == null)
            bitmapCanvas = new Canvas(frameBitmap);

        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (circlePaint == null) {

            circlePaint = new Paint();
            maskPaint = new Paint();

            circlePaint.setAntiAlias(true);
            maskPaint.setAntiAlias(true);

            maskPaint.setXfermode(xfermode);
        }
        // The default paint fills an opaque circle. With SRC_IN, the source drawn next keeps only
        // the pixels that fall inside that circle, which produces the round crop.
        bitmapCanvas.drawCircle(radius, radius, radius, circlePaint);

        // The source is drawn twice, one copy directly below the other, so the scroll wraps
        // around. With bitmapWidth 260 and start 0.5, the copies sit at y -130 and y 130, showing
        // the source's lower half above its upper half.
        int offset = (int) (-bitmapWidth * start);

        bitmapCanvas.save();
        {
            bitmapCanvas.rotate(angle, radius, radius);
            bitmapCanvas.drawBitmap(sourceBitmap, 0, offset, maskPaint);
            bitmapCanvas.drawBitmap(sourceBitmap, 0, offset + bitmapWidth, maskPaint);
        }
        bitmapCanvas.restore();

        // onDraw recycles the frames it takes from the queue, while frameBitmap is reused for the
        // next render, so the queue gets an immutable copy.
        Bitmap newFrame = frameBitmap.copy(Bitmap.Config.ARGB_8888, false);

        if (newFrame != null)
            frameQueue.offer(newFrame);

        if(lastAngle != angle){    //仅在角度变化时回调
            listener.onBitmapChanged(newFrame);
        }
        lastAngle = angle;
    }

    /**
     * Starts both handler threads before their loopers are requested; the Handlers block on
     * getLooper until each thread is running.
     */
    private void initialize() {

        mBitmapThread = new HandlerThread("Bitmap Thread");
        mBitmapThread.start();

        mBitmapHandler = new Handler(mBitmapThread.getLooper());

        mPixelsThread = new HandlerThread("Pixels Thread");
        mPixelsThread.start();

        mPixelsHandler = new Handler(mPixelsThread.getLooper());

        numberMode = new AtomicBoolean(false);
        running = false;

        sourceBitmap = null;

        bitmapPaint = new Paint();
        dotPaint = new Paint();
        linePaint = new Paint();
        textPaint = new Paint();

        ticker = new FrameTicker();
        renderer = new FrameRenderer();

        frameQueue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Reads getWidth and getHeight, so it is only called from onSizeChanged.
     */
    private void loadBackground() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.circle_view);

        int bmpW = bmp.getWidth();
        int bmpH = bmp.getHeight();

        int[] size = fitSize(bmp, getWidth(), getHeight());

        int w = size[0];
        int h = size[1];

        // The dot diameter is 11/200 of the fitted height, using integer division. For example, h
        // = 400 gives 4400/200 = 22, so dotRadius is 11.
        int dotHalf = h * 11 / 200 / 2;
        dotRadius = dotHalf;

        // The background is shrunk by one dot diameter on each axis, which leaves a margin for the
        // dot drawn at its rim.
        float scaleX = (float) (w - dotHalf * 2) / (float) (bmpW);
        float scaleY = (float) (h - dotHalf * 2) / (float) (bmpH);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        background = Bitmap.createBitmap(bmp, 0, 0, bmpW, bmpH, matrix, true);

        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);

        linePaint.setAntiAlias(true);
        linePaint.setColor(0xffff0000);

        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffa3efff);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Stops the animation and shuts down both threads. Afterwards the handlers are null, so start3
     * and stop must not be called again.
     */
    public void release() {

        stop();

        if (mBitmapHandler != null) {
            mBitmapHandler.removeCallbacks(renderer);
            mBitmapHandler = null;
        }

        removeCallbacks(ticker);

        if (mBitmapThread != null) {
            mBitmapThread.quit();
            mBitmapThread = null;
        }

        if (mPixelsHandler != null) {
            mPixelsHandler.removeCallbacksAndMessages(null);
            mPixelsHandler = null;
        }

        if (mPixelsThread != null) {
            mPixelsThread.quit();
            mPixelsThread = null;
        }
    }

    public int getBitmapW() {
        return bitmapWidth;
    }

    public void hideNumber() {
        numberMode.set(false);
    }

    /**
     * The renderer is posted once because it reposts itself. The first invalidate comes 30 ms
     * later.
     */
    public void start3() {

        if (running) return;

        running = true;

        mBitmapHandler.post(renderer);
        postDelayed(ticker, 30);
    }

    /**
     * Clears the queue so a later start does not show stale frames.
     */
    public void stop() {
        running = false;

        mBitmapHandler.removeCallbacks(renderer);
        removeCallbacks(ticker);
        mPixelsHandler.removeCallbacks(notifier);

        frameQueue.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background is drawn on every frame in both modes.
        canvas.drawBitmap(background, bgX, bgY, bitmapPaint);

        if (numberMode.get()) {
            canvas.drawText("" + number, centerX, numberBaseline, textPaint);
        } else {

            // Takes at most one frame per draw. If the queue is empty, only the background and the
            // dot appear.
            Bitmap bitmap = frameQueue.poll();

            if (bitmap != null) {
                canvas.drawBitmap(bitmap, frameX, frameY, bitmapPaint);
                //横线
                canvas.drawLine(centerX - bitmapWidth / 2, centerY, centerX + bitmapWidth / 2 - 2, centerY, linePaint);
            }
            //Canvas中心旋转的点向右偏转了90度,因此减去90度
            canvas.rotate(angle - 90, centerX, centerY);
            // After the rotation, a dot placed on the horizontal line through the centre lands on
            // the rim at the touch angle.
            canvas.drawCircle(dotX, getHeight() / 2.0f, dotRadius, dotPaint);

            if (bitmap != null) {
                // Copies the frame's middle row into pixels before the frame is recycled. The
                // notifier then passes this row on from the pixels thread.
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, bitmap.getHeight() / 2, bitmap.getWidth(), 1);
                mPixelsHandler.post(notifier);
                bitmap.recycle();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        loadBackground();

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        bgX = centerX - background.getWidth() / 2;
        bgY = centerY - background.getHeight() / 2;

        // The frame is a square 13/16 of the background width. For example, a 320 px wide
        // background gives a 260 px frame with radius 130.
        int size = (int) (background.getWidth() * 13 / 16.0f);

        bitmapWidth = size;
        bitmapHeight = size;

        radius = size / 2;

        bitmapPaint.setAntiAlias(true);

        frameX = centerX - bitmapWidth / 2;
        frameY = centerY - bitmapHeight / 2;

        // The dot is placed at the background's right edge, pulled in by dotRadius/2.5. The
        // rotation in onDraw then moves it around the centre.
        dotX = bgX + background.getWidth() - dotRadius / 2.5f;

        pixels = new int[bitmapWidth];

        textPaint.setTextSize(bitmapHeight * (1 / 5.0f));

        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();

        // Chooses a baseline that centres the text's full height, from top to bottom, on centerY.
        numberBaseline = centerY + (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom;
    }

    /**
     * Compared with the int angle in renderFrame, so the first frame after a change of angle
     * triggers onBitmapChanged.
     */
    private float lastAngle = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false while stopped lets the touch pass through unhandled.
        if (!running) return false;

        float x = event.getX();
        float y = event.getY();

        float offset = 0;

        // diffY is flipped so that up is positive, as in ordinary maths axes.
        float diffX = x - centerX, diffY = -1 * (y - centerY);

        {
            //右半平面
            if (diffX > 0) {
                if (diffY > 0)
                    offset = -360;
                else
                    offset = 0;
            }

            //左半平面
            else if (diffX < 0) {
                if (diffY > 0)
                    offset = 180;
                else if (diffY < 0)
                    offset = -180;
                else
                    offset = 0;
            }

            // The atan result θ lies between 0 and 90 degrees and is folded by offset into one
            // clockwise angle plus 90. At 45° up-right: |45 - 360| + 90 = 405. Down-right gives
            // 135, up-left gives 315 and down-left gives 225, so angle - 90 is the clockwise
            // screen angle from the positive x axis.
            angle = (int) (Math.abs(Math.toDegrees(Math.atan(Math.abs(diffY / diffX))) + offset) + 90);
        }

        return true;
    }

    /**
     * Scales the bitmap to the square frame size, so it relies on onSizeChanged having set
     * bitmapWidth and bitmapHeight. It also leaves number mode.
     */
    public void setBitmap(Bitmap bitmap) {
        hideNumber();

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        float scaleX = (float) bitmapWidth * 1.0f / (float) srcWidth;
        float scaleY = (float) bitmapHeight * 1.0f / (float) srcHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);

        sourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);

        if (listener != null) {
            listener.onBitmapChanged(sourceBitmap);
        }
    }

    public void setOnBitmapChangeListener(OnBitmapChangeListener l) {
        listener = l;
    }

    public void setShowNumber(int number) {
        numberMode.set(true);
        this.number = number;
    }

    /**
     * Loops on the UI thread every 12 ms until stop or release removes it. Each pass triggers one
     * onDraw.
     */
    private class FrameTicker implements Runnable {

        @Override
        public void run() {
            invalidate();
            postDelayed(this, 12);
        }
    }

    /**
     * Runs over and over on the bitmap thread by reposting itself. It renders only while fewer
     * than four frames are waiting and a source is set.
     */
    private class FrameRenderer implements Runnable {

        int frame = 0;

        @Override
        public void run() {

            if (frameQueue.size() < 4 && sourceBitmap != null) {
                // frame cycles from 1 to 159: when it reaches 160, it is set back to 1. The scroll
                // position therefore runs from 1/160 to 159/160.
                if (++frame > 159) {
                    frame -= 159;
                }

                renderFrame(frame * angleStep);
            }

            // Stops reposting once release has cleared the handler.
            if (mBitmapHandler != null) mBitmapHandler.post(this);
        }
    }

    /**
     * Runs on the pixels thread so the listener's work on each row stays off the UI thread.
     */
    private class PixelsNotifier implements Runnable {

        @Override
        public void run() {
            if (listener != null)
                listener.onPixelsReady(pixels);
        }
    }

    /**
     * onBitmapChanged is called from setBitmap on the caller's thread and from renderFrame on the
     * bitmap thread. onPixelsReady is called on the pixels thread.
     */
    public interface OnBitmapChangeListener {
        void onBitmapChanged(Bitmap bitmap);

        void onPixelsReady(int[] pixels);
    }


    /** Starts the route animation (the name the scene screen uses). */
    public void startAnimation() {
        start3();
    }

    public void stopAnimation() {
        stop();
    }
}
