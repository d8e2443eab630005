// Stand-in for the Flutter embedding API (io.flutter.embedding.engine.plugins.activity.ActivityControlSurface): no Flutter engine is built here.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.android.ExclusiveAppComponent;

/** What a host activity tells its engine so the engine can pass it on to the plugins. */
public interface ActivityControlSurface {

    void attachToActivity(ExclusiveAppComponent<Activity> exclusiveActivity, Lifecycle lifecycle);

    void detachFromActivityForConfigChanges();

    void detachFromActivity();

    /** Returns true when a listener handled the result. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult);

    /** Returns true when a listener handled the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onUserLeaveHint();

    void onSaveInstanceState(Bundle bundle);

    void onRestoreInstanceState(Bundle bundle);
}
