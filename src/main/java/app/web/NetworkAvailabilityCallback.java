/*
 * When any network becomes available, posts a RetryFailedUrlTask built with 2 and the activity to
 * the activity's main handler, moving the work off the connectivity callback thread onto that
 * handler's thread.
 */
package app.web;

import android.net.ConnectivityManager;
import android.net.Network;

import ir.renletia.map.MainActivity;

public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkAvailabilityCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        MainActivity mainActivity = this.activity;
        mainActivity.mainHandler.post(new androidx.activity.RetryFailedUrlTask(2, mainActivity));
    }
}
