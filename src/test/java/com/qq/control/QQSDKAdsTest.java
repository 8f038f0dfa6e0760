/*
 * Exercises QQSDKAds across rewarded, interstitial, banner, splash and native formats, using
 * WindMillStandIn and PangleStandIn. These answer loads, fail on demand through loadError or
 * errorCode, and fire clicks or dislikes. Each test resets SdkState, reloads config, builds a
 * fresh activity, starts ads for a chosen adLoadType and runs queued work with SdkState.idle.
 * Outcomes are read from three places: the Listener's calls list, the game messages SdkState
 * collects from a messageCount mark onward, and the codes the show methods return.
 */
package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.PangleStandIn;
import com.qq.control.adsmanager.AdsManager;
import com.qq.control.banner.BannerAdStateListener;
import com.qq.control.banner.INativeBanner;
import com.qq.control.banner.SingleBannerManager;
import com.qq.control.interstitial.InterAdLoadListener;
import com.qq.control.interstitial.InterstitialAdStateListener;
import com.qq.control.natives.NativeLoadListener;
import com.qq.control.natives.NativeStateListener;
import com.qq.control.reward.RewardAdLoadListener;
import com.qq.control.reward.RewardVideoStateListener;
import com.qq.control.reward.SingleRvManager;
import com.qq.control.reward.WaterfallsFlowRvManager;
import com.qq.control.splash.SplashStateListener;
import com.qq.tools.ToolsUtil;
import com.qq.tools.gruoptest.HttpConfigManager;
import com.qq.tools.savedata.Util_CommPrefers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.WindMillStandIn;
import com.windmill.sdk.banner.WMBannerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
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
    /**
     * Listener calls in arrival order, one word per call kind. JUnit gives each test a new
     * instance, so the list starts empty.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        SdkState.reset();
        ToolsUtil.initConfig(RuntimeEnvironment.getApplication());
        // A real Robolectric activity hosts the banner, splash and native views, which the tests
        // find in its content view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Ads init as the game starts it, in a build that needs no OAID wait. */
    private void initAds(int adLoadType) {
        // adLoadType picks the rewarded manager, where 1 and 2 select the waterfall. rv_mode is
        // the experiment consulted for type 3, and Sigmob is the network.
        SdkState.adsConfig(false, adLoadType, "rv_mode", SdkState.SIGMOB);
        QQSDKInit.instance().initAds(activity);
        // Lets the platform start and the loads that init triggers finish before the test
        // continues.
        SdkState.idle(5);
    }

    /** Every format's Java listener: each call is recorded by its kind. */
    private class Listener implements RewardAdLoadListener, RewardVideoStateListener, InterAdLoadListener,
            InterstitialAdStateListener, BannerAdStateListener, SplashStateListener, NativeLoadListener, NativeStateListener {
        /**
         * Load callbacks from the different listener interfaces all record the same word, so
         * expected sequences read alike for every format.
         */
        @Override
        public void onLoaded() {
            calls.add("loaded");
        }

        @Override
        public void onAdLoad() {
            calls.add("loaded");
        }

        @Override
        public void onLoadFailed(String error) {
            calls.add("loadFailed");
        }

        @Override
        public void onFailed(String error) {
            calls.add("loadFailed");
        }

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

        @Override
        public void onImpression() {
            calls.add("impression");
        }

        /**
         * Splash and native impressions record the same word as the banner's onImpression.
         */
        @Override
        public void onSplashImpression() {
            calls.add("impression");
        }

        @Override
        public void onNativeImpression() {
            calls.add("impression");
        }
    }

    private final Listener listener = new Listener();

    @Test
    public void rewardedVideoLoadsShowsAndRewards() throws Exception {
        initAds(0);
        QQSDKAds ads = QQSDKAds.instance();
        // Messages counted so far come from init, so messagesSince(from) returns only those this
        // test causes.
        int from = SdkState.messageCount();
        ads.loadRewardVideo(activity, listener);
        SdkState.idle(1);
        assertTrue(ads.getRvLoadStates());
        // The max eCPM is the network's value divided by 100: 100 fen reads as 1.0.
        assertEquals("100 fen", "1.0", ads.getRvMaxEcpm());

        assertEquals(1, ads.showRewardVideo(activity, "level_end", listener));
        SdkState.idle(1);
        assertEquals("then the next one loads", Arrays.asList("loaded", "open", "rewarded", "complete", "close", "loaded"), calls);
        List<String> messages = SdkState.messagesSince(from);
        // Message 2 falls between open and reward. It is the impression, parsed separately below.
        assertEquals(Arrays.asList("Callback(REWARD_LOADED)", "Callback(REWARD_OPEN)"), messages.subList(0, 2));
        assertEquals(Arrays.asList("Callback(USER_REWARD)", "Callback(REWARD_CLOSE)", "Callback(REWARD_LOADED)"),
                messages.subList(3, 6));
        JSONObject impression = impression(messages.get(2));
        assertEquals("reward", impression.getString("adtype"));
        assertEquals("Sigmob", impression.getString("networkName"));
        assertEquals("1.0", impression.getString("ecpm"));
        assertEquals("level_end", impression.getString("scenes"));
        assertTrue("the next one loaded after the close", ads.getRvLoadStates());
    }

    @Test
    public void showCodesTellWhyNothingPlays() throws Exception {
        // Config alone, without initAds, leaves ads uninitialised, so the show answers 0.
        SdkState.adsConfig(false, 0, "", SdkState.SIGMOB);
        assertEquals("ads not initialised", 0, QQSDKAds.instance().showRewardVideo(activity, "s"));

        // Every load fails with no fill until loadError is cleared again.
        WindMillStandIn.loadError = new WindMillError(500, "no fill");
        int from = SdkState.messageCount();
        QQSDKInit.instance().initAds(activity);
        // the game may call before INIT_SUCCEED, while the platform still starts
        QQSDKAds.instance().setRewardAdLoadListener(listener);
        assertEquals("not initialised yet", 0, QQSDKAds.instance().showRewardVideo(activity, "s"));
        SdkState.idle(5);
        assertEquals(Arrays.asList("loadFailed"), calls);
        assertTrue(SdkState.messagesSince(from).contains("Callback(REWARD_FAILED)"));
        // After a failed load, the first show answers 3150 and starts a new load. A second show
        // right after answers 3199.
        assertEquals("the last load found nothing", 3150, QQSDKAds.instance().showRewardVideo(activity, "s"));
        assertEquals("shown too soon", 3199, QQSDKAds.instance().showRewardVideo(activity, "s"));

        WindMillStandIn.loadError = null;
        // Loads succeed again. Idling and sleeping give the reload started by the failed show time
        // to finish before the show that must succeed.
        SdkState.idle(2);
        Thread.sleep(1000);
        assertEquals("the failed show loaded again", 1, QQSDKAds.instance().showRewardVideo(activity, "s"));
    }

    private static void remote(String key, String value) {
        // Setting initABSuccess makes ABTest read the injected map entry as a received remote
        // config value.
        ReflectionHelpers.setField(HttpConfigManager.getSingleInstance(), "initABSuccess", true);
        ReflectionHelpers.<Map<String, String>>getStaticField(ABTest.class, "mapConfig").put(key, value);
    }

    @Test
    public void theRewardedManagerFollowsAdLoadTypeAbGroupAndRemoteConfig() throws Exception {
        AdsManager manager = AdsManager.instance();
        // Types 1 and 2 select the waterfall, and 0 and 7 select the single manager. Type 3 also
        // selects the single manager here because rv_mode has no group yet.
        for (int type : new int[]{0, 1, 2, 3, 7}) {
            SdkState.adsConfig(false, type, "rv_mode", SdkState.SIGMOB);
            assertEquals("adLoadType " + type, type == 1 || type == 2, manager.LoadOnAdModel() instanceof WaterfallsFlowRvManager);
        }
        // With rv_mode stored as group b, type 3 switches to the waterfall.
        Util_CommPrefers.putString("rv_mode", "b");
        SdkState.adsConfig(false, 3, "rv_mode", SdkState.SIGMOB);
        assertTrue("3, group b", manager.LoadOnAdModel() instanceof WaterfallsFlowRvManager);

        initAds(0);
        assertTrue(manager.LoadOnAdModel() instanceof SingleRvManager);
        // A remote sdk_adloadtype of 1 overrides the configured type 0 even after init.
        remote("sdk_adloadtype", "1");
        assertTrue("remote config wins", manager.LoadOnAdModel() instanceof WaterfallsFlowRvManager);
        // The newly chosen manager has loaded nothing, so the show answers 3190 and starts its
        // load.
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
        // Each probe eCPM in fen maps to the price group sent to the network under custom key S:
        // 180000 gives 1, 95000 gives 2, and so on down to 0, which gives 6.
        String[][] groups = {{"180000", "1"}, {"95000", "2"}, {"40000", "3"}, {"20000", "4"}, {"8000", "5"}, {"0", "6"}};
        for (String[] priceAndGroup : groups) {
            WindMillStandIn.eCPM = priceAndGroup[0];
            // Each round reselects the manager and calls init before loading, so every eCPM gets
            // one probe of its own.
            AdsManager.instance().LoadOnAdModel();
            waterfall.init();
            waterfall.loadReward(activity, null);
            SdkState.idle(1);
            assertEquals("eCPM " + priceAndGroup[0] + " fen", priceAndGroup[1], WindMillStandIn.customMap.get("S"));
            // Each round leaves two ads in the waterfall: the probe and the load for its price
            // group.
            assertEquals(2, waterfall.ClcHasAdsCount());
        }
        assertEquals("a slot at eCPM 0 still shows", 1, QQSDKAds.instance().showRewardVideo(activity, "s"));
    }

    /** The last view added to the activity's content, as addContentView puts it. */
    private View lastContentView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private static JSONObject impression(String message) throws Exception {
        // Strips the ImpressionCallback( prefix and the closing parenthesis, leaving the JSON
        // payload.
        assertTrue(message, message.startsWith("ImpressionCallback("));
        return new JSONObject(message.substring("ImpressionCallback(".length(), message.length() - 1));
    }

    @Test
    public void interstitialLoadsShowsResetsAndRecordsItsRevenue() throws Exception {
        // The interstitial's revenue event is read from this server further down.
        try (AnalyticsServer analytics = new AnalyticsServer("interstitial")) {
            // 250 fen, so every eCPM below reads 2.5.
            WindMillStandIn.eCPM = "250";
            initAds(0);
            QQSDKAds ads = QQSDKAds.instance();
            assertEquals("auto-loaded at init: 250 fen, in yuan as the rewarded one", "2.5", ads.getInMaxEcpm());
            assertEquals(ads.getRvMaxEcpm(), ads.getInMaxEcpm());
            int from = SdkState.messageCount();
            ads.loadInterstitial(activity, listener);
            SdkState.idle(1);
            assertEquals(1, ads.showInterstitial(activity, "pause", listener));
            // The slot is emptied while the ad plays, so the max eCPM drops to 0.0 until the close
            // reloads it.
            assertEquals("nothing loaded while it plays", "0.0", ads.getInMaxEcpm());
            // This click also ends the interstitial: close comes before click in both the listener
            // calls and the messages.
            WindMillStandIn.click();
            SdkState.idle(1);
            assertEquals("reloaded on close", "2.5", ads.getInMaxEcpm());
            assertEquals(Arrays.asList("loaded", "open", "close", "click", "loaded"), calls);
            List<String> messages = SdkState.messagesSince(from);
            assertEquals(Arrays.asList("Callback(INTERSTITIAL_LOADED)", "Callback(INTERSTITIAL_OPEN)"), messages.subList(0, 2));
            assertEquals(Arrays.asList("Callback(INTERSTITIAL_CLOSE)", "Callback(INTERSTITIAL_CLICK)",
                    "Callback(INTERSTITIAL_LOADED)"), messages.subList(3, 6));
            JSONObject shown = impression(messages.get(2));
            assertEquals("inter", shown.getString("adtype"));
            assertEquals("2.5", shown.getString("ecpm"));
            assertEquals("pause", shown.getString("scenes"));
            // The revenue event carries its params as a JSON string holding an array, and entry 0
            // describes this interstitial.
            JSONObject record = analytics.await(AnalyticsServer.event("game_task_ad_content__imuserdata")).getJSONObject("properties");
            JSONObject revenue = new JSONArray(record.getString("params")).getJSONObject(0);
            assertEquals("inter", revenue.getString("ad_type"));
            assertEquals(2.5, revenue.getDouble("dk_ecpm"), 0);

            WindMillStandIn.loadError = new WindMillError(500, "no fill");
            // Reset empties the slot at once and starts a reload, which fails while loadError is
            // set.
            ads.resetInterAds();
            assertEquals("0.0", ads.getInMaxEcpm());
            SdkState.idle(1);
            // Index 6 is the first message after the five show messages and the impression.
            assertEquals("Callback(INTERSTITIAL_FAILED)", SdkState.messagesSince(from).get(6));
            assertEquals("the reset's load found nothing", 3250, ads.showInterstitial(activity, "pause"));
            WindMillStandIn.loadError = null;
            SdkState.idle(1);
            assertEquals("the failed show loaded again", 1, ads.showInterstitial(activity, "pause"));
        }
    }

    @Test
    public void bannerShowsAtTheTopOrBottomOfTheUnityHostOrInAContainer() throws Exception {
        initAds(0);
        QQSDKAds ads = QQSDKAds.instance();
        int from = SdkState.messageCount();
        // true places the banner at the top. Its host is the last view added to the content.
        ads.showBanner(activity, true);
        SdkState.idle(1);
        ViewGroup host = (ViewGroup) lastContentView();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) host.getLayoutParams()).gravity);
        assertTrue(host.getChildAt(0) instanceof WMBannerView);
        // hideBanner removes the banner view but keeps the host, which the next show reuses and
        // moves to the bottom.
        ads.hideBanner();
        assertEquals(0, host.getChildCount());
        ads.showBanner(activity, false);
        SdkState.idle(1);
        assertEquals(host, lastContentView());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) host.getLayoutParams()).gravity);
        WindMillStandIn.click();
        SdkState.idle(1);
        List<String> messages = SdkState.messagesSince(from);
        // Five messages: each of the two impressions is followed by its ImpressionCallback, and
        // then comes the click.
        assertEquals(5, messages.size());
        assertEquals(Arrays.asList("Callback(BANNER_IMPRESSION)", "Callback(BANNER_IMPRESSION)", "Callback(BANNER_CLICK)"),
                Arrays.asList(messages.get(0), messages.get(2), messages.get(4)));
        assertEquals("banner", impression(messages.get(1)).getString("adtype"));

        FrameLayout container = new FrameLayout(activity);
        // A container passed in by the game is filled instead of the shared host.
        ads.showBanner(activity, container, listener);
        SdkState.idle(1);
        assertTrue(container.getChildAt(0) instanceof WMBannerView);
        // createBanner makes a separate banner for placement bn-2, and hiding it leaves the game's
        // banner in place.
        INativeBanner own = ads.createBanner(activity, "bn-2");
        FrameLayout ownContainer = new FrameLayout(activity);
        own.showBanner(ownContainer, listener);
        SdkState.idle(1);
        WindMillStandIn.click();
        SdkState.idle(1);
        assertTrue(ownContainer.getChildAt(0) instanceof WMBannerView);
        // The listener sees load and impression for each of the two banners, then a single click.
        assertEquals(Arrays.asList("loaded", "impression", "loaded", "impression", "click"), calls);
        own.hideBanner();
        assertEquals(0, ownContainer.getChildCount());
        assertTrue("the game's banner stays", container.getChildAt(0) instanceof WMBannerView);
    }

    @Test
    public void aFailedBannerRetriesEveryFiveSecondsUpToTenTimes() throws Exception {
        initAds(0);
        QQSDKAds ads = QQSDKAds.instance();
        WindMillStandIn.loadError = new WindMillError(500, "no fill");
        int from = SdkState.messageCount();
        // The first load fails. After loadError clears, a retry about five seconds later fills the
        // banner.
        ads.showBanner(activity, false);
        SdkState.idle(1);
        WindMillStandIn.loadError = null;
        Thread.sleep(5500);
        SdkState.idle(1);
        assertTrue("the retry filled", SdkState.messagesSince(from).contains("Callback(BANNER_IMPRESSION)"));

        ads.hideBanner();
        WindMillStandIn.loadError = new WindMillError(500, "no fill");
        ads.showBanner(activity, false);
        // Setting the count to ten spends the retries, so once the failing load returns no further
        // attempt is made.
        SingleBannerManager.getInstance().getBannerWrapper().setmCurrentRequestCount(10);
        SdkState.idle(1);
        WindMillStandIn.loadError = null;
        from = SdkState.messageCount();
        Thread.sleep(5500);
        SdkState.idle(1);
        assertEquals("ten retries done: no more", 0, SdkState.messagesSince(from).size());
    }

    /** Ads init in a CN build: after the OAID lookup that analytics starts. */
    private void initCnAds() {
        SdkState.adsConfig(true, 0, "", SdkState.SIGMOB);
        QQSDKInit.instance().initAds(activity);
        QQSDKInit.instance().initAnalytics();
        // The longer idle covers the OAID lookup and the platform start that waits for it.
        SdkState.idle(15);
    }

    @Test
    public void splashLoadsAndCoversTheHostUntilItCloses() throws Exception {
        initCnAds();
        QQSDKAds ads = QQSDKAds.instance();
        int from = SdkState.messageCount();
        ads.loadSplash(activity, listener);
        SdkState.idle(1);
        // true covers the host: the splash view is added to the activity content at full height.
        assertEquals(1, ads.showSplash(activity, "launch", true));
        View cover = lastContentView();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, cover.getLayoutParams().height);
        SdkState.idle(1);
        assertEquals(1, ((ViewGroup) cover).getChildCount());
        // A click on the splash also closes it, and the close removes the cover.
        WindMillStandIn.click();
        SdkState.idle(3);
        assertNull("gone on close", cover.getParent());
        assertEquals(Arrays.asList("loaded", "impression", "click", "close"), calls);
        List<String> messages = SdkState.messagesSince(from);
        assertEquals(Arrays.asList("Callback(SPLASH_LOADED)", "Callback(SPLASH_IMPRESSION)"), messages.subList(0, 2));
        assertEquals("splash", impression(messages.get(2)).getString("adtype"));
        assertEquals("Callback(SPLASH_CLICK)", messages.get(3));

        FrameLayout container = new FrameLayout(activity);
        // The splash was consumed by the last show, so this show answers 0 and starts a load, and
        // the next one succeeds.
        assertEquals("shown already: a load starts", 0, ads.showSplash(activity, "launch", container));
        SdkState.idle(1);
        assertEquals(1, ads.showSplash(activity, "launch", container));
        SdkState.idle(1);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void noSplashOutsideCn() {
        initAds(0);
        QQSDKAds ads = QQSDKAds.instance();
        int from = SdkState.messageCount();
        ads.loadSplash(activity, listener);
        // Outside a CN build both show variants answer 0, and even after idling nothing loads and
        // no message reaches the game.
        assertEquals(0, ads.showSplash(activity, "launch", true));
        assertEquals(0, ads.showSplash(activity, "launch", new FrameLayout(activity)));
        SdkState.idle(5);
        assertEquals(Arrays.asList(), calls);
        assertEquals(Arrays.asList(), SdkState.messagesSince(from));
    }

    @Test
    public void nativeShowsWhereTheGameSaysUntilHidden() throws Exception {
        initAds(0);
        QQSDKAds ads = QQSDKAds.instance();
        int from = SdkState.messageCount();
        ads.loadNative(activity, listener);
        SdkState.idle(1);
        assertEquals("shown later on the UI thread", 0, ads.showNative(activity, "menu", "0", "100", "300", "200"));
        SdkState.idle(1);
        ViewGroup root = (ViewGroup) lastContentView();
        // The native ad is wrapped in a holder with id root_native_view, which is added to the
        // content.
        assertEquals(com.qq.control.R.id.root_native_view, root.getId());
        assertEquals(1, root.getChildCount());
        // The click reaches the game as a message, but the Java listener records only the load.
        PangleStandIn.click();
        SdkState.idle(1);
        ads.hideNative();
        SdkState.idle(1);
        assertEquals(0, root.getChildCount());
        assertEquals(Arrays.asList("loaded"), calls);
        List<String> messages = SdkState.messagesSince(from);
        assertEquals(Arrays.asList("Callback(NATIVE_LOADED)", "Callback(NATIVE_IMPRESSION)"), messages.subList(0, 2));
        assertEquals("native", impression(messages.get(2)).getString("adtype"));
        assertEquals("menu", impression(messages.get(2)).getString("scenes"));
        assertEquals(Arrays.asList("Callback(NATIVE_CLICK)"), messages.subList(3, messages.size()));
    }

    @Test
    public void nativeShowCodesTellWhyNothingShows() {
        initAds(0);
        QQSDKAds ads = QQSDKAds.instance();
        FrameLayout container = new FrameLayout(activity);
        assertEquals("never loaded: a load starts", 3402, ads.showNative(activity, listener, "s", container));
        assertEquals("loading", 3410, ads.showNative(activity, listener, "s", container));
        // After idling, the load started by the 3402 show has finished, so this show succeeds.
        SdkState.idle(1);
        assertEquals(1, ads.showNative(activity, listener, "s", container));
        SdkState.idle(1);
        ads.hideNative();
        SdkState.idle(1);
        // A hidden ad that has already made its impression is not shown again: the show answers
        // 3420 and loads anew.
        assertEquals("hidden after its impression", 3420, ads.showNative(activity, listener, "s", container));
        SdkState.idle(1);
        assertEquals(1, ads.showNative(activity, listener, "s", container));
        SdkState.idle(1);
        assertEquals("shown again after a hide", View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        // A player dislike removes the ad and reaches the listener as a close.
        PangleStandIn.dislike(0, "not interested");
        SdkState.idle(1);
        assertEquals(0, container.getChildCount());
        assertEquals("closed by the player", 3430, ads.showNative(activity, listener, "s", container));
        // From here loads fail with this code, so the reload started by the 3430 show fails as
        // well.
        PangleStandIn.errorCode = 40001;
        SdkState.idle(1);
        assertEquals("the last load failed", 3450, ads.showNative(activity, listener, "s", container));
        // Impressions from the two successful shows and the close from the dislike; no load
        // callback reaches this listener.
        assertEquals(Arrays.asList("impression", "impression", "close"), calls);
    }

    @Test
    public void everyFormatsImpressionReachesTheImpressionListenerBesideTheGame() throws Exception {
        List<String> ltvData = new ArrayList<>();
        // Set before init so that every format's impression passes through it.
        QQSDKAds.instance().setAdImpressionListener(ltvData::add);
        initCnAds();
        QQSDKAds ads = QQSDKAds.instance();
        // Rewarded and interstitial are auto-loaded at init. Splash and native are loaded here,
        // and the banner loads when shown.
        ads.loadSplash(activity);
        ads.loadNative(activity);
        SdkState.idle(1);
        int from = SdkState.messageCount();
        assertEquals(1, ads.showRewardVideo(activity, "s"));
        assertEquals(1, ads.showInterstitial(activity, "s"));
        ads.showBanner(activity, false);
        assertEquals(1, ads.showSplash(activity, "s", new FrameLayout(activity)));
        ads.showNative(activity, "s", "0", "0", "300", "200");
        SdkState.idle(5);
        List<String> types = new ArrayList<>();
        for (String data : ltvData) {
            types.add(new JSONObject(data).getString("adtype"));
            // Each impression payload reaches both the listener and the game, with the same text
            // inside ImpressionCallback.
            assertTrue(SdkState.messagesSince(from).contains("ImpressionCallback(" + data + ")"));
        }
        // Sorted so the check does not depend on the order in which formats report.
        types.sort(null);
        assertEquals(Arrays.asList("banner", "inter", "native", "reward", "splash"), types);
    }

    @Test
    public void theWaterfallKeepsTheGamesLoadListenerThroughItsOwnReloads() {
        initAds(1);
        QQSDKAds ads = QQSDKAds.instance();
        ads.loadRewardVideo(activity, listener);
        SdkState.idle(1);
        assertEquals(1, ads.showRewardVideo(activity, "s"));
        SdkState.idle(1);
        // Three loads arrive: the first load, the probe after the close and the load at the
        // probe's price group, all on the game's listener.
        assertEquals("the probe after the close, then the load at its price", Arrays.asList("loaded", "loaded", "loaded"), calls);
    }

    @Test
    public void nativeShownAgainForTheGameReplacesItsEarlierHolder() {
        initAds(0);
        QQSDKAds ads = QQSDKAds.instance();
        ads.loadNative(activity);
        SdkState.idle(1);
        ads.showNative(activity, "menu", "0", "100", "300", "200");
        // The second show arrives before the first has been placed, and it must replace the holder
        // so only one remains in the content.
        ads.showNative(activity, "menu", "0", "100", "300", "200");
        SdkState.idle(1);
        ViewGroup content = activity.findViewById(android.R.id.content);
        int holders = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            holders += content.getChildAt(i).getId() == com.qq.control.R.id.root_native_view ? 1 : 0;
        }
        assertEquals(1, holders);
    }

    @Test
    public void adsWhoseNetworkGivesNoECpmLoadAndShowAtNoPrice() throws Exception {
        List<String> ltvData = new ArrayList<>();
        QQSDKAds.instance().setAdImpressionListener(ltvData::add);
        // With an empty eCPM from the network, ads still load and show, and their impressions
        // report ecpm 0.
        WindMillStandIn.eCPM = "";
        initAds(0);
        QQSDKAds ads = QQSDKAds.instance();
        assertTrue(ads.getRvLoadStates());
        assertEquals(1, ads.showInterstitial(activity, "s"));
        assertEquals(1, ads.showRewardVideo(activity, "s"));
        SdkState.idle(1);
        // Only the interstitial and the rewarded video were shown, so there are exactly two
        // impressions.
        assertEquals(2, ltvData.size());
        for (String data : ltvData) {
            assertEquals(0, new JSONObject(data).getDouble("ecpm"), 0);
        }
    }
}
