// Stand-in for the Flutter embedding API (io.flutter.plugin.common.PluginRegistry): no Flutter engine is built here.
package io.flutter.plugin.common;

import android.content.Intent;

/** Listener types through which plugins receive activity events (see ActivityPluginBinding). */
public interface PluginRegistry {

    interface ActivityResultListener {
        /** Returns true when the listener handled the result. */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        /** grantResults is index-aligned with permissions; returns true when handled. */
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }

    interface UserLeaveHintListener {
        void onUserLeaveHint();
    }
}
