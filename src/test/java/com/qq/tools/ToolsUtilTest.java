/*
 * Tests that ToolsUtil.initConfig loads the shipped config and stores its ads ids in preferences.
 * Also tests that the ConfigurationList checks reject incomplete or missing parts, and that
 * Util_WorkExecutor.remove cancels a delayed task. setUp reloads the shipped config before each
 * test, so the replacement configs parsed in one test do not reach the next.
 */
package com.qq.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qq.tools.obtainconfig.configBean.AdsList;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.JsonRootBean;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsUtilTest {

    @Before
    public void setUp() {
        ToolsUtil.initConfig(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initConfigLoadsTheShippedConfig() {
        JsonRootBean root = ConfigurationList.getJsonRootBean();
        assertTrue(root.isCn());
        assertTrue(ConfigurationList.checkEventTracking(root.getThinking()));
        assertTrue(ConfigurationList.checkAttribution(root.getAttribution()));
        assertEquals("af", root.getAttribution().getList().get(0).getType());

        AdsList entry = root.getAds().getList().get(0);
        // The shipped ads entry must be the one for the channel the app reports.
        assertEquals(ToolsUtil.getChannelName(), entry.getChannel());
        assertTrue(ConfigurationList.checkAds(entry));
        // These values come from the shipped ads entry, which loading the config wrote into
        // preferences.
        assertEquals("wm-app-id", Util_CommPrefers.getStringByKey(Util_CommPrefers.ADS_APP_KEY));
        assertEquals("rv-1", Util_CommPrefers.getAdRewardId());
        assertEquals("sp-1", Util_CommPrefers.getAdSplashId());
    }

    @Test
    public void configChecksRejectIncompleteEntries() {
        // Each check is given exactly one gap. The thinking part has no url, the second
        // attribution entry has no type, and the ads entry has no appKey.
        ConfigurationList.parse("{\"thinking\":{\"appName\":\"game\",\"appId\":\"id\"},"
                + "\"attribution\":{\"list\":[{\"type\":\"af\",\"appKey\":\"k\"},{\"appKey\":\"k2\"}]},"
                + "\"ads\":{\"list\":[{\"type\":\"sigmob\",\"channel\":\"oppo\",\"rewardId\":\"rv\"}]}}");
        JsonRootBean root = ConfigurationList.getJsonRootBean();
        assertFalse("no url", ConfigurationList.checkEventTracking(root.getThinking()));
        assertFalse("an entry without type", ConfigurationList.checkAttribution(root.getAttribution()));
        assertFalse("no app key", ConfigurationList.checkAds(root.getAds().getList().get(0)));
        // setUp had stored "rv-1", yet after this parse the reward id reads empty.
        assertEquals("", Util_CommPrefers.getAdRewardId());

        // An attribution list with no entries fails the check, as does a null ads entry.
        ConfigurationList.parse("{\"attribution\":{\"list\":[]}}");
        assertFalse("empty list", ConfigurationList.checkAttribution(ConfigurationList.getJsonRootBean().getAttribution()));
        assertFalse("no entry", ConfigurationList.checkAds(null));
        // Text that is not JSON leaves an empty config instead of throwing, and its thinking part
        // still fails the check.
        ConfigurationList.parse("not json");
        assertFalse("bad text leaves an empty config", ConfigurationList.checkEventTracking(ConfigurationList.getJsonRootBean().getThinking()));
    }

    @Test
    public void aTaskRemovedBeforeItsTimeDoesNotRun() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        Runnable task = () -> ran.set(true);
        Util_WorkExecutor.execute(task, 200, TimeUnit.MILLISECONDS);
        Util_WorkExecutor.remove(task);
        CountDownLatch later = new CountDownLatch(1);
        // The second task acts as a clock. Once it has run at 400 ms, the removed task's 200 ms
        // time has passed, so ran staying false shows the removal took effect.
        Util_WorkExecutor.execute(later::countDown, 400, TimeUnit.MILLISECONDS);
        assertTrue(later.await(5, TimeUnit.SECONDS));
        assertFalse(ran.get());
    }
}
