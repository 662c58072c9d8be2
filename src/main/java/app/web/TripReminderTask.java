/*
 * Validates a reminder request and turns it into an alarm: the URL must pass MapLinks.isAppUrl and
 * the time must fall within the accepted window, then title, text and URL go as extras to
 * TripReminderReceiver through a broadcast PendingIntent handed to AlarmManager, and a short toast
 * confirms it. A failed check or a missing alarm service ends without any message.
 */
package app.web;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import app.text.TextUtils;

import ir.renletia.map.MainActivity;
import ir.renletia.map.R;
import ir.renletia.map.TripReminderReceiver;

import java.util.Set;

/**
 * Schedules a reminder broadcast for an app URL. It returns Unit whether or not an alarm was
 * set.
 */
public final class TripReminderTask implements Function0 {
    public final MainActivity activity;
    public final long triggerTime;
    public final String title;
    public final String text;
    public final String url;

    public TripReminderTask(MainActivity mainActivity, long triggerTime, String title, String text, String url) {
        this.activity = mainActivity;
        this.triggerTime = triggerTime;
        this.title = title;
        this.text = text;
        this.url = url;
    }

    @Override
    public final Object invoke() {
        MainActivity mainActivity = this.activity;
        String title = this.title;
        String text = this.text;
        String url = this.url;
        long now = System.currentTimeMillis();
        Set appUrls = MapLinks.appUrls;
        Uri uri = Uri.parse(url);
        if (MapLinks.isAppUrl(uri)) {
            long triggerTime = this.triggerTime;
            // Accept times from one minute ago up to one week ahead
            if (60000 + triggerTime >= now && triggerTime <= now + 604800000) {
                Intent intent = new Intent(mainActivity, TripReminderReceiver.class);
                // The title is cut to 120 and the text to 300 by TextUtils.truncate; the URL is
                // stored whole.
                intent.putExtra("title", TextUtils.truncate(title, 120));
                intent.putExtra("text", TextUtils.truncate(text, 300));
                intent.putExtra("url", url);
                // The request code is the trigger minute, so two reminders in the same minute
                // share one PendingIntent and FLAG_UPDATE_CURRENT lets the later extras replace
                // the earlier; e.g. triggerTime 180,000 gives code 3.
                int requestCode = (int) ((triggerTime / 60000) % Integer.MAX_VALUE);
                // FLAG_IMMUTABLE on API 23+, combined with FLAG_UPDATE_CURRENT
                PendingIntent broadcast = PendingIntent.getBroadcast(mainActivity, requestCode, intent, (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT);
                Object systemService = mainActivity.getSystemService("alarm");
                AlarmManager alarmManager = systemService instanceof AlarmManager ? (AlarmManager) systemService : null;
                if (alarmManager != null) {
                    // Both branches use type 0, RTC_WAKEUP, so triggerTime is wall-clock
                    // milliseconds.
                    if (Build.VERSION.SDK_INT >= 23) {
                        AlarmCompat.setExactAlarm(alarmManager, triggerTime, broadcast);
                    } else {
                        alarmManager.set(0, triggerTime, broadcast);
                    }
                    Toast.makeText(mainActivity, R.string.trip_reminder_set, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return Unit.INSTANCE;
    }
}
