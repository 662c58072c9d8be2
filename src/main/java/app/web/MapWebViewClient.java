/*
 * WebViewClient for the main activity's WebView. Requests to the asset host are served from APK
 * assets through the PathRule list built in the constructor; all others go to the activity's
 * WebAssetLoader from assetLoader.getValue(). Main-frame navigations outside the app's URLs and
 * the asset host are opened externally. Page callbacks keep activity state in step: the bridge
 * origin, splash and offline-page flags, a once-per-instance session count with a daily update
 * check, and recovery by recreating the activity when the renderer dies.
 */
package app.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.lifecycle.WebViewPart;
import androidx.webkit.WebViewClientCompat;

import app.pathhandler.HandlerEntry;
import app.pathmatch.PathRule;
import app.webviewcompat.AssetReader;

import ir.renletia.map.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;

public final class MapWebViewClient extends WebViewClientCompat {
    public final WebViewPart assetRules;
    public final MainActivity activity;

    /**
     * Builds one PathRule from a single HandlerEntry. assetRules keeps the rules list as its part,
     * which shouldInterceptRequest walks.
     */
    public MapWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
        WebViewPart assetsHandler = new WebViewPart(mainActivity);
        HandlerEntry handlerEntry = new HandlerEntry(assetsHandler);
        ArrayList entries = new ArrayList();
        entries.add(handlerEntry);
        ArrayList rules = new ArrayList();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            HandlerEntry entry = (HandlerEntry) entries.get(i);
            WebViewPart handler = entry.handler;
            rules.add(new PathRule(handler));
        }
        this.assetRules = new WebViewPart(5, rules);
    }

    /**
     * Returns true, cancelling the load, only for main-frame URLs that are neither app URLs nor on
     * the asset host; those go to MapLinks.openUrl. Subframe loads always stay in the WebView.
     */
    public final boolean shouldOpenExternally(Uri uri, boolean isMainFrame) {
        if (!isMainFrame || MapLinks.isAppUrl(uri) || Objects.equals(uri.getHost(), "appassets.androidplatform.net")) {
            return false;
        }
        MapLinks.openUrl(this.activity, uri);
        return true;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        // Keeps the native bridge's origin matching the URL now shown, including history changes
        // that start no new page load.
        this.activity.nativeBridge.origin = MainActivity.getOrigin(url);
    }

    @Override
    public final void onPageCommitVisible(WebView webView, String url) {
        MainActivity mainActivity = this.activity;
        // onPageFinished repeats these two steps, so whichever callback comes first ends the
        // splash and injects the shim.
        mainActivity.splashDone = true;
        MainActivity.injectShimScript(mainActivity, webView, url);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        MainActivity mainActivity = this.activity;
        mainActivity.splashDone = true;
        MainActivity.injectShimScript(mainActivity, webView, url);
        // Skipped while the offline page is shown, so it is never counted as a session.
        if (!mainActivity.offlinePageShown) {
            Set appUrls = MapLinks.appUrls;
            Uri uri = Uri.parse(url);
            // sessionCounted limits this block to the first finished app page per activity
            // instance.
            if (MapLinks.isAppUrl(uri) && !mainActivity.sessionCounted) {
                mainActivity.sessionCounted = true;
                ExecutorService executor = StoreLauncher.executor;
                // Mode 0 is MODE_PRIVATE; sessions counts up from 0 when absent, and first_seen is
                // written only if not yet stored.
                SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("store", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit().putInt("sessions", sharedPreferences.getInt("sessions", 0) + 1);
                if (!sharedPreferences.contains("first_seen")) {
                    editor.putLong("first_seen", System.currentTimeMillis());
                }
                editor.apply();
                MainActivityCallback mainActivityCallback = new MainActivityCallback(0, mainActivity);
                SharedPreferences updatePreferences = mainActivity.getSharedPreferences("store", 0);
                long now = System.currentTimeMillis();
                // Check for updates at most once a day
                if (now - updatePreferences.getLong("update_checked", 0L) >= 86400000) {
                    Context applicationContext = mainActivity.getApplicationContext();
                    StoreLauncher.executor.execute(new UpdateChecker(applicationContext, now, mainActivityCallback));
                }
            }
        }
        // leftOfflinePage is set when leaving the offline page. Clearing history here stops Back from
        // returning to it.
        if (mainActivity.leftOfflinePage && !mainActivity.offlinePageShown) {
            mainActivity.leftOfflinePage = false;
            webView.clearHistory();
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        MainActivity mainActivity = this.activity;
        boolean wasOffline = mainActivity.offlinePageShown;
        // offlinePageShown is true exactly while the current page is the offline page.
        mainActivity.offlinePageShown = url.startsWith("https://appassets.androidplatform.net/assets/offline.html");
        if (wasOffline && !this.activity.offlinePageShown) {
            // Records the move off the offline page so that onPageFinished clears the history when
            // the new page finishes.
            this.activity.leftOfflinePage = true;
        }
        this.activity.nativeBridge.origin = MainActivity.getOrigin(url);
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.activity.offlinePageShown) {
            MainActivity mainActivity2 = this.activity;
            // The offline page gets the current dark or light theme applied as it starts.
            mainActivity2.applyTheme(mainActivity2.isDarkMode());
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // From API 23 WebViewClientCompat passes main-frame errors on to this overload. A null URL
        // is ignored.
        if (failingUrl == null) {
            return;
        }
        MainActivity.showOfflinePage(this.activity, failingUrl, "offline");
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
        // Only main-frame responses with status 500 or above on path /map switch to the offline
        // page, tagged "server"; other HTTP errors are left to the page.
        if (request.isForMainFrame() && response.getStatusCode() >= 500 && Objects.equals(request.getUrl().getPath(), "/map")) {
            String requestUrl = request.getUrl().toString();
            MainActivity.showOfflinePage(this.activity, requestUrl, "server");
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
        MainActivity mainActivity = this.activity;
        // The view is detached and the activity's reference cleared only if it is still the active
        // WebView; a stale one is just destroyed.
        if (mainActivity.webView == webView) {
            ViewGroup viewGroup = mainActivity.rootLayout;
            viewGroup.removeView(webView);
            mainActivity.webView = null;
        }
        webView.destroy();
        mainActivity.recreate();
        // Returning true tells the system the crash was handled, so the app process keeps running
        // while the activity is recreated.
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        WebViewPart handler;
        if (!Objects.equals(request.getUrl().getHost(), "appassets.androidplatform.net")) {
            // Requests off the asset host go to the activity's WebAssetLoader, and its result is
            // returned unchanged.
            return ((WebAssetLoader) this.activity.assetLoader.getValue()).shouldInterceptRequest(request);
        }
        Uri url = request.getUrl();
        // Rules are tried in list order and the first match answers; the constructor builds
        // exactly one rule.
        Iterator it = ((ArrayList) this.assetRules.part).iterator();
        while (it.hasNext()) {
            PathRule rule = (PathRule) it.next();
            String rulePath = rule.path;
            // Only https requests on the rule's authority and path prefix are served from assets
            if (url.getScheme().equals("http") || (!url.getScheme().equals("http") && !url.getScheme().equals("https"))) {
                handler = null;
            } else if (!url.getAuthority().equals(rule.authority) || !url.getPath().startsWith(rulePath)) {
                handler = null;
            } else {
                handler = rule.handler;
            }
            if (handler != null) {
                // replaceFirst reads rulePath as a regular expression; for a plain prefix it
                // strips it, e.g. rule path /a/ and request /a/b.css give b.css.
                String assetPath = url.getPath().replaceFirst(rulePath, "");
                try {
                    AssetReader assetReader = (AssetReader) handler.part;
                    String openPath = assetPath;
                    // A leading slash is removed because AssetManager.open takes paths relative to
                    // the assets root; a lone "/" is kept.
                    if (openPath.length() > 1 && openPath.charAt(0) == '/') {
                        openPath = openPath.substring(1);
                    }
                    // Mode 2 is AssetManager.ACCESS_STREAMING.
                    InputStream inputStream = assetReader.context.getAssets().open(openPath, 2);
                    // .svgz assets are gzip-compressed, so they are unpacked while read; the MIME
                    // type is guessed from the untrimmed asset path.
                    if (openPath.endsWith(".svgz")) {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                    return new WebResourceResponse(AssetReader.guessMimeType(assetPath), null, inputStream);
                } catch (IOException e) {
                    Log.e("WebViewAssetLoader", "Error opening asset path: " + assetPath, e);
                    // A response with no type and no data still counts as handled, so a missing
                    // asset never falls through to the network.
                    return new WebResourceResponse(null, null, null);
                }
            }
        }
        // null lets the WebView load the request normally.
        return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        Uri url = request.getUrl();
        return shouldOpenExternally(url, request.isForMainFrame());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        // The String overload carries no frame information, so every URL is treated as main-frame.
        return shouldOpenExternally(uri, true);
    }
}
