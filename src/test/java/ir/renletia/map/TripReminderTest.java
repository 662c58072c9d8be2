/*
 * Robolectric tests of the page's "remind" message. The message asks for the notification
 * permission, then schedules an exact-time alarm whose PendingIntent targets TripReminderReceiver,
 * and firing that alarm posts a notification that reopens the trip. The page is started on a trip
 * URL before each test, so messages come from the app origin.
 */
package ir.renletia.map;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import app.web.JsMessageInterface;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripReminderTest {
    static final String URL = "https://mapsite.example/trip/7";
    MainActivity activity;
    ShadowAlarmManager alarms;

    @Before
    public void start() {
        new MainActivityTest().deviceWebView();
        activity = MainActivityTest.start(new Intent(Intent.ACTION_MAIN));
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, URL, null);
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    }

    /**
     * at is epoch milliseconds. The title is 200 characters long, to show that it gets truncated.
     */
    void remind(long at, String url) {
        ((JsMessageInterface) shadowOf(activity.webView).getJavascriptInterface("IgAppNative")).postMessage("{\"type\":\"remind\",\"at\":"
                + at + ",\"title\":\"" + "T".repeat(200) + "\",\"text\":\"Pack\",\"url\":\"" + url + "\"}");
        shadowOf(getMainLooper()).idle();
    }

    void answer(int result) {
        // The result is delivered directly, using the last request's code, as if the system dialog
        // had returned it.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{POST_NOTIFICATIONS}, new int[]{result});
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void remindAsksPermissionSetsAlarmAndNotifies() {
        long at = System.currentTimeMillis() + 3_600_000;
        remind(at, URL);
        assertEquals(POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // No alarm is scheduled until the permission is answered.
        assertNull(alarms.peekNextScheduledAlarm());

        // The grant is also recorded on the application, so permission checks succeed after the
        // result.
        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        answer(0);
        assertEquals(activity.getString(R.string.trip_reminder_set), ShadowToast.getTextOfLatestToast());
        var alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        var sent = shadowOf(alarm.operation);
        // The request code is the trigger minute, at / 60000. For example, at = 7_260_000 gives
        // 121.
        assertEquals((int) (at / 60000), sent.getRequestCode());
        assertEquals(PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT, sent.getFlags());
        assertEquals(TripReminderReceiver.class.getName(), sent.getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        var shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(TripReminderReceiver.CHANNEL, shown.getChannelId());
        assertEquals(R.mipmap.ic_launcher, shown.getSmallIcon().getResId());
        // The 200-character title is cut to its first 120 characters.
        assertEquals("T".repeat(120), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pack", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification reopens MainActivity with the trip URL as its data.
        assertEquals(URL, tap.getDataString());
    }

    @Test
    public void deniedOrOutOfRangeSetsNoAlarm() {
        remind(System.currentTimeMillis() + 60_000, URL);
        answer(-1);
        // A denied permission gives a toast and no alarm.
        assertEquals(activity.getString(R.string.notifications_denied), ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());

        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        long now = System.currentTimeMillis();
        remind(now - 120_000, URL);
        remind(now + 8 * 86_400_000L, URL);
        remind(now + 60_000, "https://other.example/trip");
        // These three are rejected: two minutes in the past, eight days ahead, and a URL on
        // another origin.
        assertNull(alarms.peekNextScheduledAlarm());
        remind(now - 30_000, URL);
        // Thirty seconds in the past is still accepted, and exactly one alarm exists.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
