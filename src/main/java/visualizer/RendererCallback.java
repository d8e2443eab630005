/*
 * Links the renderer to the screen: the renderer reports that it is ready, and the screen replies
 * with a size.
 */
package visualizer;

import android.content.Context;

/**
 * Told when the renderer's surface is ready; the screen answers with {@link #onSurfaceEvent},
 * which sizes the renderer and draws its first, empty frame.
 */
public abstract class RendererCallback {
    /**
     * Set by GlRenderer.setCallback; while it is null, onSurfaceEvent does nothing.
     */
    GlRenderer renderer;

    public abstract void onRendererReady(Context context, int width, int height);

    protected void onSurfaceEvent(SurfaceSize size) {
        if (renderer != null) {
            renderer.applySurfaceSize(size);
        }
    }
}
