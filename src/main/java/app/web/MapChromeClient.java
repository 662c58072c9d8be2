/*
 * WebChromeClient that routes geolocation and file-chooser requests through the main activity.
 * Location is refused to non-app origins, answered at once when a location permission is already
 * held or was refused within the last minute, and otherwise parked in pendingGeolocation while the
 * permission launcher runs. A file request stores the WebView callback in the activity, where the
 * chooser launcher's result must answer it.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.SystemClock;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import android.util.Pair;
import androidx.activity.result.ActivityResultLauncher;
import compat.CompatUtils;

import ir.renletia.map.MainActivity;

public final class MapChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MapChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final void onGeolocationPermissionsHidePrompt() {
        this.activity.pendingGeolocation = null;
    }

    @Override // android.webkit.WebChromeClient
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (!MapLinks.isAppOrigin(origin)) {
            // A retain value of false means WebView does not remember the answer, so the origin
            // asks again next time.
            callback.invoke(origin, false, false);
            return;
        }
        MainActivity mainActivity = this.activity;
        // 0 is PackageManager.PERMISSION_GRANTED; either the fine or the coarse permission is
        // enough.
        if (CompatUtils.checkSelfPermission(mainActivity, "android.permission.ACCESS_FINE_LOCATION") == 0 || CompatUtils.checkSelfPermission(mainActivity, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            callback.invoke(origin, true, false);
            return;
        }
        // Within 60000 ms of locationDeniedTime the request is refused without asking.
        if (SystemClock.uptimeMillis() - mainActivity.locationDeniedTime < 60000) {
            callback.invoke(origin, false, false);
            return;
        }
        // Runs before pendingGeolocation is replaced; locationAskedTime uses uptime, the same
        // clock the locationDeniedTime check above uses.
        mainActivity.resolveGeolocationPermission(false);
        mainActivity.pendingGeolocation = new Pair(origin, callback);
        mainActivity.locationAskedTime = SystemClock.uptimeMillis();
        mainActivity.locationPermissionLauncher.launch(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        ValueCallback previousCallback = mainActivity.filePathCallback;
        if (previousCallback != null) {
            // WebView expects each chooser callback to be answered; a previous one still waiting
            // is cancelled with null before it is replaced.
            previousCallback.onReceiveValue(null);
        }
        mainActivity.filePathCallback = filePathCallback;
        try {
            ActivityResultLauncher launcher = mainActivity.fileChooserLauncher;
            Intent chooserIntent = fileChooserParams.createIntent();
            launcher.launch(chooserIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            // No activity handles the chooser intent, so the stored callback is dropped and false
            // tells WebView the request was not handled.
            mainActivity.filePathCallback = null;
            return false;
        }
    }
}
