// Stand-in for the Flutter embedding API (io.flutter.embedding.engine.plugins.FlutterPlugin): no Flutter engine is built here.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.plugin.common.BinaryMessenger;

/** A plugin added to an engine; it sets up its channels when attached and drops them when detached. */
public interface FlutterPlugin {

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /** What an attached plugin gets from its engine. */
    class FlutterPluginBinding {
        private final Context applicationContext;
        private final FlutterEngine flutterEngine;
        private final BinaryMessenger binaryMessenger;
        private final FlutterEngineGroup group;

        /**
         * This stub's binding holds only these four values. The embedding's binding also carries a
         * texture registry, a platform view registry and the Flutter assets, and its constructor
         * takes them too.
         */
        public FlutterPluginBinding(Context applicationContext, FlutterEngine flutterEngine,
                                    BinaryMessenger binaryMessenger, FlutterEngineGroup group) {
            this.applicationContext = applicationContext;
            this.flutterEngine = flutterEngine;
            this.binaryMessenger = binaryMessenger;
            this.group = group;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public FlutterEngine getFlutterEngine() {
            return flutterEngine;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        /** The group that spawned the engine, or null for a standalone engine. */
        public FlutterEngineGroup getEngineGroup() {
            return group;
        }
    }
}
