/*
 * Robolectric tests for the About screen. The first test opens it through the page bridge and
 * checks its icon, texts, text direction, colors, inset padding and the links back to the map. The
 * second checks the night palette. Both tests use colors, which walks from the content view to the
 * scroll view and its column and compares the shown colors with the resources.
 */
package ir.renletia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.web.JsMessageInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Before
    public void deviceWebView() {
        // Runs MainActivityTest's device WebView setup before each test.
        new MainActivityTest().deviceWebView();
    }

    /** Checks the background, text, hint and accent colours shown; returns the scroll view. */
    static ViewGroup colors(AboutActivity about, int background, int text, int hint) {
        // The content's first child is the scroll view; its first child is the column holding the
        // icon and the texts.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup column = (ViewGroup) scroll.getChildAt(0);
        assertEquals(about.getColor(background), ((ColorDrawable) scroll.getBackground()).getColor());
        // Children 1, 2 and 6 are checked against the text, hint and accent colors. Child 6 is
        // texts[5], the privacy link, because texts start at index 1.
        int[] at = {1, 2, 6}, colors = {text, hint, R.color.about_accent};
        for (int i = 0; i < 3; i++) assertEquals(about.getColor(colors[i]), ((TextView) column.getChildAt(at[i])).getCurrentTextColor());
        return scroll;
    }

    @Test
    public void thePageOpensAboutWhoseLinksOpenTheMap() {
        MainActivity main = MainActivityTest.start(new Intent(Intent.ACTION_MAIN));
        ((JsMessageInterface) shadowOf(main.webView).getJavascriptInterface("IgAppNative")).postMessage("{\"type\":\"about\"}");
        // The page message is handled on the main looper, so the looper must be drained before the
        // About intent exists.
        shadowOf(Looper.getMainLooper()).idle();
        // Builds About from the intent MainActivity started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ViewGroup scroll = colors(about, R.color.native_splash_background, R.color.about_text, R.color.about_hint);
        ViewGroup column = (ViewGroup) scroll.getChildAt(0);
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) column.getChildAt(0)).getDrawable()).getCreatedFromResId());
        int[] texts = {R.string.app_name, R.string.about_version, R.string.about_description,
                R.string.about_details, R.string.about_notice, R.string.about_privacy_link,
                R.string.about_privacy_note, R.string.about_site_link, R.string.about_credits_header,
                R.string.about_credit_team, R.string.about_credit_maps, R.string.about_credit_libraries};
        // One extra child for the launcher icon at index 0.
        assertEquals(texts.length + 1, column.getChildCount());
        for (int i = 0; i < texts.length; i++) {
            TextView view = (TextView) column.getChildAt(i + 1);
            // Passing "1.2.6" fills the version placeholder; strings with no placeholder ignore
            // the extra argument.
            assertEquals(about.getString(texts[i], "1.2.6"), view.getText().toString());
            assertEquals(TextView.TEXT_DIRECTION_RTL, view.getTextDirection());
        }

        // The system bars are (1,2,3,4) and the keyboard adds a bottom inset of 50. A bottom
        // padding of 4 rather than 50 shows the scroll view pads only for the system bars.
        ViewCompat.dispatchApplyWindowInsets(scroll, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 50)).build());
        assertEquals(2, scroll.getPaddingTop());
        assertEquals(4, scroll.getPaddingBottom());

        String[] links = {"https://mapsite.example/privacy-policy", "https://mapsite.example"};
        for (int i = 0; i < 2; i++) {
            // Children 6 and 8 are the privacy and site links; each click must open MainActivity
            // and finish About.
            column.getChildAt(6 + 2 * i).performClick();
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(links[i], app.web.MapLinks.toMapUrl(opened.getData())); // as MainActivity loads it
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertTrue(about.isFinishing());
        }
    }

    @Test
    @Config(qualifiers = "night")
    public void nightColors() {
        // The night qualifier selects the dark background and the night text and hint colors; the
        // accent resource is the same in both modes.
        colors(Robolectric.setupActivity(AboutActivity.class), R.color.native_splash_background_dark,
                R.color.about_text_night, R.color.about_hint_night);
    }
}
