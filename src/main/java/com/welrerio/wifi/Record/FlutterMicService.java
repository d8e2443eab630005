/*
 * Foreground service that only keeps a notification up while the microphone is in use; it cannot
 * be bound and does no audio work itself. onCreate posts the notification and onDestroy removes
 * it. It uses the same notification channel id as RecordService.
 */
package com.welrerio.wifi.Record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.flutter.ZGFlutterActivity;

public class FlutterMicService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("UnSupport Binding");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        showForegroundNotification();

    }

    private void showForegroundNotification() {
        // On Android O and later a channel must exist before a notification can use it; it is
        // created only when absent, so an existing channel keeps its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name  = App.getResourceString(R.string.mic_service_mode);
            NotificationChannel channel = new NotificationChannel("com.welrerio.wifi.Record.channel", name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null && (notificationManager.getNotificationChannel("com.welrerio.wifi.Record.channel") == null)) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Tapping the notification opens ZGFlutterActivity, and SINGLE_TOP reuses it when it is
        // already on top of its task instead of stacking another copy.
        Intent actIntent = new Intent(this.getApplicationContext(), ZGFlutterActivity.class);
        actIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Notification.Builder builder = null;
        // Before O the builder takes no channel, so the plain constructor is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(getApplicationContext(), "com.welrerio.wifi.Record.channel");
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }

        builder
                .setContentIntent(PendingIntent.getActivity(this, 0, actIntent, PendingIntent.FLAG_IMMUTABLE))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(App.getResourceString(R.string.mic_service_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(App.getResourceString(R.string.mic_service_content)).setWhen(System.currentTimeMillis());

        Notification notify = builder.build();
        notify.defaults = Notification.DEFAULT_SOUND;
        // Id 134 keeps this notification apart from the other services here (123 and 999);
        // DEFAULT_SOUND makes it play the default sound when posted.
        startForeground(134, notify);
    }

    @Override

    public void onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }
}
