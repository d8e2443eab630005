/*
 * Drives the old Camera API through a TextureView placed inside the given PreviewView. Once the
 * surface is available, the camera opens and starts its preview. Each preview frame is
 * rate-limited, converted from NV21 to an ARGB bitmap and posted to onFrame through the main
 * handler. stop is the only teardown path, reached from callers, from the surface being destroyed
 * and from ON_DESTROY. Once stopped is set, open and posted frames do nothing, so an instance
 * cannot be restarted.
 */
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;


/**
 * Opens the back camera as soon as it is created, shows its preview in the given view and hands
 * frames (in the sensor's orientation) to {@link #onFrame} on the main thread, at most one every
 * {@link #FRAME_INTERVAL_MS}. It stops on {@link #stop()} or when the owner is destroyed.
 */
public abstract class ImageAnalyzer implements LifecycleEventObserver {
    private static final String TAG = "ImageAnalyzer";
    private static final long FRAME_INTERVAL_MS = 100;

    private final LifecycleOwner owner;
    private final PreviewView previewView;
    private final TextureView textureView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    /**
     * The elapsedRealtime of the last frame passed on; it starts at 0, so the first frame always
     * goes through.
     */
    private long lastFrameTime;
    private boolean stopped;

    public ImageAnalyzer(Context context, LifecycleOwner owner, PreviewView previewView) {
        this.owner = owner;
        this.previewView = previewView;
        this.textureView = new TextureView(context);
        previewView.removeAllViews();
        previewView.addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Registered here so that ON_DESTROY reaches stop whether or not the camera has opened
        // yet.
        owner.getLifecycle().addObserver(this);
        // Both paths end in open, which ignores a second call while a camera is held.
        if (textureView.isAvailable()) {
            open(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    open(surface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    stop();
                    // Returning true lets the TextureView release the surface texture itself, once
                    // stop has released the camera.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    public abstract void onFrame(Bitmap bitmap);

    public void stop() {
        stopped = true;
        // Drops frames that were posted but not yet delivered.
        mainHandler.removeCallbacksAndMessages(null);
        owner.getLifecycle().removeObserver(this);
        if (camera != null) {
            // Unhooked before stopPreview and release so that no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            stop();
        }
    }

    private void open(SurfaceTexture surface) {
        if (stopped || camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            camera.setPreviewTexture(surface);
            camera.setPreviewCallback(this::onPreviewFrame);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "camera failed to open", e);
            // A camera that opened but failed setup is released, leaving camera null so a later
            // open can try again.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    private void onPreviewFrame(byte[] data, Camera cam) {
        long now = SystemClock.elapsedRealtime();
        // With frames every 33 ms, those at 33, 66 and 99 ms after a passed frame are dropped and
        // the one at 132 ms passes, so about every fourth frame is converted.
        if (stopped || data == null || now - lastFrameTime < FRAME_INTERVAL_MS) {
            return;
        }
        lastFrameTime = now;
        Bitmap bitmap = toBitmap(data, cam.getParameters());
        if (bitmap != null) {
            // Converted before posting; stopped is checked again at delivery because stop may run
            // in between.
            mainHandler.post(() -> {
                if (!stopped) {
                    onFrame(bitmap);
                }
            });
        }
    }

    /** Preview frames come as NV21: a full-size luma plane, then interleaved V/U at half size. */
    private static Bitmap toBitmap(byte[] data, Camera.Parameters parameters) {
        Camera.Size size = parameters.getPreviewSize();
        // NV21 needs w*h*3/2 bytes, so 640x480 needs 460800; a shorter buffer or another format
        // yields null, and the frame is skipped.
        if (size == null || parameters.getPreviewFormat() != ImageFormat.NV21 || data.length < size.width * size.height * 3 / 2) {
            return null;
        }
        int w = size.width, h = size.height;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int luma = (data[y * w + x] & 0xFF) - 16;
                // Each 2x2 block of pixels shares one V/U pair; with w=640 and h=480, pixel (3,5)
                // reads its pair at 307200 + 2*640 + 1*2 = 308482.
                int uv = w * h + (y / 2) * w + (x / 2) * 2;
                int v = (data[uv] & 0xFF) - 128, u = (data[uv + 1] & 0xFF) - 128;
                // Luma below 16 is treated as black; clamp rounds each channel and keeps it within
                // 0..255.
                float c = 1.164f * Math.max(luma, 0);
                pixels[y * w + x] = Color.rgb(clamp(c + 1.596f * v), clamp(c - 0.813f * v - 0.391f * u), clamp(c + 2.018f * u));
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
