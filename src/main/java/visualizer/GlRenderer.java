/*
 * Draws each pushed spectrum on a Surface built from the TextureView's texture, one frame per
 * pushSpectrum call. The view callbacks and the caller of pushSpectrum share the surface and its
 * size, so every read and write of them holds one lock. When the texture becomes available, the
 * callback is told; its answer through applySurfaceSize sets the size and blanks the frame.
 */
package visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * Draws the microphone spectrum as vertical bars on a {@link TextureView}'s surface. It is set as
 * the view's surface listener; frames pushed before the surface exists are dropped.
 */
public class GlRenderer implements TextureView.SurfaceTextureListener {
    private static final int MAX_MAGNITUDE = 127;

    private final Context context;
    private final int barCount;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Object lock = new Object();
    private RendererCallback callback;
    private Surface surface;
    private int width;
    private int height;

    public GlRenderer(Context context, int barCount) {
        this.context = context;
        // Keeps at least one bar, so the bar count used in the width and index divisions is never
        // zero.
        this.barCount = Math.max(1, barCount);
        this.barPaint.setColor(Color.rgb(0, 180, 255));
    }

    public void setCallback(RendererCallback callback) {
        this.callback = callback;
        if (callback != null) {
            callback.renderer = this;
        }
    }

    /** Draws one spectrum; each bar shows the magnitude of its share of the sample. */
    public void pushSpectrum(SpectrumData spectrum) {
        if (spectrum == null || spectrum.data == null || spectrum.length <= 0) {
            return;
        }
        synchronized (lock) {
            if (surface == null || width <= 0 || height <= 0) {
                return;
            }
            Canvas canvas;
            try {
                // lockCanvas can throw a runtime exception; the frame is then dropped instead of
                // failing the caller.
                canvas = surface.lockCanvas(null);
            } catch (RuntimeException e) {
                return;
            }
            if (canvas == null) {
                return;
            }
            try {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                int bars = Math.min(barCount, spectrum.length);
                float barWidth = (float) width / bars;
                for (int i = 0; i < bars; i++) {
                    // Spreads the bars over the whole sample: with length 64 and 16 bars, bar 3
                    // reads offset + 192 / 16 = offset + 12. Multiplying before dividing still
                    // reaches the end of the sample when length is not a multiple of the bar
                    // count.
                    int index = spectrum.offset + i * spectrum.length / bars;
                    if (index < 0 || index >= spectrum.data.length) {
                        break;
                    }
                    // & 0xFF reads the byte as 0 to 255, and anything above 127 is capped to a
                    // full bar.
                    int magnitude = Math.min(spectrum.data[index] & 0xFF, MAX_MAGNITUDE);
                    // Bars grow from the bottom in proportion: with height 254 and magnitude 64,
                    // top is 254 - 128 = 126.
                    float top = height - (float) height * magnitude / MAX_MAGNITUDE;
                    // The minus one leaves a one-pixel gap: a width of 320 with 16 bars puts bar 3
                    // from 60 to 79.
                    canvas.drawRect(i * barWidth, top, (i + 1) * barWidth - 1, height, barPaint);
                }
            } finally {
                // Posting in finally hands the canvas back even when drawing throws, so the
                // surface is not left locked.
                surface.unlockCanvasAndPost(canvas);
            }
        }
    }

    /** Takes the size the screen confirmed and clears the surface with an empty frame. */
    void applySurfaceSize(SurfaceSize size) {
        synchronized (lock) {
            this.width = size.width;
            this.height = size.height;
        }
        pushSpectrum(new SpectrumData(new byte[barCount], 0, barCount));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        synchronized (lock) {
            this.surface = new Surface(texture);
            this.width = width;
            this.height = height;
        }
        if (callback != null) {
            // Runs after the lock is released, so the screen's code never runs while holding it.
            callback.onRendererReady(context, width, height);
        }
    }

    /** Also called with a null texture when the view's layout changes. */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        synchronized (lock) {
            this.width = width;
            this.height = height;
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        synchronized (lock) {
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }
        // Returning true lets the TextureView release the SurfaceTexture itself; the Surface built
        // on it has already been released above.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
