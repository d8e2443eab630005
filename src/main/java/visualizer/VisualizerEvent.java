/*
 * A SurfaceSize subtype with no state of its own, accepted wherever a SurfaceSize is.
 */
package visualizer;

import android.content.Context;

/**
 * The surface size as the older microphone screen dispatches it.
 */
public class VisualizerEvent extends SurfaceSize {

    public VisualizerEvent(Context context, int width, int height) {
        super(context, width, height);
    }
}
