// Stand-in for the Flutter camera plugin's io.flutter.plugins.camera.CameraProperties: the plugin is not built here.
package io.flutter.plugins.camera;

/** What a camera device reports about itself. */
public interface CameraProperties {

    /** Whether the camera has a flash unit, or null when the camera does not say. */
    Boolean getFlashInfoAvailable();
}
