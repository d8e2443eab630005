/*
 * Foreground service that shows a background-playback notification whose tap target is chosen by a
 * string extra. The first start command carrying INTENT_FLAG_KEY stores that value in launchTarget
 * and posts the notification. Later start commands are ignored once launchTarget is set.
 * resolveLaunchIntent turns launchTarget into the activity to open. Binding is unsupported.
 */
package com.welrerio.wifi.Record;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityTabBase;
import com.welrerio.wifi.ActivityTabForBulb;
import com.welrerio.wifi.ActivityTabForRGB;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.flutter.ZGFlutterActivity;

public class MusicService extends Service {

    private String launchTarget;



    /**
     * INTENT_START_APP_CONTROL picks a tab activity by App's sessionCounter (1 gives the bulb
     * tabs, 2 the RGB tabs, anything else the base tabs), and INTENT_START_FLUTTER opens
     * ZGFlutterActivity. Any other value, or null, yields null, and the notification then gets no
     * tap action.
     */
    private Intent resolveLaunchIntent() {
        if (launchTarget == null) {
            return null;
        }
        switch (launchTarget) {
            case "INTENT_START_APP_CONTROL": {
                Intent intent = new Intent(this.getApplicationContext(), ActivityTabBase.class);
                if (App.getInstance().sessionCounter == 1) {
                    intent = new Intent(this.getApplicationContext(), ActivityTabForBulb.class);
                } else if (App.getInstance().sessionCounter == 2) {
                    intent = new Intent(this.getApplicationContext(), ActivityTabForRGB.class);
                }
                return intent;
            }
            case "INTENT_START_FLUTTER": {
                Intent intent = new Intent(this.getApplicationContext(), ZGFlutterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                return intent;
            }
            default:
                return null;
        }
    }

    private void showMusicNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // The channel is created once with low importance, so the notification appears without
            // sound or a heads-up popup.
            if (manager.getNotificationChannel("com.welrerio.wifi.music.channel") == null) {
                String channelName = getString(R.string.music_channel_name);
                NotificationChannel channel = new NotificationChannel("com.welrerio.wifi.music.channel", channelName, NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }
        }
        Intent actIntent = resolveLaunchIntent();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.welrerio.wifi.music.channel")
                .setContentText(getString(R.string.mic_service_content))
                .setContentTitle(getString(R.string.app_name) + getString(R.string.content_music_play_background))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher);
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0 from this
        // service, so the newly resolved target is used.
        if (actIntent != null) {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, actIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Id 123 is distinct from the ids used by the other services.
        startForeground(123, notificationBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("un support bind");
    }


    @Override
    public void onDestroy() {
        stopForeground(true);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // launchTarget is set only once. A start without the extra leaves it null, so a later
        // start can still set it. A start with the extra fixes the target for the life of this
        // instance.
        if (launchTarget == null && intent != null) {
            launchTarget = intent.getStringExtra("INTENT_FLAG_KEY");
            if (launchTarget != null) {
                showMusicNotification();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
