/*
 * Robolectric tests of QQSDKInit cover several behaviours: ad init held back until the OAID lookup
 * ends, an attribution start that is queued until that gate opens, ad platform choice by channel
 * and AB group, purchase verification against a MockWebServer, and the Unity log-level message.
 * Before each test, SdkState is reset, the config is reloaded, a fresh Activity is built and the
 * mock server is started. Most checks count the Unity messages sent before a call and read only
 * the ones sent after it.
 */
package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qq.attribution.AfAttribution;
import com.qq.tools.ToolsUtil;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;
import com.windmill.sdk.WindMillStandIn;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QQSDKInitTest {
    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Resetting first keeps results from an earlier test out of this one.
        SdkState.reset();
        ToolsUtil.initConfig(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server is started in setUp so that server.url works in the verification tests, and
        // it is shut down after every test.
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void initAdsWaitsForTheOaidThenAnswersInitSucceed() {
        SdkState.adsConfig(true, 0, "", SdkState.SIGMOB);
        AtomicReference<Boolean> result = new AtomicReference<>();
        // The count before the call marks where this test's messages begin.
        int from = SdkState.messageCount();
        QQSDKInit.instance().initAds(activity, result::set);
        SdkState.idle(10);
        // Going by the assertion message, the true first argument makes this a CN config, so
        // neither the callback nor the ad SDK app id may appear before the OAID lookup.
        assertNull("a CN build waits for the OAID lookup", result.get());
        assertNull(WindMillStandIn.appId);

        // no analytics in this config: initAnalytics only starts the lookup, which ends found or not
        QQSDKInit.instance().initAnalytics();
        // Once the lookup ends, whether or not an id is found, the queued ad init must run and
        // report INIT_SUCCEED.
        SdkState.idle(15);
        assertEquals(Boolean.TRUE, result.get());
        assertEquals("wm-app-id", WindMillStandIn.appId);
        // The oppo channel and organic sub_channel are expected in the custom map, and the oppo
        // channel comes from the SIGMOB config.
        assertEquals("oppo", WindMillStandIn.customMap.get("channel"));
        assertEquals("organic", WindMillStandIn.customMap.get("sub_channel"));
        assertTrue(SdkState.messagesSince(from).contains("Callback(INIT_SUCCEED)"));
    }

    @Test
    public void anEarlyStartAttributionRunsOnceTheOaidGateOpens() throws Exception {
        try (AnalyticsServer analytics = new AnalyticsServer("early-start")) {
            AfAttribution.instance = null;
            // The cn flag turns on the OAID gate, and the single af entry gives the key used at
            // init.
            ConfigurationList.parse("{\"cn\":true,\"attribution\":{\"list\":[{\"type\":\"af\",\"appKey\":\"af-dev-key\"}]}}");
            QQSDKInit.instance().initAttribution(RuntimeEnvironment.getApplication());
            // Start is called before initAnalytics opens the gate, so it is expected to be
            // deferred and then run.
            QQSDKInit.instance().startAttribution(activity);
            QQSDKInit.instance().initAnalytics();
            SdkState.idle(10);
            assertNotNull(analytics.await(AnalyticsServer.event("game_task_af_content__afstart")));
        }
    }

    /**
     * Each call resets state and idles, then returns the app id of whichever platform ended up
     * being initialised.
     */
    private String startAds() {
        SdkState.reset();
        QQSDKInit.instance().initAds(activity);
        SdkState.idle(5);
        return WindMillStandIn.appId;
    }

    @Test
    public void thePlatformIsPickedByChannelAndAbGroup() {
        // The vivo copy is listed first but still loses to the oppo-channel SIGMOB entry, so the
        // channel decides the choice, not the list order.
        String vivo = SdkState.SIGMOB.replace("oppo", "vivo").replace("wm-app-id", "wm-vivo");
        SdkState.adsConfig(false, 0, "", vivo, SdkState.SIGMOB);
        assertEquals("wm-app-id", startAds());

        String gromore = SdkState.SIGMOB.replace("sigmob", "gromore").replace("wm-app-id", "wm-gromore");
        // The third argument names the preference key holding the AB group. With no group stored,
        // the first entry (gromore) is chosen, and storing b switches the choice to SIGMOB.
        SdkState.adsConfig(false, 0, "ads_platform", gromore, SdkState.SIGMOB);
        assertEquals("wm-gromore", startAds());
        Util_CommPrefers.putString("ads_platform", "b");
        assertEquals("group b gets sigmob", "wm-app-id", startAds());
    }

    /** The listener's answer, and the game's IapCallback message. */
    private String[] verify(MockResponse reply) throws Exception {
        // The reply is queued before the request, so the mock server has an answer ready for it.
        server.enqueue(reply);
        ConfigurationList.parse("{\"iapVerifyUrl\":\"" + server.url("/verify") + "\"}");
        CompletableFuture<String> answer = new CompletableFuture<>();
        // The listener flattens its answer to "id result message" for a single string comparison.
        QQSDKInit.instance().setPurchaseVerificationListener((id, result, message) -> answer.complete(id + " " + result + " " + message));
        int from = SdkState.messageCount();
        QQSDKInit.instance().purchaseVerification("gems_60", "order-token", 1);
        String listener = answer.get(20, TimeUnit.SECONDS);
        // The Unity message may arrive after the listener fires, so this polls for up to 250 × 20
        // ms = 5 s.
        for (int i = 0; i < 250 && SdkState.messageCount() == from; i++) {
            Thread.sleep(20);
        }
        List<String> messages = SdkState.messagesSince(from);
        assertEquals(1, messages.size());
        return new String[]{listener, messages.get(0)};
    }

    private static JSONObject iap(String message) throws Exception {
        assertTrue(message, message.startsWith("IapCallback("));
        // Strips IapCallback( and the closing parenthesis to get the JSON payload.
        return new JSONObject(message.substring("IapCallback(".length(), message.length() - 1));
    }

    @Test
    public void purchaseVerificationPassesOnTheServersAnswer() throws Exception {
        String[] answer = verify(new MockResponse().setBody("{\"valid\":true}"));
        // A 200 reply gives result 1, and the listener receives the raw body as its message.
        assertEquals("gems_60 1 {\"valid\":true}", answer[0]);
        JSONObject iap = iap(answer[1]);
        assertEquals("1", iap.getString("state"));
        assertEquals("gems_60", iap.getString("product_id"));

        HttpUrl sent = server.takeRequest().getRequestUrl();
        assertEquals("/verify", sent.encodedPath());
        // Token, order type and package name travel as query parameters on the verify path.
        assertEquals("order-token", sent.queryParameter("token"));
        assertEquals("1", sent.queryParameter("order_type"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.queryParameter("package_name"));
    }

    @Test
    public void purchaseVerificationFailsOnARefusal() throws Exception {
        String[] answer = verify(new MockResponse().setResponseCode(402).setBody("refused"));
        // A 402 reply gives listener result -1 with the body as its message, and the Unity state
        // -2.
        assertEquals("gems_60 -1 refused", answer[0]);
        assertEquals("-2", iap(answer[1]).getString("state"));
    }

    @Test
    public void unityLogLevelReachesTheGame() {
        int from = SdkState.messageCount();
        QQSDKInit.instance().setUnityLogLevel(3);
        // Exactly one message, SetLogLevel(3), must be sent, and it is read right after the call
        // without idling.
        assertEquals(List.of("SetLogLevel(3)"), SdkState.messagesSince(from));
    }
}
