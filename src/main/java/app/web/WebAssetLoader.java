package app.web;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.IOException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves `GET` requests to the app's own urls from the APK's `web/` asset directory, for paths listed in the
 * asset manifest. Anything else yields `null`, which lets the WebView load it the normal way.
 */
public final class WebAssetLoader {

    public final Context context;
    public final Lazy cache; // app path → asset entry

    public WebAssetLoader(Context context) {
        this.context = context;
        cache = LazyKt.lazy(new ManifestTask(1, this));
    }

    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        // HEAD, POST and other methods always go to the network.
        if (!Intrinsics.areEqual(request.getMethod(), "GET")) return null;
        if (!MapLinks.isAppUrl(request.getUrl())) return null;

        // Keys are exact url paths, so the query is ignored and "/a" and "/a/" are different keys.
        Map manifest = (Map) cache.getValue();
        String path = request.getUrl().getPath(); if (path != null) {
            AssetEntry entry = (AssetEntry) manifest.get(path);

            if (entry != null) {
                try {
                    String mime = entry.mimeType;
                    InputStream input = context.getAssets().open("web/".concat(entry.assetPath));
                    // Cache policy: HTML is always revalidated, every other asset is cached as immutable.
                    // Text and JSON are served as UTF-8.
                    String charset = mime.startsWith("text/") || mime.equals("application/json") ? "utf-8" : null;
                    // 31536000 seconds is 365 days.
                    String cacheControl = mime.equals("text/html") ? "no-cache" : "public, max-age=31536000, immutable";

                    Map<String, String> headers = new LinkedHashMap<>(MapsKt.mapCapacity(2));
                    headers.put("Cache-Control", cacheControl);
                    // Only the app's origin may read these responses across origins.
                    headers.put("Access-Control-Allow-Origin", "https://mapsite.example");
                    return new WebResourceResponse(mime, charset, 200, "OK", headers, input);

                } catch (IOException ignored) { }
            }
        }

        // Unlisted paths and assets that fail to open fall back to a normal load.
        return null;
    }
}
