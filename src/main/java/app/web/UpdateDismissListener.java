/*
 * Dialog click listener: unless constructed with dismissed true, a click stores updateVersion
 * under update_dismissed in the private "store" preferences; with dismissed true the click does
 * nothing.
 */
package app.web;

import android.content.Context;
import android.content.DialogInterface;

import ir.renletia.map.MainActivity;

import java.util.concurrent.ExecutorService;

public final class UpdateDismissListener implements DialogInterface.OnClickListener {
    public final boolean dismissed;
    public final MainActivity activity;
    public final int updateVersion;

    public UpdateDismissListener(boolean dismissed, MainActivity mainActivity, int updateVersion) {
        this.dismissed = dismissed;
        this.activity = mainActivity;
        this.updateVersion = updateVersion;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        if (!this.dismissed) {
            ExecutorService executor = StoreLauncher.executor;
            Context context = this.activity;
            // apply() saves in the background, and the value replaces any version recorded before.
            context.getSharedPreferences("store", 0).edit().putInt("update_dismissed", this.updateVersion).apply();
        }
    }
}
