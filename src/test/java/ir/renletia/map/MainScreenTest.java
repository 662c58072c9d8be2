/*
 * Robolectric tests of the main screen: how long the splash is held, theme colours sent from the
 * page over the "IgAppNative" JavaScript interface, window insets padding the root, back handling,
 * and WebView lifecycle across recreate, pause and destroy. The main looper is advanced by hand
 * through idle, so posted work and timeouts run only when a test allows them. The tests reuse
 * MainActivityTest's start, loaded and shows, and WebViewCheckTest sets the WebView package.
 */
package ir.renletia.map;

import static android.content.DialogInterface.*;
import static android.os.Looper.getMainLooper;
import static androidx.core.view.WindowInsetsCompat.Type.*;
import static java.util.Collections.nCopies;
import static ir.renletia.map.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import androidx.core.graphics.Insets;
import androidx.core.view.*;
import app.web.JsMessageInterface;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void deviceWebView() {
        WebViewCheckTest.webView("120.0.6099.230");
    }

    static boolean splashHeld(MainActivity a) {
        // dispatchOnPreDraw returns true when a pre-draw listener cancels the frame, so true means
        // the splash is still held.
        return a.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw();
    }

    static void idle(long millis) {
        // Only the main looper's clock moves, and only tasks due within the given milliseconds
        // run; background threads are not waited for.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The dark argument is spliced into the JSON unquoted, so "true" and "false" arrive as
     * booleans. idle(0) runs the colour changes the message posts. The result is ordered as status
     * bar, navigation bar, root background, WebView background.
     */
    static List<Integer> themed(MainActivity a, String dark) {
        ((JsMessageInterface) shadowOf(a.webView).getJavascriptInterface("IgAppNative"))
                .postMessage("{\"type\":\"theme\",\"dark\":" + dark + "}");
        idle(0);
        return Arrays.asList(a.getWindow().getStatusBarColor(), a.getWindow().getNavigationBarColor(),
                ((ColorDrawable) a.rootLayout.getBackground()).getColor(), shadowOf(a.webView).getBackgroundColor());
    }

    static AlertDialog back(MainActivity a) {
        a.getOnBackPressedDispatcher().onBackPressed();
        return a.currentDialog;
    }

    @Test
    public void splashWaitsForTheFirstCommitAtMost2500Ms() {
        MainActivity a = start(null);
        assertTrue(splashHeld(a));
        // The first page commit made visible releases the splash straight away.
        shadowOf(a.webView).getWebViewClient().onPageCommitVisible(a.webView, loaded(a));
        assertFalse(splashHeld(a));
        a = start(null);
        // Without a commit the hold times out: it is still held at 2400 ms and released by 2500
        // ms.
        idle(2400);
        assertTrue(splashHeld(a));
        idle(100);
        assertFalse(splashHeld(a));
    }

    @Test
    @Config(shadows = WebViewCheckTest.BrokenWebView.class)
    public void splashDropsAtOnceWithoutAWebView() {
        assertFalse(splashHeld(start(null)));
    }

    @Test
    @Config(qualifiers = "night")
    public void themeFollowsNightAndThePageAndInsetsPadTheRoot() {
        MainActivity a = start(null);
        shadowOf(a.webView).getWebViewClient().doUpdateVisitedHistory(a.webView, loaded(a), false);
        assertEquals(nCopies(4, a.getColor(R.color.native_splash_background_dark)), themed(a, "true"));
        a.rootLayout.setBackgroundColor(0);
        // Repeating the same dark value leaves the cleared root colour at 0, so a message that
        // does not change the mode repaints nothing. Switching to light then repaints all four.
        assertEquals(0, (int) themed(a, "true").get(2));
        assertEquals(nCopies(4, a.getColor(R.color.native_splash_background)), themed(a, "false"));

        View r = a.rootLayout;
        ViewCompat.dispatchApplyWindowInsets(r, new WindowInsetsCompat.Builder()
                .setInsets(systemBars(), Insets.of(1, 2, 3, 4))
                .setInsets(ime(), Insets.of(0, 0, 0, 50)).build());
        // Left, top and right come from the system bars (1, 2, 3). The bottom is the keyboard's 50
        // rather than the bars' 4.
        assertEquals(Arrays.asList(1, 2, 3, 50),
                Arrays.asList(r.getPaddingLeft(), r.getPaddingTop(), r.getPaddingRight(), r.getPaddingBottom()));
    }

    @Test
    public void backWalksTheHistoryThenAsksBeforeLeaving() {
        MainActivity a = start(null);
        // While the page has history, back steps the WebView back once and opens no prompt, so
        // back() returns null.
        shadowOf(a.webView).setCanGoBack(true);
        assertNull(back(a));
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        shadowOf(a.webView).setCanGoBack(false);
        // Negative is tried first so the activity is still alive to be asked a second time. Only
        // the positive button finishes it.
        for (int button : new int[] {BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            AlertDialog prompt = back(a);
            assertTrue(shows(prompt.getWindow().getDecorView(), a.getString(0x7f090015)));
            prompt.getButton(button).performClick();
            // The click's effect is posted, so the looper must run before isFinishing is read.
            idle(0);
            assertEquals(button == BUTTON_POSITIVE, a.isFinishing());
        }
    }

    @Test
    public void recreationKeepsHistoryAndDestroyCleansUp() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(c.get().webView).pushEntryToHistory("https://mapsite.example/a");
        WebView web = c.recreate().get().webView;
        // The pushed history entry survives recreation and is what the new WebView loads.
        assertEquals("https://mapsite.example/a", shadowOf(web).getLastLoadedUrl());
        // Returning true reports the renderer crash as handled. The dead WebView is detached and
        // destroyed, and idle(0) lets its replacement be built, which is why the activity's
        // webView is read again below.
        assertTrue(shadowOf(web).getWebViewClient().onRenderProcessGone(web, null));
        assertEquals(Arrays.asList(null, true), Arrays.asList(web.getParent(), shadowOf(web).wasDestroyCalled()));
        idle(0);

        MainActivity a = c.get();
        web = a.webView;
        assertTrue(shadowOf(web).wasOnResumeCalled());
        c.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        // A one-element array lets the lambda store the answer, since a lambda cannot assign a
        // local variable.
        String[] answer = {null};
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://mapsite.example",
                (origin, allow, retain) -> answer[0] = origin + " " + allow);
        // Back opens the exit prompt, which is left open to check that destroy dismisses it.
        AlertDialog prompt = back(a);
        Set<?> callbacks = shadowOf(a.getSystemService(ConnectivityManager.class)).getNetworkCallbacks();
        assertEquals(1, callbacks.size());
        c.stop().destroy();
        // After destroy, the network callback is unregistered, the prompt is dismissed, the
        // pending geolocation request is answered false for its origin, and the WebView is
        // detached and destroyed.
        assertEquals(Arrays.asList(0, false, "https://mapsite.example false", null, true), Arrays.asList(
                callbacks.size(), prompt.isShowing(), answer[0], web.getParent(), shadowOf(web).wasDestroyCalled()));
    }
}
