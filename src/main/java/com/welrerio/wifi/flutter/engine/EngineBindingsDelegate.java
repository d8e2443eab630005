/*
 * Supplies the route an engine opens on; EngineBindings reads it once, at construction.
 */
package com.welrerio.wifi.flutter.engine;

public interface EngineBindingsDelegate {
    String getInitRoute();
}
