package fentario.mchatcore.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import fentario.mchatcore.R;

/**
 * Keeps the connection service in the foreground. startForeground puts a service in the foreground
 * under a shared notification id; this service, started right after, takes the same id and stops,
 * which on older systems takes the notification away while the connection service stays in the
 * foreground.
 */
public class BootstartService extends Service {
    private static final int NOTIFICATION_ID = 2;
    private static final String CHANNEL_ID = "fentario.mchatcore.service";

    public static void startForeground(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    TSLProxy.trans("Connection"), NotificationManager.IMPORTANCE_MIN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.icon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        service.startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(this);
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
