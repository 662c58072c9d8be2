/*
 * Schedules an alarm at wall-clock time (type 0 is RTC_WAKEUP) through setAndAllowWhileIdle, which
 * may fire while the device is idle.
 */
package app.web;

import android.app.AlarmManager;
import android.app.PendingIntent;

public abstract class AlarmCompat {
    public static void setExactAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent) {
        alarmManager.setAndAllowWhileIdle(0, triggerAtMillis, pendingIntent);
    }
}
