// Stand-in for the Flutter embedding API (io.flutter.embedding.engine.FlutterEngineGroup): no Flutter engine or Dart VM runs here.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates engines that would share one Dart VM; each engine still has its own messenger and
 * plugins. An engine leaves the group when it is destroyed.
 */
public class FlutterEngineGroup {
    final List<FlutterEngine> activeEngines = new ArrayList<>();

    public FlutterEngineGroup(Context context) {
    }

    public FlutterEngine createAndRunDefaultEngine(Context context) {
        return createAndRunEngine(context, null);
    }

    public FlutterEngine createAndRunEngine(Context context, DartEntrypoint dartEntrypoint) {
        return createAndRunEngine(context, dartEntrypoint, null);
    }

    /**
     * A new engine running the entry point (null: main of the app bundle), told to open the route
     * first (null: the Dart app's default).
     */
    public FlutterEngine createAndRunEngine(Context context, DartEntrypoint dartEntrypoint, String initialRoute) {
        if (dartEntrypoint == null) {
            dartEntrypoint = DartEntrypoint.createDefault();
        }
        final FlutterEngine engine = new FlutterEngine(context, this);
        if (initialRoute != null) {
            engine.setInitialRoute(initialRoute);
        }
        engine.getDartExecutor().executeDartEntrypoint(dartEntrypoint);
        activeEngines.add(engine);
        engine.addEngineLifecycleListener(new FlutterEngine.EngineLifecycleListener() {
            @Override
            public void onPreEngineRestart() {
            }

            @Override
            public void onEngineWillDestroy() {
                activeEngines.remove(engine);
            }
        });
        return engine;
    }
}
