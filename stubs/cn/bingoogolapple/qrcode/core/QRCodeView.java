/*
 * Stand-in for QRCodeView of the BGAQRCode-Android library (cn.bingoogolapple, not served by a
 * Maven registry): the scanning view's control surface. The camera preview is not rebuilt here;
 * decoding of a given picture is real and done by the subclass (ZXingView, on ZXing core).
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    protected Delegate mDelegate;
    protected boolean mSpotAble;
    protected boolean mCameraOpen;
    protected boolean mFlashlightOn;
    protected boolean mShowRect;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** There is no camera behind this stand-in: opening it reports the open error to the delegate. */
    public void startCamera() {
        mCameraOpen = false;
        if (mDelegate != null) {
            mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        mCameraOpen = false;
        mFlashlightOn = false;
    }

    /** From now on a decoded code is handed to the delegate. */
    public void startSpot() {
        mSpotAble = true;
    }

    public void stopSpot() {
        mSpotAble = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        mShowRect = true;
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        mShowRect = false;
    }

    public void openFlashlight() {
        // mCameraOpen is never set to true in this stub, so this flag stays false and no torch is
        // lit, unlike the library, which turns on the camera's flashlight.
        mFlashlightOn = mCameraOpen;
    }

    public void closeFlashlight() {
        mFlashlightOn = false;
    }

    public boolean isSpotting() {
        return mSpotAble;
    }

    /**
     * Decodes a picture (as when a code is picked from the gallery) and hands the text, or null when
     * the picture holds no code, to the delegate.
     */
    public void decodeQRCode(Bitmap bitmap) {
        // This stub decodes on the calling thread and calls the delegate before returning, while
        // the library runs the decoding in a background task.
        String result = bitmap == null ? null : processBitmapData(bitmap);
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    /** The text of the code in the picture, or null. */
    protected abstract String processBitmapData(Bitmap bitmap);
}
