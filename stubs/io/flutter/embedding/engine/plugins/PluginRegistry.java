// Stand-in for the Flutter embedding API (io.flutter.embedding.engine.plugins.PluginRegistry): no Flutter engine is built here.
package io.flutter.embedding.engine.plugins;

import java.util.Set;

/** The plugins of one engine, at most one per plugin class. */
public interface PluginRegistry {

    /** Attaches the plugin; a second plugin of a class already present is ignored. */
    void add(FlutterPlugin plugin);

    void add(Set<FlutterPlugin> plugins);

    boolean has(Class<? extends FlutterPlugin> pluginClass);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);

    void remove(Class<? extends FlutterPlugin> pluginClass);

    void remove(Set<Class<? extends FlutterPlugin>> pluginClasses);

    void removeAll();
}
