/*
 * Robolectric tests of link routing. Incoming view intents with http, geo and app-scheme urls are
 * rewritten into map urls and loaded. Urls the WebView is asked to load either stay in it, leave
 * as browsable view intents, or are consumed with nothing started. next and open read the started
 * intent and drive both forms of shouldOverrideUrlLoading.
 */
package ir.renletia.map;

import static ir.renletia.map.MainActivityTest.loaded;
import static ir.renletia.map.MainActivityTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    static final String M = "https://mapsite.example/", MAP = M + "map?source=app", INTENT = "intent://e.example/p#Intent;scheme=https;", O = "https://o.example/";
    /**
     * OUT is the suffix every outgoing link gets; VIEW adds the launch flag and the end marker.
     */
    static final String OUT = "#Intent;category=android.intent.category.BROWSABLE;", VIEW = OUT + "launchFlags=0x10000000;end";

    @Before
    public void deviceWebView() {
        new MainActivityTest().deviceWebView();
    }

    private record Req(Uri getUrl, boolean isForMainFrame) implements WebResourceRequest {
        public boolean isRedirect() { return false; } public boolean hasGesture() { return true; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return Map.of(); }
    }

    static String next(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.toUri(0);
    }

    static boolean open(MainActivity a, Object url) {
        var v = a.webView;
        var c = shadowOf(v).getWebViewClient();
        return url instanceof Req r ? c.shouldOverrideUrlLoading(v, r) : c.shouldOverrideUrlLoading(v, (String) url);
    }

    @Test
    public void incomingLinksOpenTheMap() {
        var c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://WWW.MapSite.Example/map?x"))).setup();
        // The host keeps its case, the scheme becomes https, and source=app is appended.
        assertEquals("https://WWW.MapSite.Example/map?x&source=app", loaded(c.get()));
        String x = "x".repeat(100), to = MAP + "&to=-35.700000%2C51.400000", s = M + "map?source=";
        // Each pair is an input and its expected load. Coordinates in the query win over the geo
        // point, and the trimmed label, cut to 100 characters, becomes n. The points 0,0,
        // out-of-range or malformed coordinates, a non-coordinate query and mailto all give the
        // plain map. The app scheme maps to /map and keeps its query and fragment.
        String[] in = {s, s, "http://mapsite.example/a", M + "a",
                "geo:1,2?q=-35.7,51.4(\u00a0 " + x + "yz )", to + "&n=" + x, "geo:-35.7,51.4;u=9?q=Cafe", to,
                "geo:0,0?q=Cafe", MAP, "geo:-35.7,51.4?q=No.+12,+3rd+floor", to, "geo:91,1", MAP, "geo:1,-181", MAP, "geo:1.2.3,4", MAP,
                "ir.renletia.map://o/x?a=%20#f", M + "map?a=%20&source=app#f", "mailto:a@b", MAP};
        for (int i = 0; i < in.length; i += 2) {
            c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(in[i])));
            assertEquals(in[i], in[i + 1], loaded(c.get()));
        }
    }

    @Test
    public void linksOutLeaveTheWebView() {
        MainActivity a = start(new Intent());
        // False means the WebView loads the url itself: subframe navigations, the map site and the
        // asset host stay inside.
        assertFalse(open(a, new Req(Uri.parse(O), false)));
        assertFalse(open(a, M + "a"));
        assertFalse(open(a, "https://appassets.androidplatform.net/a"));
        // A main-frame link to another site is taken over and sent out as a browsable view intent.
        assertTrue(open(a, new Req(Uri.parse(O), true)));
        assertEquals(O + VIEW, next(a));
        shadowOf(a.webView).getDownloadListener().onDownloadStart(M + "f", "", "", "", 1);
        assertEquals(M + "f" + VIEW, next(a));
        // From an intent: url only the type and the package survive; the component, the extras and
        // its own launch flags are dropped.
        assertTrue(open(a, INTENT + "type=a/b;package=x;component=x/.A;S.k=v;launchFlags=0x1;end"));
        assertEquals("https://e.example/p" + OUT + "type=a/b;launchFlags=0x10000000;package=x;end", next(a));
        open(a, "intent:5#Intent;scheme=tel;action=android.intent.action.DIAL;end");
        assertEquals("tel:5#Intent;action=android.intent.action.DIAL;" + VIEW.substring(8), next(a));
        // Each of these is consumed with nothing started: a SEND action, a file scheme, and
        // content, blob, file, data, javascript and about urls.
        for (String s : new String[]{INTENT + "action=android.intent.action.SEND;end", "intent://e/a#Intent;scheme=file;end",
                "content://x/y", "blob:" + O, "file:///a", "data:,a", "javascript:alert(1)", "about:blank"}) {
            assertTrue(s, open(a, s));
            assertNull(s, next(a));
        }

        // From here activity resolution is checked, so the package "none" fails to resolve and the
        // browser fallback url is used instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(O)).addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
        String none = INTENT + "package=none;S.browser_fallback_url=https%3A%2F%2F";
        // A fallback on the map site opens MainActivity in the app, while a fallback elsewhere
        // leaves as a view intent.
        open(a, none + "mapsite.example%2Fmap;end");
        assertEquals(M + "map#Intent;component=ir.renletia.map/.MainActivity;end", next(a));
        open(a, none + "o.example%2F;end");
        assertEquals(O + VIEW, next(a));
        // With no fallback and no app to handle it, a toast reports the failure.
        open(a, INTENT + "package=none;end");
        assertEquals(a.getString(R.string.open_in_map_app_failed), ShadowToast.getTextOfLatestToast());
    }
}
