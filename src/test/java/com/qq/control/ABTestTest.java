/*
 * Runs ABTest assignment against a MockWebServer configured as the config domain. setUp nulls the
 * singletons and clears the static maps so every test starts unassigned. assign enqueues a reply,
 * starts the request, waits until HttpConfigManager reports success and drains the main looper.
 * Tests then read groups and remote values, predicting bucket outcomes from the rule ids
 * Util_GrayRule.getRuleId gives the same names.
 */
package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qq.tools.ToolsUtil;
import com.qq.tools.constant.CommonConstants.ABNums;
import com.qq.tools.encrypt.Util_GrayRule;
import com.qq.tools.gruoptest.HttpConfigManager;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ABTestTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // ABTest and HttpConfigManager keep their instances and maps in static fields. Nulling and
        // clearing them stops one test's assignment from leaking into the next.
        ReflectionHelpers.setStaticField(ABTest.class, "ABTestInstance", null);
        ReflectionHelpers.setStaticField(HttpConfigManager.class, "instance", null);
        ABTest.mABNumbers.clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(ABTest.class, "mapConfig").clear();
        ToolsUtil.initConfig(RuntimeEnvironment.getApplication());
        // With the domain pointing at the local server, the AB request arrives there under /ab.
        ConfigurationList.parse("{\"enableConfig\":true,\"platform\":\"android\",\"domain\":\"" + server.url("/ab") + "\"}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Starts the request and the assignment as ToolsUtil.initConfig does; returns once the reply is assigned. */
    private RecordedRequest assign(String reply) throws Exception {
        server.enqueue(new MockResponse().setBody(reply));
        ToolsUtil.initAB();
        ABTest.instance().setAB();
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        // Polls up to 500 times at 10 ms, about five seconds, because the reply is handled
        // asynchronously after the request.
        for (int i = 0; i < 500 && !HttpConfigManager.getSingleInstance().isInitABSuccess(); i++) {
            Thread.sleep(10);
        }
        // Work posted to the main looper then runs, so the groups are in place when assign
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return request;
    }

    private static String test(String exName, String fields) {
        // Builds one experiment entry with open set to 1, followed by the given extra fields.
        return "{\"exName\":\"" + exName + "\",\"open\":1," + fields + "}";
    }

    @Test
    public void groupsAndRemoteConfigArriveFromTheConfigDomain() throws Exception {
        ABTest ab = ABTest.instance();
        // Before any reply, getAB answers noinit and a remote value reads as the string noinit.
        assertEquals(ABNums.noinit, ab.getAB("rv_mode"));
        assertEquals("noinit", ab.getRemoteConfigValue("sdk_adloadtype"));
        // Marks forced to stay unset, so even its weight of 100 leaves it noset after assignment.
        ab.changeAbResultNoset("forced");

        // The rule id is computed for the experiment name. With the 50,50 split, ids below 50 land
        // in group a and the rest in b.
        int id = Util_GrayRule.getRuleId(0, "rv_mode");
        RecordedRequest request = assign("{\"AbTest\":[" + test("rv_mode", "\"arg\":\"50,50\"") + ","
                + test("forced", "\"arg\":\"100\"") + "],\"Config\":[{\"key\":\"sdk_adloadtype\",\"default_value\":1}]}");

        // The request carries this build's package name, app version and channel as query
        // parameters.
        assertEquals("/ab?package_name=com.galnero.hidden.object.difference.clue.cn&app_version=3.0.8&channel=oppo", request.getPath());
        ABNums group = id < 50 ? ABNums.a : ABNums.b;
        assertEquals(group, ab.getAB("rv_mode"));
        // The assigned group name is also persisted in preferences under the experiment name.
        assertEquals(group.name(), Util_CommPrefers.getStringByKey("rv_mode"));
        assertEquals(ABNums.noset, ab.getAB("forced"));
        // Once assignment has run, a name missing from the reply is noset rather than noinit.
        assertEquals(ABNums.noset, ab.getAB("not_in_reply"));
        // The numeric default_value is read back as the string "1" and is stored in preferences
        // too.
        assertEquals("1", ab.getRemoteConfigValue("sdk_adloadtype"));
        assertEquals("1", Util_CommPrefers.getStringByKey("sdk_adloadtype"));
    }

    @Test
    public void bucketWeightsAndConditionsDecideTheGroup() throws Exception {
        int at = Util_GrayRule.getRuleId(0, "w_at");
        int below = Util_GrayRule.getRuleId(0, "w_below");
        int out = Util_GrayRule.getRuleId(0, "w_out");
        int groupId = Util_GrayRule.getRuleId(0, "grp");
        // The device country is placed inside the comma-wrapped list, so EQ matches it and NE does
        // not.
        String country = ToolsUtil.getSystemCountry();
        // Marks the device as not a new user, so new_user, which asks for newUser 1, stays noset.
        Util_CommPrefers.putBoolean("IS_ABTEST_NEWUEER", false);
        // Weights are set around each name's own rule id. w_at's first weight equals its id and it
        // falls into b. w_below's first weight is one above its id, giving a. w_out has a single
        // weight equal to its id and gets noset. g_offset names grp with a range starting at grp's
        // rule id and gets a with weights 1,99. closed sets open to 0.
        assign("{\"AbTest\":["
                + test("w_at", "\"arg\":\"" + at + ",1\"") + ","
                + test("w_below", "\"arg\":\"" + (below + 1) + ",1\"") + ","
                + test("w_out", "\"arg\":\"" + out + "\"") + ","
                + test("g_offset", "\"arg\":\"1,99\",\"groupName\":\"grp\",\"groupArg\":\"" + groupId + "-" + (groupId + 100) + "\"") + ","
                + test("closed", "\"arg\":\"100\",\"open\":0") + ","
                + test("c_eq", "\"arg\":\"100\",\"countryCode\":\",XX," + country + ",\",\"countryCompareType\":\"EQ\"") + ","
                + test("c_ne", "\"arg\":\"100\",\"countryCode\":\",XX," + country + ",\",\"countryCompareType\":\"NE\"") + ","
                + test("c_eq_other", "\"arg\":\"100\",\"countryCode\":\",XX,\",\"countryCompareType\":\"EQ\"") + ","
                + test("v_ge", "\"arg\":\"100\",\"ver\":\"3.0.8\",\"verComparator\":\"ge\"") + ","
                + test("v_greater", "\"arg\":\"100\",\"ver\":\"3.0.8\",\"verComparator\":\"greater\"") + ","
                + test("v_less", "\"arg\":\"100\",\"ver\":\"3.1.0\",\"verComparator\":\"less\"") + ","
                + test("ch", "\"arg\":\"100\",\"channel\":\"oppo\"") + ","
                + test("ch_other", "\"arg\":\"100\",\"channel\":\"vivo\"") + ","
                + test("d_open", "\"arg\":\"100\",\"sTime\":\"2000-01-01\",\"eTime\":\"2999-01-01\"") + ","
                + test("d_later", "\"arg\":\"100\",\"sTime\":\"2999-01-01\"") + ","
                + test("d_ended", "\"arg\":\"100\",\"eTime\":\"2000-01-01\"") + ","
                + test("new_user", "\"arg\":\"100\",\"newUser\":1") + "],"
                + "\"Config\":[{\"key\":\"by_channel\",\"default_value\":\"x\",\"conditions\":[{\"channel\":\"vivo\",\"value\":\"v\"},{\"channel\":\"oppo\",\"value\":\"o\"}]},"
                + "{\"key\":\"by_country\",\"default_value\":\"x\",\"conditions\":[{\"countryCode\":\",XX,\",\"value\":\"xx\"}]},"
                + "{\"key\":\"plain\",\"default_value\":true}]}");

        ABTest ab = ABTest.instance();
        // The conditions are evaluated against app version 3.0.8 and channel oppo. ge 3.0.8 passes
        // while greater fails, and less than 3.1.0 passes. vivo fails. A window that starts in the
        // future or has already ended leaves the test noset.
        String[] expected = {"w_at", "b", "w_below", "a", "w_out", "noset", "g_offset", "a", "closed", "noset",
                "c_eq", "a", "c_ne", "noset", "c_eq_other", "noset", "v_ge", "a", "v_greater", "noset", "v_less", "a",
                "ch", "a", "ch_other", "noset", "d_open", "a", "d_later", "noset", "d_ended", "noset", "new_user", "noset"};
        // Each pair is a name and its expected group, and the name is the assertion message so a
        // failure identifies the experiment.
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], ab.getAB(expected[i]).name());
        }
        // Of the channel conditions only oppo matches, giving "o". XX is not the device country,
        // so by_country keeps its default "x".
        assertEquals("o", ab.getRemoteConfigValue("by_channel"));
        assertEquals("x", ab.getRemoteConfigValue("by_country"));
        // A boolean default comes back as the string "true".
        assertEquals("true", ab.getRemoteConfigValue("plain"));
        assertTrue(HttpConfigManager.getSingleInstance().getmABReportList().isEmpty());
    }
}
