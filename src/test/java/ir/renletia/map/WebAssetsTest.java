/*
 * Robolectric tests of request interception. Listed static files are served from app assets with
 * long-lived cache headers, both to the page's WebViewClient and to the service worker client. The
 * asset host serves files under /assets/. Any other request returns null and goes to the network.
 * The activity also resets service worker settings at startup and builds its asset cache only on
 * demand.
 */
package ir.renletia.map;

import static ir.renletia.map.MainActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.*;
import app.web.WebAssetLoader;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import shadows.ShadowServiceWorkerController;

@RunWith(RobolectricTestRunner.class)
public class WebAssetsTest {
    static final String CSS = "https://mapsite.example/static/app.css", ASSETS = "https://appassets.androidplatform.net/assets/";

    @Before
    public void deviceWebView() {
        new MainActivityTest().deviceWebView();
    }

    /**
     * The record components generate getMethod() and getUrl(), which satisfy the interface. The
     * other methods are fixed.
     */
    private record Req(String getMethod, Uri getUrl) implements WebResourceRequest {
        public boolean isForMainFrame() { return false; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return false; }
        public Map<String, String> getRequestHeaders() { return Map.of(); }
    }

    static WebResourceResponse get(MainActivity a, String url) {
        return shadowOf(a.webView).getWebViewClient().shouldInterceptRequest(a.webView, new Req("GET", Uri.parse(url)));
    }

    static String body(WebResourceResponse r) throws Exception {
        return new String(r.getData().readAllBytes(), "UTF-8");
    }

    @Test
    public void listedFilesComeFromTheApp() throws Exception {
        // The settings are preset to non-default values to show that starting the activity resets
        // them.
        var settings = ShadowServiceWorkerController.CONTROLLER.settings;
        settings.cacheMode = WebSettings.LOAD_NO_CACHE;
        settings.contentAccess = settings.fileAccess = true;
        settings.blockNetworkLoads = true;
        MainActivity a = start(new Intent());
        // The asset loader's cache is not built until the first request needs it.
        assertFalse(((WebAssetLoader) a.assetLoader.getValue()).cache.isInitialized());
        assertEquals(WebSettings.LOAD_DEFAULT, settings.cacheMode);
        assertFalse(settings.contentAccess || settings.fileAccess || settings.blockNetworkLoads);

        // The ?v=2 query is ignored, and the page request is served the same file as the worker's
        // plain URL.
        WebResourceResponse page = get(a, CSS + "?v=2");
        WebResourceResponse worker = ShadowServiceWorkerController.CONTROLLER.client.shouldInterceptRequest(new Req("GET", Uri.parse(CSS)));
        String css = new String(a.getAssets().open("web/app.css").readAllBytes(), "UTF-8");
        for (WebResourceResponse r : new WebResourceResponse[]{page, worker}) {
            assertEquals("text/css", r.getMimeType());
            assertEquals("utf-8", r.getEncoding());
            // The headers must be exactly these two, no more.
            assertEquals(Map.of("Cache-Control", "public, max-age=31536000, immutable",
                    "Access-Control-Allow-Origin", "https://mapsite.example"), r.getResponseHeaders());
            assertEquals(css, body(r));
        }
    }

    @Test
    public void otherRequestsGoToTheNetworkOrTheAssetHost() throws Exception {
        MainActivity a = start(new Intent());
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // Only GET is intercepted, so a POST returns null.
        assertNull(client.shouldInterceptRequest(a.webView, new Req("POST", Uri.parse(CSS))));
        // Each of these passes through: another host, a trailing slash, an unlisted file, plain
        // http on the asset host, and a path outside /assets/.
        for (String url : new String[]{"https://other.example/static/app.css", CSS + "/", "https://mapsite.example/static/x.css",
                "http://appassets.androidplatform.net/assets/offline.html", "https://appassets.androidplatform.net/web/app.css"}) {
            assertNull(url, get(a, url));
        }
        WebResourceResponse offline = get(a, ASSETS + "offline.html?u=x");
        assertEquals("text/html", offline.getMimeType());
        assertTrue(body(offline).startsWith("<!DOCTYPE html>"));
        // A missing asset still gets a response object, but with null data.
        assertNull(get(a, ASSETS + "missing.png").getData());
    }
}
