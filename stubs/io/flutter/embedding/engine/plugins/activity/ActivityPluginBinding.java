// Stand-in for the Flutter embedding API (io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding): no Flutter engine is built here.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.plugin.common.PluginRegistry;

/** Gives an ActivityAware plugin its host activity and the activity's events. */
public interface ActivityPluginBinding {

    Activity getActivity();

    /** The host's androidx Lifecycle (typed Object as in the embedding). */
    Object getLifecycle();

    void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);

    void removeRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);

    void addActivityResultListener(PluginRegistry.ActivityResultListener listener);

    /** Pass the same instance that was added. */
    void removeActivityResultListener(PluginRegistry.ActivityResultListener listener);

    void addOnNewIntentListener(PluginRegistry.NewIntentListener listener);

    void removeOnNewIntentListener(PluginRegistry.NewIntentListener listener);

    void addOnUserLeaveHintListener(PluginRegistry.UserLeaveHintListener listener);

    void removeOnUserLeaveHintListener(PluginRegistry.UserLeaveHintListener listener);

    void addOnSaveStateListener(OnSaveInstanceStateListener listener);

    void removeOnSaveStateListener(OnSaveInstanceStateListener listener);

    interface OnSaveInstanceStateListener {
        void onSaveInstanceState(Bundle bundle);

        void onRestoreInstanceState(Bundle bundle);
    }
}
