/*
 * Contract for passing an activity's lifecycle to an implementer: attaching with its Lifecycle,
 * detaching for configuration changes or for good, and forwarding user-leave hints, new intents,
 * saved state, activity results and permission results, the last two returning a boolean.
 */
package flutter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

public interface ActivityLifecycleListener {
   void onUserLeaveHint();

   void attachToActivity(io.flutter.embedding.android.ExclusiveAppComponent<Activity> activity, Lifecycle lifecycle);

   void detachFromActivityForConfigChanges();

   void detachFromActivity();

   boolean onActivityResult(int requestCode, int resultCode, Intent data);

   boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

   void onNewIntent(Intent intent);

   void onSaveInstanceState(Bundle bundle);

   void onRestoreInstanceState(Bundle bundle);
}
