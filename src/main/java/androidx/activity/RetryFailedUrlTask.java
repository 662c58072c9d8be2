package androidx.activity;

import ir.renletia.map.MainActivity;

/**
 * Kind 2: the network is back. While the offline page shows, the url that failed is loaded again.
 */
public final class RetryFailedUrlTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public RetryFailedUrlTask(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        if (activity.offlinePageShown && activity.failedUrl != null && activity.webView != null) {
            activity.webView.loadUrl(activity.failedUrl);
        }
    }
}
