// Stand-in for the Flutter embedding API (io.flutter.embedding.android.ExclusiveAppComponent): no Flutter engine is built here.
package io.flutter.embedding.android;

/** The one app component (an activity) an engine is attached to at a time. */
public interface ExclusiveAppComponent<T> {

    /** Called when another component takes the engine over. */
    void detachFromFlutterEngine();

    T getAppComponent();
}
