// Stand-in for the Flutter embedding API (io.flutter.plugin.platform.PlatformPlugin): no Flutter engine is built here.
package io.flutter.plugin.platform;

import android.app.Activity;

/**
 * Would carry the Dart side's platform requests (system UI, clipboard, haptics) to the activity;
 * with no Dart side it only holds the activity until destroyed.
 */
public class PlatformPlugin {
    private Activity activity;

    /**
     * This stub only keeps the activity. The embedding's plugin also takes a PlatformChannel and
     * answers the Dart side's platform requests through it.
     */
    public PlatformPlugin(Activity activity) {
        this.activity = activity;
    }

    public void destroy() {
        activity = null;
    }
}
