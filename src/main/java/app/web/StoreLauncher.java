/*
 * Opens an app's store page, preferring the store that installed this app. The installer package
 * is read (getInstallSourceInfo from API 30, the older call below that) and mapped to that store's
 * details intent; if none matches or it cannot start, a generic market details intent follows, and
 * failing that the details page is opened as a web link through MapLinks.openUrl. executor is a
 * shared single background thread that also runs the update check queued by MapWebViewClient.
 */
package app.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class StoreLauncher {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void openStore(Context context, String packageName) {
        Intent intent;
        try {
            String installerPackageName = Build.VERSION.SDK_INT >= 30 ? context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInstallingPackageName() : context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // Prefer the store the app was installed from
            if (Objects.equals(installerPackageName, "com.farsitel.bazaar")) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("bazaar://details?id=".concat(packageName))).setPackage("com.farsitel.bazaar");
            } else {
                intent = Objects.equals(installerPackageName, "ir.mservices.market") ? new Intent("android.intent.action.VIEW", Uri.parse("myket://details?id=".concat(packageName))).setPackage("ir.mservices.market") : null;
            }
        } catch (Exception e) {
            intent = null;
        }
        if (intent != null) {
            try {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException | SecurityException e) {
                // Fall through to the generic market link
            }
        }
        Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=".concat(packageName)));
        try {
            if (!(context instanceof Activity)) {
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // With no handler for the market intent, the same details are opened as a web page.
            Set appUrls = MapLinks.appUrls;
            Uri uri = Uri.parse("https://cafebazaar.ir/app/".concat(packageName));
            MapLinks.openUrl(context, uri);
        }
    }
}
