/*
 * Handles a dialog button press for MainActivity, with kind choosing the effect. 0 closes the
 * activity, 1 opens this app's store listing through StoreLauncher, and any other value opens this
 * app's system settings page.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ir.renletia.map.MainActivity;

import java.util.concurrent.ExecutorService;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public DialogButtonListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.finish();
                return;
            case 1:
                ExecutorService executorService = StoreLauncher.executor;
                StoreLauncher.openStore(activity, activity.getPackageName());
                return;
            default:
                // Addresses the settings page with a package URI built from this app's package
                // name. If no activity can show it, the exception is swallowed and the press does
                // nothing.
                try {
                    activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.getPackageName(), null)));
                } catch (ActivityNotFoundException e) {
                }
                return;
        }
    }
}
