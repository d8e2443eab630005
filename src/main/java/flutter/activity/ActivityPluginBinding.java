package flutter.activity;

import android.app.Activity;
import android.os.Bundle;

import tc.l_2;

/**
 * Gives a plugin its host activity and lets it register result and save-state listeners.
 */
public interface ActivityPluginBinding {
   Activity getActivity();

   void addActivityResultListener(l_2.d_2 listener);

   /**
    * Pass the same instance that was added so it can be removed.
    */
   void removeActivityResultListener(l_2.d_2 listener);

   Object getLifecycle();

   void addSaveStateListener(l_2.a_2 listener);

   void removeSaveStateListener(l_2.a_2 listener);

   public interface SaveStateListener {
      void onRestoreInstanceState(Bundle bundle);

      void onSaveInstanceState(Bundle bundle);
   }
}
