/*
 * Dialog click listener that opens the store page for its package name through
 * StoreLauncher.openStore on the thread delivering the click; which is not checked, so every
 * button it is attached to does the same.
 */
package app.web;

import android.content.DialogInterface;

import ir.renletia.map.MainActivity;

import java.util.concurrent.ExecutorService;

public final class StoreOpenListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String packageName;

    public StoreOpenListener(MainActivity mainActivity, String packageName) {
        this.activity = mainActivity;
        this.packageName = packageName;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = this.activity;
        String packageName = this.packageName;
        ExecutorService executor = StoreLauncher.executor;
        StoreLauncher.openStore(mainActivity, packageName);
    }
}
