/*
 * Maps the renderer's ready call onto onSurfaceAvailable and the size reply onto dispatch.
 */
package visualizer;

import android.content.Context;

/**
 * {@link RendererCallback} under the names the older microphone screen uses.
 */
public abstract class VisualizerCallback extends RendererCallback {

    public abstract void onSurfaceAvailable(Context context, int width, int height);

    @Override
    public final void onRendererReady(Context context, int width, int height) {
        onSurfaceAvailable(context, width, height);
    }

    protected void dispatch(VisualizerEvent event) {
        onSurfaceEvent(event);
    }
}
