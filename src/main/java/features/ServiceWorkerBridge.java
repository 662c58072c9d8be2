/*
 * Routes each service worker request to the WebAssetLoader held in the activity's assetLoader. Its
 * response, or null when it has none, is what the WebView gets, and null lets the WebView load the
 * request itself.
 */
package features;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import androidx.webkit.ServiceWorkerClientCompat;

import app.web.WebAssetLoader;

import ir.renletia.map.MainActivity;

/**
 * Service worker requests are served from the same bundled assets as the page's.
 */
public final class ServiceWorkerBridge extends ServiceWorkerClientCompat {
    public final MainActivity activity;

    public ServiceWorkerBridge(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        return ((WebAssetLoader) activity.assetLoader.getValue()).shouldInterceptRequest(request);
    }
}
