/*
 * Robolectric tests of the page-to-native bridge. On an app page, messages to IgAppNative share,
 * keep the screen on, switch the theme and open About. Malformed JSON, unknown types and pages of
 * other origins lead to nothing. The tests also check when the shim script is evaluated by hand
 * and when it is skipped.
 */
package ir.renletia.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebViewClient;
import app.web.JsMessageInterface;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * PAGE is an app map page; OTHER is an outside origin used to move the bridge off the app.
     */
    static final String PAGE = "https://mapsite.example/map?source=app", OTHER = "https://other.example/";
    MainActivity a;
    WebViewClient client;

    @Before
    public void startOnAnAppPage() {
        new MainActivityTest().deviceWebView();
        a = MainActivityTest.start(new Intent(Intent.ACTION_MAIN));
        // no update check on the network
        a.getSharedPreferences("store", 0).edit().putLong("update_checked", System.currentTimeMillis()).apply();
        client = shadowOf(a.webView).getWebViewClient();
        // Starting PAGE sets the origin that later messages are checked against.
        client.onPageStarted(a.webView, PAGE, null);
    }

    void post(String json) {
        ((JsMessageInterface) shadowOf(a.webView).getJavascriptInterface("IgAppNative")).postMessage(json.replace('\'', '"'));
        idleMainLooper();
    }

    Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    Intent shared(String json) {
        post("{'type':'share'," + json + "}");
        Intent chooser = next();
        assertEquals(a.getString(R.string.share_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real share intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    int root() {
        return ((ColorDrawable) a.rootLayout.getBackground()).getColor();
    }

    @Test
    public void pageMessagesRunOnAnAppPage() {
        // The shim must mention the version, both channel names, postMessage and each message
        // type.
        for (String name : "1.2.6 IgAppNative IgAppPort postMessage share keepScreenOn theme about remind".split(" ")) {
            assertTrue(name, a.shimScript.contains(name));
        }
        client.onPageCommitVisible(a.webView, PAGE);
        // When an app page becomes visible, the shim is run through evaluateJavascript.
        assertEquals(a.shimScript, shadowOf(a.webView).getLastEvaluatedJavascript());

        Intent share = shared("'title':'T','text':'hi','url':'https://mapsite.example/p'");
        // The text and the url are joined by a newline; the title becomes the subject.
        assertEquals("hi\nhttps://mapsite.example/p", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("T", share.getStringExtra(Intent.EXTRA_SUBJECT));
        post("{'type':'keepScreenOn','on':true}");
        // The window flag turns on and off with each keepScreenOn message.
        assertEquals(128, a.getWindow().getAttributes().flags & 128);
        post("{'type':'keepScreenOn','on':false}");
        assertEquals(0, a.getWindow().getAttributes().flags & 128);
        post("{'type':'theme','dark':true}");
        assertEquals(a.getColor(R.color.native_splash_background_dark), root());
        post("{'type':'theme','dark':false}");
        assertEquals(a.getColor(R.color.native_splash_background), root());
        post("{'type':'about'}");
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void shareFallsBackCapsAndSkipsBlanks() {
        // A null text and a blank url leave only the title, which then becomes the shared text.
        Intent share = shared("'title':'T','text':null,'url':' '"); // a JS null is blank
        assertEquals("T", share.getStringExtra(Intent.EXTRA_TEXT));
        // Without a title no subject is set.
        assertNull(shared("'text':'hi'").getStringExtra(Intent.EXTRA_SUBJECT));
        // Over-long fields are cut: text to 1000, url to 2000 and title to 300 characters, so 1001
        // x's become 1000.
        share = shared("'title':'" + "t".repeat(301) + "','text':'" + "x".repeat(1001) + "','url':'" + "u".repeat(2001) + "'");
        assertEquals("x".repeat(1000) + "\n" + "u".repeat(2000), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(300, share.getStringExtra(Intent.EXTRA_SUBJECT).length());
        // A blank title and an empty text with no url leave nothing to share, so no chooser
        // starts.
        post("{'type':'share','title':' ','text':''}");
        assertNull(next());
    }

    @Test
    public void otherOriginsAndBadMessagesDoNothing() {
        // Broken JSON and an unknown type must both be dropped without throwing.
        post("{'type':");
        post("{'type':'launch'}");
        // Updating history to OTHER moves the origin off the app, so the about message after it
        // starts nothing.
        client.doUpdateVisitedHistory(a.webView, OTHER, false);
        post("{'type':'about'}");
        assertNull(next());

        client.onPageFinished(a.webView, OTHER);
        a.nativeBridge.shimAtDocumentStart = true; // the shim is a document-start script
        // With shimAtDocumentStart set, finishing an app page evaluates nothing; finishing OTHER
        // just before did not evaluate anything either.
        client.onPageFinished(a.webView, PAGE);
        assertNull(shadowOf(a.webView).getLastEvaluatedJavascript());
        a.nativeBridge.shimAtDocumentStart = false;
        // Once the flag is cleared, the same event injects the shim.
        client.onPageFinished(a.webView, PAGE);
        assertEquals(a.shimScript, shadowOf(a.webView).getLastEvaluatedJavascript());
    }
}
