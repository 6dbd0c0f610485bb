/*
 * Builds the ongoing notification shown while screen sharing runs as a foreground service. On
 * Android O and later it first registers a low-importance channel, which notifications there
 * require. It then sets the icons, title, text and a tap intent that brings the class of the given
 * context back to the front.
 */
package com.drabefen.fastmeetingcloud.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.drabefen.fastmeetingcloud.R;

/**
 * 前台服务（屏幕共享）的通知
 */
public class ServiceNotificationUtils {
    private static final String CHANNEL_ID = "screen_share";

    /**
     * 点击通知回到 context 所在的 Activity
     */
    public static Notification buildNotify(Context context, int smallIcon, int largeIcon,
                                           String tickerText, String content) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists is allowed, so repeated calls keep a single
            // screen_share channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_screen_share),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Ongoing means the user cannot swipe the notification away while sharing runs.
        builder.setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setTicker(tickerText)
                .setContentTitle(tickerText)
                .setContentText(content)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());

        Intent intent = new Intent(context, context.getClass());
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M onward the pending intent is marked immutable; FLAG_UPDATE_CURRENT reuses the
            // intent for request code 0 and refreshes its extras.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
        return builder.build();
    }
}
