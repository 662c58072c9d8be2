/*
 * Robolectric tests of the update check and the store launcher. A JDK HttpServer on a random
 * loopback port serves json with the current status, and the update.url system property points the
 * activity at it. finish starts a fresh activity, finishes its first page, waits for the
 * StoreLauncher executor, idles the looper and returns the dialog shown. The "store" preferences
 * keep sessions, first_seen, update_checked and update_dismissed across these sessions.
 */
package ir.renletia.map;

import static android.content.DialogInterface.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import app.web.StoreLauncher;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    static final String REQUIRED = "{\"latest\":12,\"min\":10}", STORE = "://details?id=ir.renletia.map";
    HttpServer server;
    /**
     * These are volatile because the server's handler thread reads them while the test thread sets
     * them.
     */
    volatile int status = 200;
    volatile String json;
    SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("store", 0);

    @Before
    public void serve() throws Exception {
        new MainActivityTest().deviceWebView();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // json.length() equals the byte count only for ASCII text, which is all these tests
            // send.
            x.sendResponseHeaders(status, json.length());
            x.getResponseBody().write(json.getBytes());
            x.close();
        });
        server.start();
        System.setProperty("update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("update.url");
    }

    AlertDialog finish(String answer) throws Exception {
        json = answer;
        var activity = MainActivityTest.start(new Intent(Intent.ACTION_MAIN));
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, MainActivityTest.loaded(activity));
        // Waiting on an empty task submitted after the check lets the check complete first when
        // the executor runs tasks in submission order.
        StoreLauncher.executor.submit(() -> {}).get();
        shadowOf(getMainLooper()).idle();
        return activity.currentDialog;
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void requiredUpdateAfterFailedChecks() throws Exception {
        status = 500;
        // A server error shows no dialog, but first_seen is already recorded.
        assertNull(finish(REQUIRED));
        long firstSeen = store.getLong("first_seen", 0);
        status = 200;
        assertNull(finish("{"));
        // Malformed JSON shows nothing and leaves update_checked unset, so the next session checks
        // again.
        assertFalse(store.contains("update_checked"));
        AlertDialog required = finish(REQUIRED);
        // With min at 10 the dialog cannot be cancelled.
        assertFalse(shadowOf(required).isCancelable());
        click(required, BUTTON_NEGATIVE);
        // Declining a required update records no dismissal.
        assertFalse(store.contains("update_dismissed"));
        assertNull(finish(REQUIRED));
        // Each of the four finish calls counted one session, failed checks included, and
        // first_seen never moved.
        assertEquals(4, store.getInt("sessions", 0));
        assertTrue(firstSeen > 0 && firstSeen == store.getLong("first_seen", 0));
    }

    @Test
    public void optionalUpdateDismissedUntilNewer() throws Exception {
        AlertDialog optional = finish("{\"latest\":12,\"min\":9}");
        assertTrue(shadowOf(optional).isCancelable());
        click(optional, BUTTON_NEGATIVE);
        // Declining an optional update stores its latest version (12) as dismissed.
        assertEquals(12, store.getInt("update_dismissed", 0));
        // Removing update_checked forces a fresh check in the next session.
        store.edit().remove("update_checked").commit();
        assertNull(finish("{\"latest\":12,\"min\":9}"));
        store.edit().remove("update_checked").commit();
        // A newer latest (13) shows the dialog again despite the dismissal, and accepting it opens
        // the market URI.
        click(finish("{\"latest\":13}"), BUTTON_POSITIVE);
        assertEquals("market" + STORE, started().getDataString());
    }

    @Test
    public void storeByInstallerThenMarketThenWeb() {
        var app = RuntimeEnvironment.getApplication();
        var packages = shadowOf(app.getPackageManager());
        // For each installer, the store link uses that store's scheme and is addressed to the
        // installer's package.
        for (String[] installer : new String[][]{{"com.farsitel.bazaar", "bazaar"}, {"ir.mservices.market", "myket"}}) {
            packages.setInstallSourceInfo(app.getPackageName(), installer[0], installer[0]);
            StoreLauncher.openStore(app, app.getPackageName());
            Intent store = started();
            assertEquals(installer[1] + STORE, store.getDataString());
            assertEquals(installer[0], store.getPackage());
        }
        // With activity checking on, unresolvable intents fail. Once a browsable web link and then
        // a market link both resolve, the market link is the one opened.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/ir.renletia.map"));
        for (Intent view : new Intent[]{web.addCategory(Intent.CATEGORY_BROWSABLE), new Intent(Intent.ACTION_VIEW, Uri.parse("market" + STORE))}) {
            packages.addResolveInfoForIntent(view, new ResolveInfo());
            StoreLauncher.openStore(app, app.getPackageName());
            assertEquals(view.getData(), started().getData());
        }
    }
}
