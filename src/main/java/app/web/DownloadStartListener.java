/*
 * Hands each WebView download to MapLinks.openUrl instead of saving it; only the URL is used,
 * while user agent, content disposition, MIME type and length are ignored.
 */
package app.web;

import android.net.Uri;
import android.webkit.DownloadListener;

import ir.renletia.map.MainActivity;

import java.util.Set;

public final class DownloadStartListener implements DownloadListener {
    public final MainActivity activity;

    public DownloadStartListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Set appUrls = MapLinks.appUrls;
        Uri uri = Uri.parse(url);
        MapLinks.openUrl(this.activity, uri);
    }
}
