/*
 * Carries a context, a width and a height from the screen to RendererCallback.onSurfaceEvent.
 */
package visualizer;

import android.content.Context;

/**
 * The size of the drawing surface once the renderer is ready.
 */
public class SurfaceSize {
    public final Context context;
    public final int width;
    public final int height;

    public SurfaceSize(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }
}
