// Stand-in for the Flutter embedding API (io.flutter.embedding.engine.loader.FlutterLoader): no Flutter engine is built here.
package io.flutter.embedding.engine.loader;

/** Locates the Flutter assets; the stand-in ships no Dart bundle and loads no native library. */
public class FlutterLoader {
    private static final String DEFAULT_FLUTTER_ASSETS_DIR = "flutter_assets";

    /** The asset folder a Flutter app bundle lives in. */
    public String findAppBundlePath() {
        // Always the fixed default folder name in this stub, even before any initialization. The
        // embedding's loader returns the folder it found when it was initialized.
        return DEFAULT_FLUTTER_ASSETS_DIR;
    }
}
