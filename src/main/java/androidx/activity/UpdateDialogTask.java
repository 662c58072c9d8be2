/*
 * Builds the update prompt on the main thread and hands the builder to the activity's
 * presentDialog, which shows it. The message depends on whether the update is required. "Update
 * now" goes to a DialogButtonListener of kind 1. "Later" goes to an UpdateDismissListener, which
 * gets the required flag and the latest version so it can decide what to keep.
 */
package androidx.activity;

import android.app.AlertDialog;

import app.web.DialogButtonListener;
import app.web.Requirement;
import app.web.UpdateDismissListener;

import ir.renletia.map.MainActivity;
import ir.renletia.map.R;

/**
 * Shows the update dialog on the main thread. A required update cannot be cancelled, and its
 * "later" stores nothing.
 */
public final class UpdateDialogTask implements Runnable {
    public final MainActivity activity;
    public final Requirement update;
    public final int latest;

    public UpdateDialogTask(MainActivity activity, Requirement update, int latest) {
        this.activity = activity;
        this.update = update;
        this.latest = latest;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        boolean required = this.update == Requirement.Required;
        // The dark or light Material alert theme is picked from the activity's isDarkMode, so the
        // dialog follows the app's current mode.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, activity.isDarkMode() ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.update_title)
                .setMessage(required ? R.string.update_required_message : R.string.update_optional_message)
                .setCancelable(!required)
                .setPositiveButton(R.string.update_now, new DialogButtonListener(activity, 1))
                .setNegativeButton(R.string.update_later, new UpdateDismissListener(required, activity, this.latest));
        activity.presentDialog(builder);
    }
}
