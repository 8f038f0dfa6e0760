/*
 * Tests the AppsFlyer attribution path through QQSDKAttribution: init and start each emit an
 * analytics event, then a fake conversion payload is fed into the listener that AfAttribution gave
 * to AppsFlyerLib. The result must reach both the game, as a UnityPlayer message, and analytics,
 * as an event plus user properties. setUp clears AfAttribution.instance so each test builds a
 * fresh attribution object. A separate test checks that the ReYun query is built with an https
 * URL.
 */
package com.qq.control;

import static com.qq.control.AnalyticsServer.event;
import static com.qq.control.AnalyticsServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.qq.attribution.AfAttribution;
import com.qq.attribution.HttpReYun2Manager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QQSDKAttributionTest {

    @Before
    public void setUp() {
        ToolsUtil.initConfig(RuntimeEnvironment.getApplication());
        // Clearing the singleton stops a listener or id from an earlier test from leaking into
        // this one.
        AfAttribution.instance = null;
    }

    /** The conversion listener AfAttribution handed to AppsFlyerLib.init, where the SDK keeps it. */
    private static AppsFlyerConversionListener conversionListener() throws IllegalAccessException {
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        // getFields sees only public fields, including inherited ones. The first field whose
        // declared type is exactly the listener interface wins, and the method returns null when
        // none matches, so the call below would then fail with a NullPointerException.
        for (Field field : lib.getClass().getFields()) {
            if (field.getType() == AppsFlyerConversionListener.class) {
                return (AppsFlyerConversionListener) field.get(lib);
            }
        }
        return null;
    }

    @Test
    public void conversionDataReachesAnalyticsAndTheGame() throws Exception {
        try (AnalyticsServer analytics = new AnalyticsServer("attribution")) {
            QQSDKAttribution attribution = QQSDKAttribution.instance();
            // Choosing type af must make checkAfAttribution true before init is called.
            attribution.setAttributionType("af");
            assertTrue(attribution.checkAfAttribution());
            attribution.initAfAttribution(ToolsUtil.getApplication(), "af-dev-key");
            assertNotNull(analytics.await(event("INIT_AF")));
            // Start is called with a null activity and must still emit the afstart task event and
            // yield a non-empty AF id.
            attribution.startAfAttribution(null);
            assertNotNull(analytics.await(event("game_task_af_content__afstart")));
            assertTrue(attribution.getAfId().length() > 0);

            Map<String, Object> conversion = new HashMap<>();
            conversion.put("af_status", "Non-organic");
            conversion.put("media_source", "tiktok");
            conversion.put("campaign", "spring");
            conversion.put("campaign_id", "42");
            conversion.put("af_sub1", "t-9");
            conversion.put("install_time", "2024-03-05 10:20:30.400");
            conversion.put("is_first_launch", true);
            // Calling the captured listener directly simulates the SDK delivering conversion data,
            // without any network.
            conversionListener().onConversionDataSuccess(conversion);

            List<String> messages = UnityPlayer.receivedMessages();
            // The last Unity message is taken as the one this callback produced.
            String message = messages.get(messages.size() - 1);
            String prefix = AdsCallbackCenter.GAME_OBJECT + ".AttributionObject(";
            assertTrue(message, message.startsWith(prefix));
            // The message has the form GAME_OBJECT.AttributionObject(json), so the prefix and the
            // trailing parenthesis are cut off before parsing.
            JSONObject att = new JSONObject(message.substring(prefix.length(), message.length() - 1));
            assertEquals("tiktok", att.getString("att_network"));
            // Campaign and campaign_id are combined as name(id), so spring and 42 become
            // spring(42), and af_sub1 becomes the tracker.
            assertEquals("spring(42)", att.getString("att_campaign"));
            assertEquals("t-9", att.getString("att_tracker"));

            JSONObject result = analytics.await(event("INIT_AF_RESULT")).getJSONObject("properties");
            assertTrue(result.getString("params").contains("Non-organic"));
            // The same campaign and tracker values must also arrive as user_set properties, in the
            // record keyed by network.
            JSONObject tracker = analytics.await(user("user_set", "network")).getJSONObject("properties");
            assertEquals("spring(42)", tracker.getString("campaign"));
            assertEquals("t-9", tracker.getString("tracker"));
            assertTrue(attribution.getAfConversionData().contains("tiktok"));
            // With type af, the generic attribution id equals the AF id.
            assertEquals(attribution.getAfId(), attribution.getAttributionId());
            assertEquals("af", result.getString("attribution_type"));
        }
    }

    @Test
    public void theAttributionQueryGoesOverHttps() {
        // The call is only built and its request inspected, so no query is sent.
        assertEquals("https", HttpReYun2Manager.getSingleInstance().getApi("appkey", "ry-key", "oaid", "a-b").request().url().scheme());
    }
}
