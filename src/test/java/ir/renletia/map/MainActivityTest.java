/*
 * Robolectric tests that launch the main activity and check three things: which URL its WebView
 * loads on a plain launch, how a geo link is turned into a map URL, and that the about screen
 * shows the app name. The static helpers start, loaded and shows are reused by the other test
 * classes in this package. Each test first registers a current WebView package through the shadow,
 * before any activity is built.
 */
package ir.renletia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void deviceWebView() {
        // The package info is handed to ShadowWebView before the activity is built, so the
        // activity sees a WebView provider with this name and version.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    static MainActivity start(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity has
        // already issued its first load.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static String loaded(MainActivity activity) {
        // This is the URL most recently passed to a load call on the shadowed WebView, not
        // necessarily the page on screen, and it is null if nothing was loaded.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    static boolean shows(View view, String text) {
        // Depth-first search of the view tree that matches only a TextView whose whole text equals
        // the string. contentEquals compares characters, so a styled CharSequence matches as well
        // as a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void startsOnTheMapOpensGeoLinksAndAbout() {
        MainActivity launched = start(new Intent(Intent.ACTION_MAIN));
        assertEquals("https://mapsite.example/map?source=app", loaded(launched));
        // A plain launch opens no dialog of any kind.
        assertNull(ShadowDialog.getLatestDialog());

        // The geo query "35.7,51.4(Home)" is expected to become the map path with `to` at six
        // decimals (35.7 becomes 35.700000) and the parenthesised label as `n`.
        Uri geo = Uri.parse(loaded(start(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=35.7,51.4(Home)")))));
        assertEquals("/map", geo.getPath());
        assertEquals("35.700000,51.400000", geo.getQueryParameter("to"));
        assertEquals("Home", geo.getQueryParameter("n"));

        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(shows(about.getWindow().getDecorView(), about.getString(R.string.app_name)));
    }
}
