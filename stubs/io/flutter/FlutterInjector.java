// Stand-in for the Flutter embedding API (io.flutter.FlutterInjector): no Flutter engine is built here.
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

/** Process-wide holder of the Flutter services. */
public final class FlutterInjector {
    private static FlutterInjector instance;

    private final FlutterLoader flutterLoader;

    private FlutterInjector(FlutterLoader flutterLoader) {
        this.flutterLoader = flutterLoader;
    }

    public static synchronized FlutterInjector instance() {
        if (instance == null) {
            instance = new FlutterInjector(new FlutterLoader());
        }
        return instance;
    }

    public FlutterLoader flutterLoader() {
        return flutterLoader;
    }
}
