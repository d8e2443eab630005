/*
 * Adds submitFrame, which draws an AudioFrame through the inherited pushSpectrum.
 */
package visualizer;

import android.content.Context;

/**
 * {@link GlRenderer} under the names the older microphone screen uses.
 */
public class VisualizerSurfaceListener extends GlRenderer {

    public VisualizerSurfaceListener(Context context, int barCount) {
        super(context, barCount);
    }

    public void submitFrame(AudioFrame frame) {
        pushSpectrum(frame);
    }
}
