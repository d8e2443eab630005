// Stand-in for the Flutter embedding API (io.flutter.embedding.android.SplashScreen): no Flutter engine is built here.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/** A view shown over the Flutter content until its first frame. */
public interface SplashScreen {

    View createSplashView(Context context, Bundle savedInstanceState);

    /** Hides the splash view, then runs onTransitionComplete. */
    void transitionToFlutter(Runnable onTransitionComplete);

    default boolean doesSplashViewRememberItsTransition() {
        return false;
    }

    default Bundle saveSplashScreenState() {
        return null;
    }
}
