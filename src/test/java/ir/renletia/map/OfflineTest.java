/*
 * Robolectric tests of the offline fallback. A failing main-frame load of the map page is replaced
 * by a bundled asset page whose query carries the original URL and a reason. While that page
 * shows, its colours stay light. A network-available callback reloads the original URL, and
 * history is cleared only once that reload finishes. Each test gets a fresh activity and its
 * WebViewClient in the fields a and client.
 */
package ir.renletia.map;

import static ir.renletia.map.MainActivityTest.loaded;
import static ir.renletia.map.MainActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.*;
import app.web.JsMessageInterface;
import app.web.NetworkAvailabilityCallback;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    static final String DARK = "{\"type\":\"theme\",\"dark\":true}";
    static final String MAP = "https://mapsite.example/map?source=app";
    MainActivity a;
    WebViewClient client;

    @Before
    public void startApp() {
        new MainActivityTest().deviceWebView();
        a = start(new Intent(Intent.ACTION_MAIN));
        // no update check on the network
        a.getSharedPreferences("store", 0).edit().putLong("update_checked", System.currentTimeMillis()).apply();
        client = shadowOf(a.webView).getWebViewClient();
    }

    static WebResourceRequest req(String url, boolean main) {
        // Only the URL and the main-frame flag vary. Every request is a GET with no redirect, no
        // gesture and empty headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return main; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    void httpError(String url, boolean main, int status) {
        // A response with the given status and no body or headers. The looper is idled so that any
        // reaction the error posts has run before the caller asserts.
        client.onReceivedHttpError(a.webView, req(url, main), new WebResourceResponse("text/html", null, status, "x", null, null));
        idleMainLooper();
    }

    int bg() {
        return shadowOf(a.webView).getBackgroundColor();
    }

    @Test
    public void serverErrorShowsOfflinePageUntilTheNetworkIsBack() throws Exception {
        // The map page is started and switched to dark first, so the error arrives while the map
        // is the current page and the dark colour is visible.
        client.onPageStarted(a.webView, MAP, null);
        ((JsMessageInterface) shadowOf(a.webView).getJavascriptInterface("IgAppNative")).postMessage(DARK);
        httpError(MAP, true, 503);
        String offline = loaded(a);
        assertEquals(a.getColor(R.color.native_splash_background_dark), bg());
        // A 503 on the map's main frame gives reason=server, with the original URL encoded into
        // `u`.
        assertEquals("https://appassets.androidplatform.net/assets/offline.html?u=" + Uri.encode(MAP) + "&reason=server", offline);
        // The offline page is itself served through shouldInterceptRequest, and it reads reason
        // and u from its own query string.
        String html = new String(client.shouldInterceptRequest(a.webView, req(offline, true)).getData().readAllBytes());
        assertTrue(html.contains("get(\"reason\")") && html.contains("get(\"u\")"));

        // The window flag 128 is set beforehand so the test can show that starting the offline
        // page clears it.
        a.getWindow().addFlags(128);
        client.onPageStarted(a.webView, offline, null);
        assertEquals(0, a.getWindow().getAttributes().flags & 128);
        assertTrue(a.offlinePageShown);
        int light = a.getColor(R.color.native_splash_background);
        assertEquals(light, bg());
        a.nativeBridge.handleMessage(DARK); // the IgAppPort listener's way in
        // A dark theme message arriving through the native bridge does not darken the offline
        // page.
        assertEquals(light, bg());

        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) {
            // Only the callback owned by this activity is fired, because activities from other
            // tests may still have callbacks registered. A null network is enough here.
            if (c instanceof NetworkAvailabilityCallback && ((NetworkAvailabilityCallback) c).activity == a) c.onAvailable(null);
        }
        idleMainLooper();
        assertEquals(MAP, loaded(a));
        client.onPageStarted(a.webView, MAP, null);
        // History is cleared when the reloaded map finishes, not when it starts, so the offline
        // page does not stay behind it in back history.
        assertFalse(shadowOf(a.webView).wasClearHistoryCalled());
        client.onPageFinished(a.webView, MAP);
        assertTrue(shadowOf(a.webView).wasClearHistoryCalled());
    }

    @Test
    public void otherErrorsKeepThePageNetworkErrorsDoNot() {
        // None of these replace the page: a 404, a 500 on a subresource, and 500s on another path
        // or another host.
        httpError(MAP, true, 404);
        httpError(MAP, false, 500);
        httpError("https://mapsite.example/search", true, 500);
        httpError("https://other.example/map", true, 500);
        WebResourceError e = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        };
        // A network error on a subresource is ignored as well, and failedUrl stays null.
        client.onReceivedError(a.webView, req(MAP, false), e);
        idleMainLooper();
        assertEquals(MAP, loaded(a));
        assertNull(a.failedUrl);
        client.onReceivedError(a.webView, req(MAP, true), e); // API 23+ network error
        idleMainLooper();
        // A host-lookup failure on the main frame gives reason=offline.
        assertTrue(loaded(a).endsWith("&reason=offline"));
    }
}
