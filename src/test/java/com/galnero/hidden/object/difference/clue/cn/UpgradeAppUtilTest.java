/*
 * Checks the update prompt that the Unity host activity shows at start-up. Each test serves one
 * update JSON from a local MockWebServer, routes the update host to it through LocalHttps, opens
 * the activity, and waits first for the request and then for a dialog. A dialog appears only when
 * the entry under the app's own channel key carries a higher version code. Its positive button
 * opens the download address with a view intent.
 */
package com.galnero.hidden.object.difference.clue.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeAppUtilTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Kept from the last openHost call so that the click test can read the intents this activity
     * started.
     */
    private UnityPlayerActivity host;

    @Before
    public void setUp() throws Exception {
        server.start();
        LocalHttps.route("update.example", server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.unroute("update.example");
        server.shutdown();
    }

    /**
     * Builds an update body whose per-channel object is keyed by the given channel name;
     * versionCode is sent as a JSON string, not a number.
     */
    private static String update(String channel, int versionCode) {
        return "{\"versionTitle\":\"3.0.9\",\"versionDescription\":\"New levels\",\"" + channel
                + "\":{\"url\":\"https://download.example/game.apk\",\"versionCode\":\"" + versionCode + "\"}}";
    }

    /** Opens the Unity host activity with the update JSON served and returns the dialog it shows, or null. */
    private AlertDialog openHost(String json) throws Exception {
        server.enqueue(new MockResponse().setBody(json));
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // takeRequest returns null after five seconds without a request, so a missing fetch fails
        // here with a NullPointerException instead of hanging.
        assertEquals("/app-update.json", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // Polls up to 50 times at 20 ms, about one second, idling the main looper each time so
        // that work posted to it can build and show the dialog.
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionForTheChannelShowsTheDialogAndDownloadOpensTheAddress() throws Exception {
        AlertDialog dialog = openHost(update("oppo", 199));
        assertNotNull(dialog);
        assertEquals("3.0.9", shadowOf(dialog).getTitle().toString());
        assertEquals("New levels", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://download.example/game.apk", download.getDataString());
    }

    @Test
    public void sameVersionOrAnotherChannelShowsNoDialog() throws Exception {
        // 199 counts as newer and 198 as the same version, so the installed version code is 198.
        // The latest-dialog record is not cleared between these two calls, so the second null
        // assertion holds only because the first call showed no dialog.
        assertNull(openHost(update("oppo", 198)));
        assertNull(openHost(update("vivo", 300)));
    }
}
