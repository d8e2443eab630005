/*
 * Maps an action string to an activity class, builds an Intent for it and starts it from the given
 * Context. ActivityMain is the default, "zenggeblev2" and "tsrarey" select
 * WelrerioBleFlutterActivity, and any exception during the choice falls back to ActivityMain.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welrerio.wifi.ActivityMain;
import com.welrerio.wifi.flutter.WelrerioBleFlutterActivity;

import java.util.Objects;

public class ActionIntentFactory {

    /**
     * The empty action matches no branch, so this always opens ActivityMain.
     */
    public static void launch(Context context) {
        startActivity(context, "");
    }

    public static void startActivity(Context context, String action) {
        Log.i("ActivityLauncher", "startActivity: " + action);
        Intent intent = intentFor(context, action);
        context.startActivity(intent);
    }

    public static Intent intentFor(Context context, String action) {
        Class<?> cls = ActivityMain.class;
        try {
            // the lallumer activity is looked up by name; ActivityMain is used if it cannot be loaded
            if (Objects.equals(action, "lallumer")) {
                cls = Class.forName("com.welrerio.wifi.LallumerActivityMain");
            } else if ("wifi"
                    .equals("blev2") || Objects.equals(action, "zenggeblev2") || Objects.equals(action, "tsrarey")) {
                cls = WelrerioBleFlutterActivity.class;
                int version = WelrerioBleFlutterActivity.DEFAULT_CODE;
            }
        } catch (Exception e) {
            // Class.forName throws when the class cannot be loaded; cls is reset so an Intent is
            // still returned.
            e.printStackTrace();
            cls = ActivityMain.class;
        }
        return new Intent(context, cls);
    }
}
