// Stand-in for the Flutter embedding API (io.flutter.embedding.engine.FlutterEngineConnectionRegistry): no Flutter engine is built here.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An engine's plugins and the activity they are attached to: attaches plugins to the engine and,
 * for ActivityAware ones, to the activity, and passes activity events on to the listeners the
 * plugins registered.
 */
class FlutterEngineConnectionRegistry implements PluginRegistry, ActivityControlSurface {
    private static final String TAG = "FlutterEngineCxnRegstry";

    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final Map<Class<? extends FlutterPlugin>, ActivityAware> activityAwarePlugins = new HashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;

    private ExclusiveAppComponent<Activity> exclusiveActivity;
    private ActivityBinding activityPluginBinding;
    private boolean isWaitingForActivityReattachment = false;

    FlutterEngineConnectionRegistry(Context appContext, FlutterEngine flutterEngine, FlutterEngineGroup group) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(appContext, flutterEngine,
                flutterEngine.getDartExecutor(), group);
    }

    void destroy() {
        detachFromActivity();
        removeAll();
    }

    @Override
    public void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            Log.w(TAG, "Attempted to register plugin (" + plugin + ") but it was already registered with this FlutterEngine (" + pluginBinding.getFlutterEngine() + ").");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware) {
            ActivityAware activityAware = (ActivityAware) plugin;
            activityAwarePlugins.put(plugin.getClass(), activityAware);
            if (isAttachedToActivity()) {
                activityAware.onAttachedToActivity(activityPluginBinding);
            }
        }
    }

    @Override
    public void add(Set<FlutterPlugin> plugins) {
        for (FlutterPlugin plugin : plugins) {
            add(plugin);
        }
    }

    @Override
    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    @Override
    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    @Override
    public void remove(Class<? extends FlutterPlugin> pluginClass) {
        FlutterPlugin plugin = plugins.get(pluginClass);
        if (plugin == null) {
            return;
        }
        if (plugin instanceof ActivityAware) {
            if (isAttachedToActivity()) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            activityAwarePlugins.remove(pluginClass);
        }
        plugin.onDetachedFromEngine(pluginBinding);
        plugins.remove(pluginClass);
    }

    @Override
    public void remove(Set<Class<? extends FlutterPlugin>> pluginClasses) {
        for (Class<? extends FlutterPlugin> pluginClass : pluginClasses) {
            remove(pluginClass);
        }
    }

    @Override
    public void removeAll() {
        remove(new HashSet<>(plugins.keySet()));
        plugins.clear();
    }

    private boolean isAttachedToActivity() {
        return exclusiveActivity != null;
    }

    @Override
    public void attachToActivity(ExclusiveAppComponent<Activity> exclusiveActivity, Lifecycle lifecycle) {
        if (this.exclusiveActivity != null && this.exclusiveActivity != exclusiveActivity) {
            this.exclusiveActivity.detachFromFlutterEngine();
        }
        detachFromAppComponent();
        this.exclusiveActivity = exclusiveActivity;
        activityPluginBinding = new ActivityBinding(exclusiveActivity.getAppComponent(), lifecycle);
        for (ActivityAware activityAware : new ArrayList<>(activityAwarePlugins.values())) {
            if (isWaitingForActivityReattachment) {
                activityAware.onReattachedToActivityForConfigChanges(activityPluginBinding);
            } else {
                activityAware.onAttachedToActivity(activityPluginBinding);
            }
        }
        isWaitingForActivityReattachment = false;
    }

    private void detachFromAppComponent() {
        if (isAttachedToActivity()) {
            detachFromActivity();
        }
    }

    @Override
    public void detachFromActivityForConfigChanges() {
        if (!isAttachedToActivity()) {
            Log.e(TAG, "Attempted to detach plugins from an Activity when no Activity was attached.");
            return;
        }
        isWaitingForActivityReattachment = true;
        for (ActivityAware activityAware : new ArrayList<>(activityAwarePlugins.values())) {
            activityAware.onDetachedFromActivityForConfigChanges();
        }
        exclusiveActivity = null;
        activityPluginBinding = null;
    }

    @Override
    public void detachFromActivity() {
        if (!isAttachedToActivity()) {
            return;
        }
        for (ActivityAware activityAware : new ArrayList<>(activityAwarePlugins.values())) {
            activityAware.onDetachedFromActivity();
        }
        exclusiveActivity = null;
        activityPluginBinding = null;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        if (!isAttachedToActivity()) {
            Log.e(TAG, "Attempted to notify ActivityAware plugins of onRequestPermissionsResult, but no Activity was attached.");
            return false;
        }
        return activityPluginBinding.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAttachedToActivity()) {
            Log.e(TAG, "Attempted to notify ActivityAware plugins of onActivityResult, but no Activity was attached.");
            return false;
        }
        return activityPluginBinding.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (isAttachedToActivity()) {
            activityPluginBinding.onNewIntent(intent);
        }
    }

    @Override
    public void onUserLeaveHint() {
        if (isAttachedToActivity()) {
            activityPluginBinding.onUserLeaveHint();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (isAttachedToActivity()) {
            activityPluginBinding.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (isAttachedToActivity()) {
            activityPluginBinding.onRestoreInstanceState(bundle);
        }
    }

    /** The binding handed to ActivityAware plugins; listeners are called in no fixed order. */
    private static class ActivityBinding implements ActivityPluginBinding {
        private final Activity activity;
        private final Lifecycle lifecycle;
        private final Set<io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener> onRequestPermissionsResultListeners = new HashSet<>();
        private final Set<io.flutter.plugin.common.PluginRegistry.ActivityResultListener> onActivityResultListeners = new HashSet<>();
        private final Set<io.flutter.plugin.common.PluginRegistry.NewIntentListener> onNewIntentListeners = new HashSet<>();
        private final Set<io.flutter.plugin.common.PluginRegistry.UserLeaveHintListener> onUserLeaveHintListeners = new HashSet<>();
        private final Set<OnSaveInstanceStateListener> onSaveInstanceStateListeners = new HashSet<>();

        ActivityBinding(Activity activity, Lifecycle lifecycle) {
            this.activity = activity;
            this.lifecycle = lifecycle;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public Object getLifecycle() {
            return lifecycle;
        }

        @Override
        public void addRequestPermissionsResultListener(io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            onRequestPermissionsResultListeners.add(listener);
        }

        @Override
        public void removeRequestPermissionsResultListener(io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            onRequestPermissionsResultListeners.remove(listener);
        }

        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
            boolean didConsumeResult = false;
            // A copy, because listeners commonly remove themselves while being called.
            for (io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener : new HashSet<>(onRequestPermissionsResultListeners)) {
                didConsumeResult = listener.onRequestPermissionsResult(requestCode, permissions, grantResult) || didConsumeResult;
            }
            return didConsumeResult;
        }

        @Override
        public void addActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            onActivityResultListeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            onActivityResultListeners.remove(listener);
        }

        boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            boolean didConsumeResult = false;
            for (io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener : new HashSet<>(onActivityResultListeners)) {
                didConsumeResult = listener.onActivityResult(requestCode, resultCode, data) || didConsumeResult;
            }
            return didConsumeResult;
        }

        @Override
        public void addOnNewIntentListener(io.flutter.plugin.common.PluginRegistry.NewIntentListener listener) {
            onNewIntentListeners.add(listener);
        }

        @Override
        public void removeOnNewIntentListener(io.flutter.plugin.common.PluginRegistry.NewIntentListener listener) {
            onNewIntentListeners.remove(listener);
        }

        void onNewIntent(Intent intent) {
            for (io.flutter.plugin.common.PluginRegistry.NewIntentListener listener : new HashSet<>(onNewIntentListeners)) {
                listener.onNewIntent(intent);
            }
        }

        @Override
        public void addOnUserLeaveHintListener(io.flutter.plugin.common.PluginRegistry.UserLeaveHintListener listener) {
            onUserLeaveHintListeners.add(listener);
        }

        @Override
        public void removeOnUserLeaveHintListener(io.flutter.plugin.common.PluginRegistry.UserLeaveHintListener listener) {
            onUserLeaveHintListeners.remove(listener);
        }

        void onUserLeaveHint() {
            for (io.flutter.plugin.common.PluginRegistry.UserLeaveHintListener listener : new HashSet<>(onUserLeaveHintListeners)) {
                listener.onUserLeaveHint();
            }
        }

        @Override
        public void addOnSaveStateListener(OnSaveInstanceStateListener listener) {
            onSaveInstanceStateListeners.add(listener);
        }

        @Override
        public void removeOnSaveStateListener(OnSaveInstanceStateListener listener) {
            onSaveInstanceStateListeners.remove(listener);
        }

        void onSaveInstanceState(Bundle bundle) {
            for (OnSaveInstanceStateListener listener : new HashSet<>(onSaveInstanceStateListeners)) {
                listener.onSaveInstanceState(bundle);
            }
        }

        void onRestoreInstanceState(Bundle bundle) {
            for (OnSaveInstanceStateListener listener : new HashSet<>(onSaveInstanceStateListeners)) {
                listener.onRestoreInstanceState(bundle);
            }
        }
    }
}
