/*
 * Robolectric tests of how MainActivity reacts to the device's WebView package. Each test fakes
 * the current package and its version with webView, starts the activity through MainActivityTest's
 * start, then runs the main looper with dialog and inspects the activity's currentDialog, which
 * stays null when no warning is due. The tests cover an outdated version, a missing package, a
 * WebView that fails during setup, and how the dialog's buttons and back presses close it or
 * finish the activity.
 */
package ir.renletia.map;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static ir.renletia.map.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewCheckTest {
    /** A WebView that fails while createWebView configures it. */
    @Implements(WebView.class)
    public static class BrokenWebView extends ShadowWebView {
        /**
         * Throwing here makes createWebView fail partway, leaving the activity without a WebView.
         */
        @Implementation
        protected void setDownloadListener(DownloadListener listener) {
            throw new IllegalStateException();
        }
    }

    /**
     * Returns the PackageInfo it registers so a test can still set fields such as applicationInfo
     * afterwards.
     */
    static PackageInfo webView(String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.webview";
        info.versionName = version;
        ShadowWebView.setCurrentWebViewPackage(info);
        return info;
    }

    /**
     * Idling first lets posted work run, so a dialog shown late is already in currentDialog.
     */
    static AlertDialog dialog(MainActivity activity) {
        shadowOf(getMainLooper()).idle();
        return activity.currentDialog;
    }

    @Before
    public void deviceWebView() {
        // A current major version by default, so tests that don't set their own see no version
        // warning.
        webView("120.0.6099.230");
    }

    @Test
    public void outdatedWebViewOpensItsStorePageRightToLeft() {
        ApplicationInfo app = webView("92.0.4515.159").applicationInfo = new ApplicationInfo();
        app.nonLocalizedLabel = "Old WebView";
        MainActivity activity = start(null);
        TextView message = dialog(activity).findViewById(android.R.id.message);
        // The 93 in the expected text is the lowest major version that raises no dialog.
        assertEquals(activity.getString(R.string.webview_error_outdated_message, "Old WebView", "92.0.4515.159", 93),
                message.getText().toString());
        assertEquals(View.TEXT_DIRECTION_RTL, message.getTextDirection());
        activity.currentDialog.getButton(BUTTON_POSITIVE).performClick();
        // Idling records the started activity, so getNextStartedActivity can return it.
        dialog(activity);
        assertEquals("market://details?id=com.android.webview",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlyAMajorBelow93OrNoPackageShowsADialog() {
        // Each fails the check differently: major exactly 93, a major that isn't a number, and a
        // major too large for an int.
        for (String version : new String[] {"93.0.1", "x92.1", "2147483648.1"}) {
            webView(version);
            assertNull(version, dialog(start(null)));
        }
        ShadowWebView.setCurrentWebViewPackage(null);
        MainActivity activity = start(null);
        assertTrue(shows(dialog(activity).getWindow().getDecorView(),
                activity.getString(R.string.webview_error_missing_message)));
    }

    @Test
    public void continueClosesOneDialogAtATimeNoneWhileFinishing() {
        webView("92.0");
        MainActivity activity = start(null);
        AlertDialog outdated = dialog(activity);
        outdated.getButton(BUTTON_NEGATIVE).performClick();
        dialog(activity);
        assertFalse(outdated.isShowing());
        assertFalse(activity.isFinishing());

        activity = start(null);
        outdated = dialog(activity);
        // Back while the outdated dialog shows swaps it for a second prompt instead of closing the
        // activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog prompt = dialog(activity);
        assertFalse(outdated.isShowing());
        assertTrue(prompt.isShowing());

        activity.finish();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(prompt.isShowing());
        // assertSame shows the finishing back press closed the prompt without opening a new
        // dialog.
        assertSame(prompt, dialog(activity));
    }

    @Test
    @Config(shadows = BrokenWebView.class)
    public void withoutAWebViewDismissingFinishes() {
        MainActivity activity = start(null);
        assertNull(activity.webView);
        AlertDialog missing = dialog(activity);
        // Dismissing, not a button, also finishes, since the app cannot run without a WebView.
        missing.dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
