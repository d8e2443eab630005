// Stand-in for the Flutter camera plugin's io.flutter.plugins.camera.features.CameraFeature: the plugin is not built here.
package io.flutter.plugins.camera.features;

import android.hardware.camera2.CaptureRequest;

import io.flutter.plugins.camera.CameraProperties;

/** One camera setting (of value type T) that writes itself into a capture request. */
public abstract class CameraFeature<T> {

    protected final CameraProperties cameraProperties;

    /**
     * The camera plugin's class also declares getValue, setValue and checkIsSupported, which this
     * stub leaves out.
     */
    protected CameraFeature(CameraProperties cameraProperties) {
        this.cameraProperties = cameraProperties;
    }

    /** A name for logs. */
    public abstract String getDebugName();

    /** Sets this feature's keys on the builder of the next capture request. */
    public abstract void updateBuilder(CaptureRequest.Builder requestBuilder);
}
