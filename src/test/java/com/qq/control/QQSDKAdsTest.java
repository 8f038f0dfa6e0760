package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qq.control.adsmanager.AdsManager;
import com.qq.control.reward.RewardAdLoadListener;
import com.qq.control.reward.RewardVideoStateListener;
import com.qq.control.reward.SingleRvManager;
import com.qq.control.reward.WaterfallsFlowRvManager;
import com.qq.tools.ToolsUtil;
import com.qq.tools.gruoptest.HttpConfigManager;
import com.qq.tools.savedata.Util_CommPrefers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.WindMillStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QQSDKAdsTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        SdkState.reset();
        ToolsUtil.initConfig(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Ads init as the game starts it, in a build that needs no OAID wait. */
    private void initAds(int adLoadType) {
        SdkState.adsConfig(false, adLoadType, "rv_mode", SdkState.SIGMOB);
        QQSDKInit.instance().initAds(activity);
        SdkState.idle(5);
    }

    private final RewardAdLoadListener loadListener = new RewardAdLoadListener() {
        @Override
        public void onLoaded() {
            calls.add("loaded");
        }

        @Override
        public void onLoadFailed(String error) {
            calls.add("loadFailed");
        }
    };

    private final RewardVideoStateListener stateListener = new RewardVideoStateListener() {
        @Override
        public void onOpen() {
            calls.add("open");
        }

        @Override
        public void onPlayFailed(String error) {
            calls.add("playFailed");
        }

        @Override
        public void onClick() {
            calls.add("click");
        }

        @Override
        public void onComplete(String transId) {
            calls.add("complete");
        }

        @Override
        public void onUserRewarded(String transId) {
            calls.add("rewarded");
        }

        @Override
        public void onClose() {
            calls.add("close");
        }
    };

    @Test
    public void rewardedVideoLoadsShowsAndRewards() throws Exception {
        initAds(0);
        QQSDKAds ads = QQSDKAds.instance();
        int from = SdkState.messageCount();
        ads.loadRewardVideo(activity, loadListener);
        SdkState.idle(1);
        assertTrue(ads.getRvLoadStates());
        assertEquals("100 fen", "1.0", ads.getRvMaxEcpm());

        assertEquals(1, ads.showRewardVideo(activity, "level_end", stateListener));
        SdkState.idle(1);
        assertEquals("then the next one loads", Arrays.asList("loaded", "open", "rewarded", "complete", "close", "loaded"), calls);
        List<String> messages = SdkState.messagesSince(from);
        assertEquals(Arrays.asList("Callback(REWARD_LOADED)", "Callback(REWARD_OPEN)"), messages.subList(0, 2));
        assertEquals(Arrays.asList("Callback(USER_REWARD)", "Callback(REWARD_CLOSE)", "Callback(REWARD_LOADED)"),
                messages.subList(3, 6));
        JSONObject impression = new JSONObject(messages.get(2).substring("ImpressionCallback(".length(), messages.get(2).length() - 1));
        assertEquals("reward", impression.getString("adtype"));
        assertEquals("Sigmob", impression.getString("networkName"));
        assertEquals("1.0", impression.getString("ecpm"));
        assertEquals("level_end", impression.getString("scenes"));
        assertTrue("the next one loaded after the close", ads.getRvLoadStates());
    }

    @Test
    public void showCodesTellWhyNothingPlays() throws Exception {
        SdkState.adsConfig(false, 0, "", SdkState.SIGMOB);
        assertEquals("ads not initialised", 0, QQSDKAds.instance().showRewardVideo(activity, "s"));

        WindMillStandIn.loadError = new WindMillError(500, "no fill");
        int from = SdkState.messageCount();
        QQSDKInit.instance().initAds(activity);
        // the game may call before INIT_SUCCEED, while the platform still starts
        QQSDKAds.instance().setRewardAdLoadListener(loadListener);
        assertEquals("not initialised yet", 0, QQSDKAds.instance().showRewardVideo(activity, "s"));
        SdkState.idle(5);
        assertEquals(Arrays.asList("loadFailed"), calls);
        assertTrue(SdkState.messagesSince(from).contains("Callback(REWARD_FAILED)"));
        assertEquals("the last load found nothing", 3150, QQSDKAds.instance().showRewardVideo(activity, "s"));
        assertEquals("shown too soon", 3199, QQSDKAds.instance().showRewardVideo(activity, "s"));

        WindMillStandIn.loadError = null;
        SdkState.idle(2);
        Thread.sleep(1000);
        assertEquals("the failed show loaded again", 1, QQSDKAds.instance().showRewardVideo(activity, "s"));
    }

    private static void remote(String key, String value) {
        ReflectionHelpers.setField(HttpConfigManager.getSingleInstance(), "initABSuccess", true);
        ReflectionHelpers.<Map<String, String>>getStaticField(ABTest.class, "mapConfig").put(key, value);
    }

    @Test
    public void theRewardedManagerFollowsAdLoadTypeAbGroupAndRemoteConfig() throws Exception {
        AdsManager manager = AdsManager.instance();
        for (int type : new int[]{0, 1, 2, 3, 7}) {
            SdkState.adsConfig(false, type, "rv_mode", SdkState.SIGMOB);
            assertEquals("adLoadType " + type, type == 1 || type == 2, manager.LoadOnAdModel() instanceof WaterfallsFlowRvManager);
        }
        Util_CommPrefers.putString("rv_mode", "b");
        SdkState.adsConfig(false, 3, "rv_mode", SdkState.SIGMOB);
        assertTrue("3, group b", manager.LoadOnAdModel() instanceof WaterfallsFlowRvManager);

        initAds(0);
        assertTrue(manager.LoadOnAdModel() instanceof SingleRvManager);
        remote("sdk_adloadtype", "1");
        assertTrue("remote config wins", manager.LoadOnAdModel() instanceof WaterfallsFlowRvManager);
        assertEquals("switched after init: nothing loaded yet, a load starts", 3190, QQSDKAds.instance().showRewardVideo(activity, "s"));
        SdkState.idle(2);
        Thread.sleep(1000);
        assertTrue(QQSDKAds.instance().getRvLoadStates());
        assertEquals(1, QQSDKAds.instance().showRewardVideo(activity, "s"));
    }

    @Test
    public void theWaterfallLoadsThePriceGroupOfItsProbe() {
        initAds(1);
        remote("sdk_isMixInter", "false");
        WaterfallsFlowRvManager waterfall = WaterfallsFlowRvManager.getInstance();
        String[][] groups = {{"180000", "1"}, {"95000", "2"}, {"40000", "3"}, {"20000", "4"}, {"8000", "5"}, {"0", "6"}};
        for (String[] priceAndGroup : groups) {
            WindMillStandIn.eCPM = priceAndGroup[0];
            AdsManager.instance().LoadOnAdModel();
            waterfall.init();
            waterfall.loadReward(activity, null);
            SdkState.idle(1);
            assertEquals("eCPM " + priceAndGroup[0] + " fen", priceAndGroup[1], WindMillStandIn.customMap.get("S"));
            assertEquals(2, waterfall.ClcHasAdsCount());
        }
        assertEquals("a slot at eCPM 0 still shows", 1, QQSDKAds.instance().showRewardVideo(activity, "s"));
    }
}
