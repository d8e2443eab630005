/*
 * Builds and starts a Flutter engine through the application object's flutterEngine field, running
 * a Dart entrypoint from the app bundle with an initial route that an optional delegate supplies.
 * detach destroys that engine.
 */
package com.welrerio.wifi.flutter.engine;

import android.content.Context;

import com.welrerio.wifi.Common.App;

import io.flutter.embedding.engine.dart.DartExecutor;

import io.flutter.FlutterInjector;

import io.flutter.embedding.engine.FlutterEngine;

public class EngineBindings {
    private boolean isDebug = true;

    public FlutterEngine engine;
    private EngineBindingsDelegate delegate;

    public EngineBindings(Context context) {
        this(context, null, null);
    }

    public EngineBindings(Context context, EngineBindingsDelegate delegate, String entrypoint) {
        // The application context must be an App, or this cast throws ClassCastException.
        App application = (App) context.getApplicationContext();

        if (entrypoint == null) {
            entrypoint = "main";
        }
        // With no delegate the route stays null.
        String route = (delegate == null) ? null : delegate.getInitRoute();
        DartExecutor.DartEntrypoint dartEntrypoint = new DartExecutor.DartEntrypoint(
                FlutterInjector.instance().flutterLoader().findAppBundlePath(), entrypoint);
        engine = application.flutterEngine.createAndRunEngine(application,
                dartEntrypoint, route);
    }

    public void detach() {
        engine.destroy();
    }

    public void attach() {
    }

}
