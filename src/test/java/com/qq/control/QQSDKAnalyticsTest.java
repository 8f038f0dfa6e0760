/*
 * Robolectric tests drive the QQSDKAnalytics singleton against a local AnalyticsServer and check
 * the JSON records that reach it: install and launch events, task events, three kinds of user
 * property, page-view begin/end pairs and crash reports. Each test first loads the ToolsUtil
 * config from the Robolectric application, so SDK calls have a context to work with. One test
 * flips the private static analyticsEnable flag by reflection and restores it in a finally block,
 * so later tests see the original value.
 */
package com.qq.control;

import static com.qq.control.AnalyticsServer.event;
import static com.qq.control.AnalyticsServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qq.tools.ToolsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QQSDKAnalyticsTest {

    @Before
    public void setUp() {
        ToolsUtil.initConfig(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eventsUserPropertiesPageViewsAndFlushReachTheServer() throws Exception {
        // Try-with-resources closes the server even when an assertion fails, so the next test can
        // open its own.
        try (AnalyticsServer analytics = new AnalyticsServer("analytics-events")) {
            QQSDKAnalytics sdk = QQSDKAnalytics.instance();
            String distinctId = sdk.getDistinctId();
            assertFalse(distinctId.isEmpty());

            // No SDK call in this test emits install or launch, yet both are awaited, so they must
            // arrive as a side effect of getting the instance.
            JSONObject install = analytics.await(event("game_install"));
            // Every record carries the same distinct id the SDK reports, and the appid is the
            // server name with a tb_ prefix.
            assertEquals(distinctId, install.getString("#distinct_id"));
            assertEquals("tb_analytics-events", install.getJSONObject("properties").getString("appid"));
            assertEquals("new", analytics.await(event("game_launch")).getJSONObject("properties").getString("is_newsession"));

            sdk.logTaskEvent("SysAuthorize", "[{\"result\":1}]");
            // The JSONObject overload with false is expected as user_set, while the String
            // overload with true is expected as user_setOnce.
            sdk.setUserProperty(new JSONObject().put("network", "tiktok"), false);
            sdk.setUserProperty("{\"level\":3}", true);
            sdk.addUserProperty("{\"coins\":5}");
            // A begin/end pair for page shop must produce events named game_pvbegin_shop and
            // game_pvend_shop, and only the end carries #duration.
            sdk.logPageViewBeginEventWithPage("shop", "");
            sdk.logPageViewEndEventWithPage("shop", "");

            JSONObject task = analytics.await(event("SysAuthorize")).getJSONObject("properties");
            assertEquals("task", task.getString("event_type"));
            assertEquals("[{\"result\":1}]", task.getString("params"));
            assertEquals("tiktok", analytics.await(user("user_set", "network")).getJSONObject("properties").getString("network"));
            assertEquals(3, analytics.await(user("user_setOnce", "level")).getJSONObject("properties").getInt("level"));
            assertEquals(5, analytics.await(user("user_add", "coins")).getJSONObject("properties").getInt("coins"));
            assertEquals("shop", analytics.await(event("game_pvbegin_shop")).getJSONObject("properties").getString("page"));
            assertTrue(analytics.await(event("game_pvend_shop")).getJSONObject("properties").has("#duration"));
        }
    }

    @Test
    public void setSdkVersionWithoutTheAnalyticsModuleIsSkipped() {
        // Keep the current value so the finally block can put it back.
        boolean enabled = ReflectionHelpers.getStaticField(QQSDKAnalytics.class, "analyticsEnable");
        ReflectionHelpers.setStaticField(QQSDKAnalytics.class, "analyticsEnable", false);
        try {
            // No assertion follows: the test passes as long as this call returns without throwing
            // while the module is off.
            new QQSDKAnalytics().setSdkVersion("2.3.4.3");
        } finally {
            ReflectionHelpers.setStaticField(QQSDKAnalytics.class, "analyticsEnable", enabled);
        }
    }

    @Test
    public void crashIsReportedThenHandedToThePreviousHandler() throws Exception {
        // A one-element array lets the lambda record the throwable it receives.
        Throwable[] handedOn = new Throwable[1];
        // This handler is installed before the server and SDK come up, so the default handler
        // invoked below is expected both to report the crash and to pass it on to this lambda.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try (AnalyticsServer analytics = new AnalyticsServer("analytics-crash")) {
            RuntimeException crash = new IllegalStateException("board image missing");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, handedOn[0]);
            String params = analytics.await(event("crash")).getJSONObject("properties").getString("params");
            // The report's params must contain the exception message, and assertSame above proves
            // the very same object was forwarded.
            assertTrue(params, params.contains("board image missing"));
        }
    }
}
