/*
 * Dispatches JSON messages from the web page to native actions on MainActivity: sharing text,
 * keeping the screen on, switching theme, opening the About screen and scheduling a reminder. Each
 * message is an object whose type field picks the action. Unknown types, null input and malformed
 * JSON are ignored. The handler is bound to the main looper so that messages arriving on other
 * threads can be moved there.
 */
package app.web;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import ir.renletia.map.AboutActivity;
import ir.renletia.map.MainActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.text.TextUtils;
import kotlin.collections.CollectionsKt;
import compat.CompatUtils;

public final class MessageBridge {
 
    public final MainActivity activity;

    public final Handler handler;
    public volatile String origin;
    public boolean shimAtDocumentStart;
 
    public MessageBridge(MainActivity activity) {
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
    }
 
    public final void handleMessage(String message) {
        JSONObject json;
        try {
            if (message == null) return;
            json = new JSONObject(message);
        } catch (JSONException e) {
            // ignore malformed
            return;
        }
        String type = json.optString("type");
        if (type == null) return;

        switch (type) {
            case "share": {
                // A JSON null or missing field becomes an empty string. Each field is then cut to
                // a length limit: 300 for the title, 1000 for the text and 2000 for the URL.
                String title = TextUtils.truncate(json.isNull("title") ? "" : json.optString("title"), 300);
                String text = TextUtils.truncate(json.isNull("text") ? "" : json.optString("text"), 1000);
                String url = TextUtils.truncate(json.isNull("url") ? "" : json.optString("url"), 2000);

                // Combine the non-blank parts for sharing
                String toShare = TextUtils.isBlank(text) ? title : text;
                // The body is the text, or the title when the text is blank, followed by the URL
                // on a new line, with blank parts dropped. Example: title "Park", blank text and
                // URL "u" give "Park\nu".
                Iterable candidates = CollectionsKt.listOf(new String[]{toShare, url});
                ArrayList<String> parts = new ArrayList<>();
                for (Object candidate : candidates) {
                    if (!TextUtils.isBlank((String) candidate)) {
                        parts.add((String) candidate);
                    }
                }
                String combined = android.text.TextUtils.join("\n", parts);

                // Nothing is shared when every part is blank.
                if (combined.length() == 0) return;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, combined);
                if (!TextUtils.isBlank(title)) share.putExtra(Intent.EXTRA_SUBJECT, title);
                try {
                    activity.startActivity(Intent.createChooser(share, activity.getString(2131296295)));
                } catch (ActivityNotFoundException ignored) {
                }
                return;
            }
            case "keepScreenOn": {
                // optBoolean yields false when on is missing, so such a message clears the
                // keep-screen-on flag.
                boolean on = json.optBoolean("on");
                if (on) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                return;
            }
            case "theme": {
                boolean dark = json.optBoolean("dark");
                // The theme message is ignored while offlinePageShown is set.
                if (!activity.offlinePageShown) {
                    activity.applyTheme(dark);
                }
                return;
            }
            case "about": {
                activity.startActivity(new Intent(activity, AboutActivity.class));
                return;
            }
            case "remind": {
                // A missing at becomes 0. Reminders use shorter limits than sharing: 120 for the
                // title and 300 for the text.
                long at = json.optLong("at");
                String title = TextUtils.truncate(json.isNull("title") ? "" : json.optString("title"), 120);
                String text = TextUtils.truncate(json.isNull("text") ? "" : json.optString("text"), 300);
                String url = TextUtils.truncate(json.isNull("url") ? "" : json.optString("url"), 2000);
                TripReminderTask task = new TripReminderTask(activity, at, title, text, url);
                // On API 33 and later without the notification permission (any result other than
                // 0, PERMISSION_GRANTED), the task is parked in pendingReminder and the permission
                // is requested. Only one reminder is held, so a second request before the answer
                // replaces the first.
                if (Build.VERSION.SDK_INT >= 33 && CompatUtils.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != 0) {
                    this.activity.pendingReminder = task;
                    this.activity.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    return;
                }
                task.invoke();
                return;
            }
            default:
        }
    }
}
