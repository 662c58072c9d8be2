/*
 * One callback class serves several Android and Kotlin callback interfaces. kind chooses the
 * behaviour for activity results, and owner holds the MainActivity or, for format, a collection.
 * Activity results cover three cases: the notification permission request, the location permission
 * request and the file chooser. Each of these reads or clears state kept on MainActivity, and the
 * splash condition and the update fold also work through that activity.
 */
package app.web;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import ir.renletia.map.MainActivity;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import callbacks.ValueUpdater;
import functions.ValueFormatter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.AbstractCollection;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.splashscreen.SplashScreen;
import kotlin.Unit;

public final class MainActivityCallback implements ValueUpdater, ValueFormatter, SplashScreen.KeepOnScreenCondition, ActivityResultCallback {
    public final int kind;
    public final Object owner;

    public MainActivityCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Casts the folded value to a Requirement and the element to an int index, then posts an
     * UpdateDialogTask on the activity's main handler. It always returns Unit.
     */
    public Object accept(Object foldedValue, Object element) {
        Requirement update = (Requirement) foldedValue;
        int which = (Integer) element;
        Intrinsics.checkNotNullParameter(update, "update");
        MainActivity activity = (MainActivity) this.owner;
        activity.mainHandler.post(new androidx.activity.UpdateDialogTask(activity, update, which));
        return Unit.INSTANCE;
    }

    @Override
    public Object format(Object selected) {
        // Comparing by identity with the owning collection prints a placeholder in place of the
        // collection, so a collection that contains itself does not recurse when turned into text.
        if (selected == (AbstractCollection) this.owner) {
            return "(this Collection)";
        }
        return String.valueOf(selected);
    }

    @Override
    public boolean shouldKeepOnScreen() {
        // Example: with startUptime 1000, a check at uptime 3000 keeps the splash (2000 < 2500),
        // and a check at 3600 releases it.
        MainActivity activity = (MainActivity) this.owner;
        // Keeps the splash up for at most 2500 ms after startUptime, and drops it at once if
        // splashDone is set.
        return !activity.splashDone && SystemClock.uptimeMillis() - activity.startUptime < 2500L;
    }

    @Override
    public void onActivityResult(Object outcome) {
        boolean granted;
        switch (this.kind) {
            case 1: {
                boolean permitted = ((Boolean) outcome).booleanValue();
                MainActivity activity = (MainActivity) this.owner;
                // The pending reminder is taken and cleared before acting, so each stored reminder
                // runs at most once. On denial it is dropped and a toast is shown.
                TripReminderTask task = activity.pendingReminder;
                activity.pendingReminder = null;
                if (permitted) {
                    if (task != null) {
                        task.invoke();
                    }
                } else {
                    Toast.makeText(activity, 2131296293, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 2: {
                Map map = (Map) outcome;
                Intrinsics.checkNotNullParameter(map, "result");
                // Location counts as granted if any requested permission came back true. An empty
                // map counts as denied.
                Collection rawResults = map.values();
                if (rawResults != null && rawResults.isEmpty()) {
                    granted = false;
                } else {
                    Iterator it = rawResults.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            granted = false;
                            break;
                        }
                        Object element = it.next();
                        boolean isGranted = ((Boolean) element).booleanValue();
                        if (isGranted) {
                            granted = true;
                            break;
                        }
                    }
                }
                MainActivity activity = (MainActivity) this.owner;
                activity.resolveGeolocationPermission(granted);
                // A denial within 400 ms of locationAskedTime shows a dialog whose positive button
                // opens this app's settings page.
                if (!granted && SystemClock.uptimeMillis() - activity.locationAskedTime < 400) {
                    // Example: asked at uptime 10000 and denied at 10150, the 150 ms gap is under
                    // 400, so the denial time is stored and the dialog is shown. The negative
                    // button has no listener and only closes the dialog.
                    activity.locationDeniedTime = SystemClock.uptimeMillis();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, activity.isDarkMode() ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Material_Light_Dialog_Alert).setTitle(2131296285).setMessage(2131296282).setPositiveButton(2131296284, new DialogButtonListener(activity, 2)).setNegativeButton(2131296283, null);
                    Intrinsics.checkNotNullExpressionValue(builder, "setNegativeButton(...)");
                    activity.presentDialog(builder);
                    return;
                }
                return;
            }
            default: {
                ActivityResult result = (ActivityResult) outcome;
                Intrinsics.checkNotNullParameter(result, "result");
                MainActivity activity = (MainActivity) this.owner;
                // Passes the chosen URIs, parsed from the result code and data, to the waiting
                // WebView callback, then clears it so each chooser gets one answer. With no
                // callback pending, nothing is sent.
                ValueCallback valueCallback = activity.filePathCallback;
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData()));
                }
                activity.filePathCallback = null;
                return;
            }
        }
    }
}
