// Stand-in for the Flutter tool's generated io.flutter.plugins.GeneratedPluginRegistrant: lists the app's pub plugins.
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.Keep;

import io.flutter.embedding.engine.FlutterEngine;

/** Adds the app's pub plugins to an engine; a plugin that fails to register is logged and skipped. */
@Keep
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.welrerio.welrerio_audio_player.WelrerioAudioPlayerPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin welrerio_audio_player, com.welrerio.welrerio_audio_player.WelrerioAudioPlayerPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new com.welrerio.welrerio_microphone.WelrerioMicrophonePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin welrerio_microphone, com.welrerio.welrerio_microphone.WelrerioMicrophonePlugin", e);
        }
    }
}
