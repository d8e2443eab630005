/*
 * Gives a plugin its host activity and lifecycle, returned here as an Object. It also lets the
 * plugin register listeners for activity results and for saving and restoring instance state, each
 * removed through a matching remove method.
 */
package flutter.activity;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
   Activity getActivity();

   void addActivityResultListener(PluginRegistry.ActivityResultListener listener);

   void removeActivityResultListener(PluginRegistry.ActivityResultListener listener);

   Object getLifecycle();

   void addSaveStateListener(SaveStateListener listener);

   void removeSaveStateListener(SaveStateListener listener);

   public interface SaveStateListener {
      void onRestoreInstanceState(Bundle bundle);

      void onSaveInstanceState(Bundle bundle);
   }
}
