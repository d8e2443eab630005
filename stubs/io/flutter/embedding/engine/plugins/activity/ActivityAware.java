// Stand-in for the Flutter embedding API (io.flutter.embedding.engine.plugins.activity.ActivityAware): no Flutter engine is built here.
package io.flutter.embedding.engine.plugins.activity;

/**
 * A plugin told when its engine is attached to or detached from an activity, including a detach
 * and reattach around a configuration change.
 */
public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
