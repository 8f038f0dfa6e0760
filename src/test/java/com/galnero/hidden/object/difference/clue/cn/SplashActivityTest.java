/*
 * Drives SplashActivity through its first-start consent popup under Robolectric. A MockWebServer
 * answers the popup's config request through a fixed https host that LocalHttps routes to the
 * server's port. launch builds the activity and polls the main looper until a popup shows or the
 * activity finishes. tap clicks a popup button and drains the looper, and wentToGame checks that
 * UnityPlayerActivity was started and the splash is finishing. The tests cover allow and reject,
 * config bodies that do or do not lead to the READ_PHONE_STATE request, consent reaching
 * analytics, the SDK starting from the application on later starts, and two cases that skip the
 * popup without asking the server.
 */
package com.galnero.hidden.object.difference.clue.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.PopupWindow;

import com.qq.control.AnalyticsServer;
import com.qq.control.SdkState;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Each test gets a fresh server. setUp routes the host to its port, and tearDown removes the
     * route before shutdown so no later test reaches a closed port.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        LocalHttps.route("config.example", server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        LocalHttps.unroute("config.example");
        server.shutdown();
    }

    /** Starts the launcher and waits until the pop shows, or the splash has moved on. */
    static ActivityController<SplashActivity> launch() throws InterruptedException {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // At most 250 passes of 20 ms, about 5 s. The config answer comes from another thread, so
        // each pass sleeps and then runs whatever was posted to the main looper. The loop stops
        // early once a popup shows or the splash finishes.
        for (int i = 0; i < 250 && !splash.get().isFinishing() && shownPop() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return splash;
    }

    static PopupWindow shownPop() {
        // getLatestPopupWindow may return a popup that was already dismissed, so only one still
        // showing counts.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop != null && pop.isShowing() ? pop : null;
    }

    static void tap(PopupWindow pop, int id) {
        // The click posts its work to the main looper, and idling runs it before the caller
        // asserts.
        pop.getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean wentToGame(SplashActivity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call for the
        // same activity returns null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && UnityPlayerActivity.class.getName().equals(next.getComponent().getClassName())
                && activity.isFinishing();
    }

    @Test
    public void firstStartShowsPopAllowGoesOnAndLaterStartsSkipIt() throws Exception {
        // A 404 gives no config, so the popup uses its default, which goes straight on to the game
        // after Allow.
        server.enqueue(new MockResponse().setResponseCode(404));
        ActivityController<SplashActivity> first = launch();
        PopupWindow pop = shownPop();
        assertNotNull("the consent pop shows on the first start", pop);
        // takeRequest returns the first request the server received, which shows the popup fetched
        // its config from this path.
        assertEquals("/colorpaint/res3/zh_android/promission_config.json", server.takeRequest().getPath());

        tap(pop, R.id.permission_allow);
        assertTrue(wentToGame(first.get()));

        // Nothing is enqueued for this launch, yet it goes straight to the game, because the first
        // start's Allow is remembered and no popup shows.
        ActivityController<SplashActivity> later = launch();
        assertTrue(wentToGame(later.get()));
    }

    @Test
    public void rejectFinishesAndThePopComesBackNextStart() throws Exception {
        // Two failures are queued because, after a reject, the second start shows the popup and
        // asks for the config again.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));
        ActivityController<SplashActivity> first = launch();
        tap(shownPop(), R.id.permission_reject);
        assertTrue(first.get().isFinishing());
        assertNull(shadowOf(first.get()).getNextStartedActivity());
        // Destroyed before relaunching, so only the second activity is live when launch polls
        // again.
        first.destroy();

        ActivityController<SplashActivity> second = launch();
        assertNotNull("the pop shows again after a reject", shownPop());
        assertFalse(second.get().isFinishing());
    }

    @Test
    public void configAskingForThePermissionRequestsItAndTheAnswerGoesOn() throws Exception {
        // promission 1 makes Allow request the phone-state permission, and oppo_new 0 keeps that
        // request (the next test sets it to 1).
        server.enqueue(new MockResponse().setBody("{\"promission\":1,\"oppo_new\":0}"));
        ActivityController<SplashActivity> splash = launch();
        tap(shownPop(), R.id.permission_allow);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(splash.get().isFinishing());

        // The test answers with request code 101 and a denial, and the splash still moves on to
        // the game.
        splash.get().onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(wentToGame(splash.get()));
    }

    @Test
    public void channelFlagSetInConfigAllowsWithoutTheRequest() throws Exception {
        // Same config but with oppo_new 1, so Allow goes on without any permission request.
        server.enqueue(new MockResponse().setBody("{\"promission\":1,\"oppo_new\":1}"));
        ActivityController<SplashActivity> splash = launch();
        tap(shownPop(), R.id.permission_allow);
        assertNull(shadowOf(splash.get()).getLastRequestedPermission());
        assertTrue(wentToGame(splash.get()));
    }

    @Test
    public void allowStartsTheSdkAndTheConsentReachesAnalytics() throws Exception {
        // Clears the SDK's started state, so the Allow in this test is what starts the SDK and
        // sends the consent.
        SdkState.reset();
        server.enqueue(new MockResponse().setResponseCode(404));
        try (AnalyticsServer analytics = new AnalyticsServer(RuntimeEnvironment.getApplication(), "tb_hiddenobject-cn")) {
            launch();
            tap(shownPop(), R.id.permission_allow);
            // await blocks until the analytics server receives a SysAuthorize event. Its params
            // property carries the consent result as a JSON array in a string.
            JSONObject consent = analytics.await(AnalyticsServer.event("SysAuthorize")).getJSONObject("properties");
            assertEquals("[{\"result\":1}]", consent.getString("params"));
            assertEquals("the config's app, started by KKApplication.initSdk", "tb_hiddenobject-cn", consent.getString("appid"));
        }
    }

    @Test
    public void aLaterStartStartsTheSdkFromTheApplication() throws Exception {
        SdkState.reset();
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the popup counts as already shown before onCreate
        // runs, as after an earlier start.
        app.getSharedPreferences("permission_access", Context.MODE_PRIVATE).edit()
                .putBoolean("pop_permission_showed", true).commit();
        try (AnalyticsServer analytics = new AnalyticsServer(app, "tb_hiddenobject-cn")) {
            app.onCreate();
            analytics.await(AnalyticsServer.event("hiddenobject_launch"));
        }
    }

    @Test
    public void emptyChannelSkipsThePop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty CHANNEL_NAME in the app's meta-data makes the splash skip the popup. A request
        // count of zero shows the config was never asked for.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL_NAME", "");
        assertTrue(wentToGame(launch().get()));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void oldInstallSkipsThePop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An existing file of this name in the files directory marks an older install, and the
        // splash goes on with no popup and no config request.
        assertTrue(new File(app.getFilesDir(), "AdjustAttribution").createNewFile());
        assertTrue(wentToGame(launch().get()));
        assertEquals(0, server.getRequestCount());
    }
}
