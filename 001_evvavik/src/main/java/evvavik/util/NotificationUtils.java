/*
 * Builds and posts the app's notifications through one process-wide instance tied to the
 * application context. On Android 8 and later, the constructor registers two channels: a
 * low-importance one for the ongoing service notification and a high-importance one for mat
 * messages. builder() uses the channel-aware constructor only on those versions. The foreground
 * notification always uses SERVICE_NOTIFICATION_ID, so a repeated call replaces it. Each message
 * takes the current SharedPrefsUtil.notifyId and then increments it, so messages stack instead of
 * replacing each other.
 */
package evvavik.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import evvavik.ou21010518.SharedPrefsUtil;

/**
 * The app's notifications: the ongoing one that keeps its services in the foreground, and the
 * mat's (KS-4310) push messages, each posted under the next SharedPrefsUtil.notifyId.
 */
public class NotificationUtils {
    public static final String SERVICE_CHANNEL_ID = "evvavik_service";
    public static final String MESSAGE_CHANNEL_ID = "evvavik_mat_message";
    public static final int SERVICE_NOTIFICATION_ID = 1000;

    private static NotificationUtils instance;
    private final Context context;
    private final NotificationManager manager;

    private NotificationUtils(Context context) {
        // Keeps the application context, so the static instance does not hold on to an activity,
        // and falls back to the given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(SERVICE_CHANNEL_ID, "Service",
                    NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel(MESSAGE_CHANNEL_ID, "KS-4310",
                    NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Only the first caller's context is used, because later contexts are ignored once the
     * instance exists.
     */
    public static synchronized NotificationUtils getInstance(Context context) {
        if (instance == null)
            instance = new NotificationUtils(context);
        return instance;
    }

    /** Puts the service in the foreground under the ongoing notification. */
    public void createChannel2StartService(Service service) {
        Notification notification = builder(SERVICE_CHANNEL_ID)
                .setContentTitle(appName())
                .setOngoing(true)
                .build();
        service.startForeground(SERVICE_NOTIFICATION_ID, notification);
    }

    /** Posts a push message from the mat; touching it opens pendingIntent. */
    public void sendMomiSureFCMNotification(String msg, PendingIntent pendingIntent) {
        Notification notification = builder(MESSAGE_CHANNEL_ID)
                .setContentTitle("KS-4310")
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // The post-increment posts under the current id and then moves it on: with notifyId 5,
        // this message gets 5 and the next one gets 6.
        manager.notify(SharedPrefsUtil.notifyId++, notification);
    }

    private Notification.Builder builder(String channelId) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        int icon = context.getApplicationInfo().icon;
        // An icon of 0 means the app declares none, and a notification needs a small icon, so a
        // system icon stands in.
        return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat);
    }

    private String appName() {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
