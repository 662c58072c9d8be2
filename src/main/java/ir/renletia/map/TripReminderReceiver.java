/*
 * Turns a reminder broadcast into a notification. It makes sure the channel exists, builds a view
 * intent for the url extra aimed at MainActivity, and posts a notification with the title and text
 * extras. Tapping the notification opens that intent.
 */
package ir.renletia.map;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The alarm of a TripReminderTask: posts the reminder, whose tap opens its url in MainActivity.
 */
public final class TripReminderReceiver extends BroadcastReceiver {
    public static final String CHANNEL = "trip_reminders";

    @Override
    public final void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist only from API 26. Creating one again with the same id keeps a single
            // channel, so this repeats on every broadcast.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.trip_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String url = intent.getStringExtra("url");
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, MainActivity.class);
        // The url extra must be present. Its hashCode is both the request code and the
        // notification id, so a second reminder for the same url replaces the first, and
        // FLAG_UPDATE_CURRENT refreshes its intent.
        PendingIntent tap = PendingIntent.getActivity(context, url.hashCode(), open, (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(url.hashCode(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
