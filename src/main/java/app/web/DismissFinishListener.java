/*
 * Closes MainActivity whenever the dialog it is attached to is dismissed, whether by a button, the
 * back key or any other way.
 */
package app.web;

import android.content.DialogInterface;

import ir.renletia.map.MainActivity;

public final class DismissFinishListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public DismissFinishListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
