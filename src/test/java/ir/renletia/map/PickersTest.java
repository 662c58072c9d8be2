/*
 * Robolectric tests of the geolocation prompt and the file chooser, both driven through the
 * WebView's WebChromeClient. ask logs each page callback's outcome into answers. answer feeds the
 * system's permission result for the last request back to the activity, and click taps a button on
 * the latest dialog. The tests show that only the app origin gets the location, that coarse access
 * alone is enough, that a quick denial opens a dialog leading to app settings, and that a
 * 60-second cooldown follows it.
 */
package ir.renletia.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowSystemClock.advanceBy;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    static final String APP = "https://mapsite.example", FINE = "android.permission.ACCESS_FINE_LOCATION",
            COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    /**
     * The values of PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
     */
    static final int YES = 0, NO = -1;
    final List<String> answers = new ArrayList<>();
    ActivityController<MainActivity> app;
    MainActivity activity;
    WebChromeClient chrome;

    @Before
    public void start() {
        new MainActivityTest().deviceWebView();
        activity = (app = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup()).get();
        chrome = shadowOf(activity.webView).getWebChromeClient();
    }

    /** Page `name` asks for the location (logs name=allow); returns the last permission request. */
    PermissionsRequest ask(String origin, String name) {
        chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(name + "=" + allow));
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** Android's answer to the last permission request, as the permission controller gives it. */
    void answer(int fine, int coarse) {
        // The result is delivered to the pending permission activity as RESULT_OK (-1), with the
        // names and per-name results extras the system's permission screen returns.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {FINE, COARSE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {fine, coarse}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int button) {
        getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMapPageAloneGetsTheLocation() {
        // A foreign origin is answered false at once and triggers no system permission request.
        assertNull(ask("https://other.example", "other"));
        assertArrayEquals(new String[] {FINE, COARSE}, ask(APP, "map").requestedPermissions);
        // Fine is denied and coarse is granted, and the map page is still answered true.
        answer(NO, YES);
        // y refuses x and is asked (Android then cancels y at once: one request at a time)
        assertNotSame(ask(APP, "x"), ask(APP, "y"));
        shadowOf(activity.getApplication()).grantPermissions(COARSE);
        // Once coarse is already granted, z is answered true without any new system request.
        assertSame(shadowOf(activity).getLastRequestedPermission(), ask(APP, "z"));
        // Only the first three entries are fixed, because y's outcome depends on the system
        // cancelling the duplicate request.
        assertEquals("[other=false, map=true, x=false]", answers.subList(0, 3).toString());
        assertEquals("z=true", answers.get(answers.size() - 1));
    }

    @Test
    public void resultsHidingClosingAndTheQuickDenialDialog() {
        ask(APP, "a");
        // Hiding the prompt drops page a's callback, so the later result for a is never logged.
        chrome.onGeolocationPermissionsHidePrompt();
        answer(YES, NO);
        ask(APP, "b");
        answer(YES, NO);
        ask(APP, "c");
        advanceBy(Duration.ofMillis(400));
        // A denial that comes 400 ms after the request shows no dialog. d below, denied with no
        // time passing, counts as a quick denial and gets the dialog.
        answer(NO, NO);
        assertNull(getLatestAlertDialog());
        PermissionsRequest asked = ask(APP, "d");
        answer(NO, NO);
        ShadowAlertDialog dialog = shadowOf(getLatestAlertDialog());
        assertEquals(activity.getString(R.string.location_denied_title) + activity.getString(R.string.location_denied_message),
                "" + dialog.getTitle() + dialog.getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The positive button opens this app's details page in system settings.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:ir.renletia.map",
                settings.getAction() + " " + settings.getDataString());
        // For 59 seconds after the dialog, e is refused with no new system request, so the last
        // request is still d's.
        advanceBy(Duration.ofSeconds(59));
        assertSame(asked, ask(APP, "e"));
        // At a full 60 seconds the system is asked again, for f.
        advanceBy(Duration.ofSeconds(1));
        ask(APP, "f");
        answer(NO, NO);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(getLatestAlertDialog().isShowing());
        advanceBy(Duration.ofSeconds(60));
        ask(APP, "g");
        // The request for g is still pending when the activity is destroyed, and destroy answers
        // it false.
        app.destroy();
        assertEquals("[b=true, c=false, d=false, e=false, f=false, g=false]", answers.toString());
    }

    /**
     * Fixed chooser parameters whose intent is a plain ACTION_GET_CONTENT, with every other field
     * left empty.
     */
    static class Params extends WebChromeClient.FileChooserParams {
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        public int getMode() { return 0; }
        public String[] getAcceptTypes() { return null; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
    }

    boolean choose(String name) {
        // onShowFileChooser returns true when the activity takes over the callback and starts a
        // picker.
        return chrome.onShowFileChooser(activity.webView, uris -> answers.add(name + "=" + Arrays.toString(uris)), new Params());
    }

    @Test
    public void thePickedFileGoesToTheLastPageCallbackOnce() {
        // The second chooser supersedes the first, so callback 1 is answered null before any file
        // is picked.
        assertTrue(choose("1") && choose("2"));
        // The picker the page's params ask for answers (no match would throw)
        shadowOf(activity).receiveResult(new Intent(Intent.ACTION_GET_CONTENT), -1, new Intent().setData(Uri.parse("content://f/a")));
        // With activity checking on, the picker intent cannot be resolved, so choose returns false
        // and callback 3 is never called.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(choose("3"));
        shadowOf(activity.getApplication()).checkActivities(false);
        assertTrue(choose("4"));
        // Callback 4 is still waiting, so it does not appear in the log.
        assertEquals("[1=null, 2=[content://f/a]]", answers.toString());
    }
}
