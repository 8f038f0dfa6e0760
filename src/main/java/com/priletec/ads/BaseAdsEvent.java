/*
 * Connects one activity to the OmAds mediation SDK and reports each ad event to the game engine,
 * an optional state listener and analytics. initAds reads the app key and channel from the
 * manifest on the main thread and starts the SDK. On the first successful start it records init
 * analytics and registers listeners for rewarded video, interstitial and inters-page ads. Each SDK
 * callback becomes a state tag for AdsStateChangeListener, a message through AdsCallbackCenter and
 * events through ThinkingManager and Analytics. Impressions go to ThinkingTaskEvent, which builds
 * revenue data and passes eCPMs to reportAdEvent, where a remotely configured average-eCPM rule
 * decides whether a tracking event fires.
 */
package com.priletec.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dk.thinking.AsdLog;
import com.dk.thinking.DeviceUtil;
import com.dk.thinking.ThinkingManager;
import com.dk.thinking.ThinkingPrefers;
import com.mitavio.sdk.InitCallback;
import com.mitavio.sdk.InitConfiguration;
import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.interspage.IntersPageAd;
import com.mitavio.sdk.interspage.IntersPageAdListener;
import com.mitavio.sdk.interstitial.InterstitialAd;
import com.mitavio.sdk.interstitial.InterstitialAdListener;
import com.mitavio.sdk.utils.AdScenesManager;
import com.mitavio.sdk.utils.AdsPrefersUtils;
import com.mitavio.sdk.utils.cache.DataCache;
import com.mitavio.sdk.utils.model.Configurations;
import com.mitavio.sdk.utils.model.Scene;
import com.mitavio.sdk.video.RewardedVideoAd;
import com.mitavio.sdk.video.RewardedVideoListener;
import com.priletec.analytics.Analytics;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAdsEvent {
    /**
     * Weak so this object does not keep the activity alive. initAds replaces it once its posted
     * runnable runs, and every hasXxx(Activity) call replaces it at once. hasActivity guards reads
     * that may find it cleared.
     */
    public WeakReference<Activity> mRefAct;
    /**
     * Read from the manifest flag DEBUG_MODEL in initAds. It selects the log level in log and
     * turns on SDK and AsdLog logging.
     */
    public boolean mDebug;
    /**
     * The banner, splash and native ids are filled by onInitAdsEvent from the SDK's stored params,
     * with "" when a key is absent.
     */
    public String mBannerId;
    public String mSplashId;
    public String mNativeId;
    /**
     * Set true when an interstitial or inters-page ad shows, and when a rewarded video shows or
     * starts. Set false on close or show failure. onBannerImpression reads it to drop banner
     * impressions while a full-screen ad is up.
     */
    private boolean mIsAdShowing = false;
    /**
     * Keeps the post-init work in InitCallback.onSuccess to a single run, even if initAds runs
     * again or the SDK reports success more than once.
     */
    private boolean mIsInitSdkSuccess = false;
    /**
     * Makes initAdsConfigEvent send the INIT_ADS analytics event and the install_store
     * once-property only once per instance. The engine message is still sent on every call.
     */
    private boolean mIsInitAds = false;
    /**
     * Reset on each rewarded start and set when the reward callback arrives. The close callback
     * reads it to choose between the complete path and the early-close path.
     */
    private boolean isCompleteRewardVideo;
    /**
     * Wall-clock milliseconds taken in initAdsConfigEvent. onInitAdsEvent subtracts it from the
     * success time to get the init duration.
     */
    private double startInitAdsTime;

    /**
     * Package-private and optional. Every notification below checks it for null first.
     */
    AdsStateChangeListener mAdsStateChangeListener;
    /**
     * Holds the last non-empty placement id passed to showInterstitial, showIntersPage or
     * showRewardVideo.
     */
    private String mAdSceneName;
    /**
     * Per-type impression data. The show methods write the scene name into it. ThinkingTaskEvent
     * reads the instance name, placement id, scene name and lifetime value from it.
     */
    AdImpressionData mAdImpressionData;

    /**
     * Starts empty. The first reportAdEvent that finds it empty loads it from ThinkingPrefers, and
     * later calls keep that value.
     */
    private String trackNetwork = "";
    /**
     * The reward rule from remote config: event name, eCPM threshold and required impression
     * count. While the name is empty and the count is 0, reportAdEvent parses the config again on
     * each call.
     */
    private double rewardEventECpm;
    private String rewardEventName;
    /**
     * The interstitial counterpart of the reward rule fields. It is filled in the same parse as
     * them.
     */
    private double interEventECpm;
    private String interEventName;
    private int rewardEventCount;
    private int interEventCount;

    /**
     * Impression eCPMs kept as strings. Each list is replaced by the comma-separated history from
     * AdsPrefers during a successful config parse, then grows by one entry for each reported
     * impression.
     */
    private List<String> rewardLocalECpm = new ArrayList<>();
    private List<String> interLocalECpm = new ArrayList<>();

    /**
     * Pass null to stop state notifications. Every caller checks for null.
     */
    void setAdsStateChangeListener(AdsStateChangeListener listener) {
        mAdsStateChangeListener = listener;
    }

    /**
     * Posts all work to the main looper, so the manifest reads and OmAds.init run on the main
     * thread and the call returns at once. A missing app key reports INIT_FAIL and stops before
     * any SDK call. The hasXxx methods call this again whenever the SDK reports it is not
     * initialised.
     */
    void initAds(final Activity ctx) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Set inside the runnable, so mRefAct points at this activity only after the
                // posted work starts.
                mRefAct = new WeakReference<>(ctx);

                mDebug = AppUtils.readValueFromManifestForBool(ctx, "DEBUG_MODEL");
                String appKey = AppUtils.readValueFromManifestToString(ctx, "om_app_id");

                // Catches both a null and an empty app key.
                if (TextUtils.isEmpty(appKey)) {
                    log("初始化AdTiming时，广告位id位非法，初始化失败");
                    onInitFail("初始化AdTiming时，广告位id位非法，初始化失败");
                    return;
                }
                String channel = AppUtils.readValueFromManifestToString(ctx, "CHANNEL_NAME");
                // Runs before OmAds.init so that startInitAdsTime marks the start of the measured
                // init duration.
                initAdsConfigEvent(ctx, channel, mDebug);
                AsdLog.enableDebug(mDebug);
                if (mDebug) {
                    OmAds.setLogEnable(true);
                }
                log("当前渠道 == " + channel + "   当前模式=" + (mDebug ? "测试模式" : "发布模式"));

                // Both objects carry the same channel. With org.json, putting a null value removes
                // the key, so a missing channel just leaves "channel" out.
                JSONObject installJson = new JSONObject();
                JSONObject userJson = new JSONObject();
                try {
                    installJson.put("channel", channel);
                    userJson.put("channel", channel);
                } catch (Exception ignore) {
                }
                // The channel is set as an ads user property first, then the "adstart" task event
                // is logged with the same channel.
                ThinkingManager.instance().setUserPropertyAds(userJson, false);
                ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adstart", true, installJson.toString());

                InitConfiguration initConfiguration = new InitConfiguration.Builder()
                        .appKey(appKey)
                        .logEnable(mDebug)
                        .channel(channel)
                        .build();
                // Success and failure both arrive through this callback. Only the first onSuccess
                // does the setup, because mIsInitSdkSuccess guards it.
                OmAds.init(ctx, initConfiguration, new InitCallback() {
                    @Override
                    public void onSuccess() {
                        if (!mIsInitSdkSuccess) {
                            mIsInitSdkSuccess = true;
                            // onInitAdsEvent sends INIT_SUCCEED before the three ad listeners
                            // below are registered.
                            onInitAdsEvent();
                            setVideoListener();
                            setInterstitialListener();
                            setIntersPageListener();
                        }
                    }

                    @Override
                    public void onError(com.mitavio.sdk.utils.error.Error error) {
                        // The SDK error's text becomes both the INIT_FAIL message and the
                        // analytics errorcode.
                        onInitFail(error.toString());
                    }
                });
            }
        });
    }

    /**
     * Reports an init failure twice: as INIT_FAIL to the listener, and as a failed "adresult"
     * analytics event with the message under errorcode.
     */
    private void onInitFail(String msg) {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INIT_FAIL", msg);
        }
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("errorcode", msg);
        } catch (JSONException ignore) {
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adresult", false, errorJson.toString());
    }

    /**
     * Resets the start time on every call. The first call per instance also logs INIT_ADS and sets
     * install_store as a once-only user property. Every call sends INIT_ADS to the engine.
     */
    private void initAdsConfigEvent(final Activity ctx, String channel, boolean isDebug) {
        startInitAdsTime = System.currentTimeMillis();
        if (!mIsInitAds) {
            mIsInitAds = true;
            Analytics.instance().logThinkingDataEvent("INIT_ADS", null);

            JSONObject channelJson = new JSONObject();
            try {
                // When the channel is empty, an empty JSON object is still passed to
                // setThinkingDataUserOnceProperty.
                if (!TextUtils.isEmpty(channel)) {
                    channelJson.put("install_store", channel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().setThinkingDataUserOnceProperty(channelJson);

        }

        AdsCallbackCenter.sendMessageToEngine("INIT_ADS");
    }

    /**
     * Returns true when the activity is still reachable.
     */
    private boolean hasActivity() {
        return (mRefAct != null && mRefAct.get() != null);
    }

    /**
     * Runs once, after the first SDK success. It loads the stored ad ids, passes the saved real
     * country to AdsManager while the activity is reachable, and reports the init duration. It
     * then notifies INIT_SUCCEED and starts UserEventManager with the activity.
     */
    private void onInitAdsEvent() {
        mBannerId = (String) AdsPrefersUtils.getParam(DeviceUtil.getApplication(), "om_banner_id", "");
        mSplashId = (String) AdsPrefersUtils.getParam(DeviceUtil.getApplication(), "key_splash_id", "");
        mNativeId = (String) AdsPrefersUtils.getParam(DeviceUtil.getApplication(), "key_native_id", "");

        String country = "";
        if (hasActivity()) {
            country = AdsPrefers.getStringByKey(mRefAct.get(), "realCountry");
            AdsManager.instance().setRealCountry(country);
        }
        log("广告聚合/平台初始化成功　country = " + country + " bannerId = " + mBannerId + " splashId = " + mSplashId + "" + " nativeId = " + mNativeId);

        // Example: start at 1000 ms and success at 3500 ms give 2500 ms, so 2.5 s. installJson
        // stores the string "2.50" and userJson stores the number 2.5. With the "#.00" pattern,
        // 0.25 s formats as ".25".
        double lastTime = System.currentTimeMillis() - startInitAdsTime;
        JSONObject installJson = new JSONObject();
        JSONObject userJson = new JSONObject();
        double lastTimeSec = lastTime / 1000.0;

        try {
            installJson.put("duration", new DecimalFormat("#.00").format(lastTimeSec));
            userJson.put("duration", lastTimeSec);
        } catch (JSONException ignore) {
        }

        // The listener hears INIT_SUCCEED before the "adresult" task event, the INIT_SUCCEED
        // analytics event and the engine message are sent.
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INIT_SUCCEED", "");
        }

        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adresult", true, userJson.toString());

        Analytics.instance().logThinkingDataEvent("INIT_SUCCEED", installJson);
        AdsCallbackCenter.sendMessageToEngine("INIT_SUCCEED");

        // mRefAct.get() is passed without a reachability check here.
        UserEventManager.getSingleInstance().initData(mRefAct.get());
    }


    /**
     * Asks the SDK's own OmManager state rather than mIsInitSdkSuccess. It can therefore be true
     * even if the success callback has not yet run.
     */
    boolean hasInitAds() {
        return OmManager.getInstance().isInit();
    }

    /**
     * Sends BANNER_LOADED to the listener and the engine, and logs a successful "result" task
     * event tagged tech "1".
     */
    void onBannerLoaded() {
        log("banner加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_LOADED", "");
        }

        AdsCallbackCenter.sendMessageToEngine("BANNER_LOADED");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("banner", "", "1"));
    }

    /**
     * The failure message goes to the listener and into the analytics errorcode. The engine only
     * receives the BANNER_FAILED tag.
     */
    void onBannerLoadedFailed(String msg) {
        log("banner加载失败" + msg);
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_FAILED", msg);
        }

        AdsCallbackCenter.sendMessageToEngine("BANNER_FAILED");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", false, thinkingTaskArgs("banner", msg, "1"));
    }

    /**
     * Does nothing while mIsAdShowing is true, so a banner impression during a full-screen ad is
     * neither counted nor reported.
     */
    void onBannerImpression() {
        if (!mIsAdShowing) {
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("BANNER_IMPRESSION", "");
            }
            // Bumps the SDK show counter, then builds revenue data via
            // ThinkingTaskEvent("banner"). That call returns early if the banner impression data
            // has no instance name.
            ThinkingManager.instance().sdkAdShowCountAds("kkad_banner_show");
            ThinkingTaskEvent("banner");
            AdsCallbackCenter.sendMessageToEngine("BANNER_IMPRESSION");

            ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression", thinkingTaskArgs("banner", "", ""));
            //线上统计–广告展示
            JSONObject bannerShowJSon = new JSONObject();
            try {
                bannerShowJSon.put("banner_im_times", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Adds 1 to the banner_im_times user property as a cumulative counter.
            Analytics.instance().setThinkingDataUserAdd(bannerShowJSon);
        }
    }

    /**
     * Click reporting goes to the listener, the engine and a click event. No other state changes.
     */
    void onBannerClick() {
        log("banner点击");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_CLICK", "");
        }

        AdsCallbackCenter.sendMessageToEngine("BANNER_CLICK");
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("banner", "", ""));
    }


    /**
     * Maps interstitial SDK callbacks onto the onInterstitialXxx hooks. An availability change to
     * false is ignored. A show failure reuses onInterstitialLoadedFailed, so load and show
     * failures both reach the listener as INTERSTITIAL_FAILED.
     */
    private void setInterstitialListener() {
        InterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialAdAvailabilityChanged(boolean isAvailable) {
                log("onInterstitialAdAvailabilityChanged" + isAvailable);
                if (isAvailable) {
                    onInterstitialLoaded();
                }
            }

            @Override
            public void onInterstitialAdShowed(Scene scene) {
                log("onInterstitialAdShowed ");
                // Set before onInterstitialShow runs, so any banner impression from then on is
                // skipped.
                mIsAdShowing = true;
                onInterstitialShow();
            }

            @Override
            public void onInterstitialAdShowFailed(Scene scene, com.mitavio.sdk.utils.error.Error error) {
                mIsAdShowing = false;
                String msg = "";
                // A null error still reports a failure, with an empty message.
                if (error != null) {
                    msg = error.toString();
                    log("onInterstitialAdShowFailed " + error.toString());
                }
                onInterstitialLoadedFailed(msg);
            }

            @Override
            public void onInterstitialAdClosed(Scene scene) {
                mIsAdShowing = false;
                log("onInterstitialAdClosed " + scene.toString());
                onInterstitialClose();
            }

            @Override
            public void onInterstitialAdClicked(Scene scene) {
                log("onInterstitialAdClicked " + scene.toString());
                onInterstitialClick();
            }
        });
    }

    /**
     * Replaces mRefAct with the given activity before checking readiness. A later lazy initAds
     * will therefore use this activity.
     */
    boolean hasInterstitial(final Activity ctx) {
        mRefAct = new WeakReference<>(ctx);
        return hasInterstitial();
    }

    /**
     * If the SDK is not initialised and an activity is reachable, this starts initAds. That only
     * posts work, so the returned readiness reflects the SDK state before that init runs.
     */
    boolean hasInterstitial() {
        if (!OmAds.isInit() && hasActivity()) {
            initAds(mRefAct.get());
        }
        return InterstitialAd.isReady();
    }

    /**
     * The scene name is stored and the trigger logged on the caller's thread. The show itself runs
     * on the UI thread. An empty placement id is still stored as the scene name, but the SDK is
     * asked for its default placement.
     */
    void showInterstitial(final Activity ctx, final String placementID) {
        mAdImpressionData.getInterstitialData().setSceneName(placementID);
        onInterstitialTrigger();
        ctx.runOnUiThread(() -> {
            if (!TextUtils.isEmpty(placementID)) {
                mAdSceneName = placementID;
                InterstitialAd.showAd(placementID);
            } else {
                InterstitialAd.showAd();
            }
        });
    }

    /**
     * Logs the trigger as a successful task event tagged tech "1". It is called just before each
     * interstitial show request.
     */
    protected void onInterstitialTrigger() {
        log("插屏触发");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "trigger", true, thinkingTaskArgs("inter", "", "1"));
    }

    /**
     * Receives show failures from the listener above. The message goes to the listener and becomes
     * the analytics errorcode.
     */
    protected void onInterstitialLoadedFailed(String msg) {
        log("插屏加载失败 " + msg);
        //失败统计
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_FAILED", msg);
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", false, thinkingTaskArgs("inter", msg, "1"));
    }

    protected void onInterstitialLoaded() {
        log("插屏加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_LOADED", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("inter", "", "1"));

    }

    /**
     * An effective interstitial impression. It notifies INTERSTITIAL_OPEN, bumps the show counter,
     * builds revenue data, adds 1 to inter_im_times and logs the impression event.
     */
    protected void onInterstitialShow() {
        log("插屏有效曝光");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_OPEN", "");
        }

        ThinkingManager.instance().sdkAdShowCountAds("kkad_inters_show");
        ThinkingTaskEvent("inter");
        //线上统计–广告展示
        JSONObject interShowJson = new JSONObject();
        try {
            interShowJson.put("inter_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(interShowJson);

        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression", thinkingTaskArgs("inter", "", ""));
    }

    /**
     * Notifies INTERSTITIAL_CLICK and logs a click event. No state changes.
     */
    protected void onInterstitialClick() {
        log("插屏点击");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLICK", "");
        }
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("inter", "", ""));
    }

    /**
     * Logged as a successful "adclose" task event. mIsAdShowing was already cleared by the
     * listener before this runs.
     */
    protected void onInterstitialClose() {
        log("插屏关闭");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLOSE", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adclose", true, thinkingTaskArgs("inter", "", ""));
    }


    /**
     * Same mapping as setInterstitialListener, but for IntersPageAd. The SDK's inters-page
     * listener uses the interstitial-named callback methods, and events go to the onIntersPageXxx
     * hooks with INTERSPAGE_ tags.
     */
    private void setIntersPageListener() {
        IntersPageAd.setAdListener(new IntersPageAdListener() {
            @Override
            public void onInterstitialAdAvailabilityChanged(boolean isAvailable) {
                log("onIntersPageAdAvailabilityChanged" + isAvailable);
                if (isAvailable) {
                    onIntersPageLoaded();
                }
            }

            @Override
            public void onInterstitialAdShowed(Scene scene) {
                log("onIntersPageAdShowed ");
                mIsAdShowing = true;
                onIntersPageShow();
            }

            @Override
            public void onInterstitialAdShowFailed(Scene scene, com.mitavio.sdk.utils.error.Error error) {
                mIsAdShowing = false;
                String msg = "";
                if (error != null) {
                    msg = error.toString();
                    log("onIntersPageAdShowFailed " + error.toString());
                }
                onIntersPageLoadedFailed(msg);
            }

            @Override
            public void onInterstitialAdClosed(Scene scene) {
                mIsAdShowing = false;
                log("onIntersPageAdClosed " + scene.toString());
                onIntersPageClose();
            }

            @Override
            public void onInterstitialAdClicked(Scene scene) {
                log("onIntersPageAdClicked " + scene.toString());
                onIntersPageClick();
            }
        });

    }

    /**
     * Replaces mRefAct, then checks inters-page readiness.
     */
    boolean hasIntersPage(final Activity ctx) {
        mRefAct = new WeakReference<>(ctx);
        return hasIntersPage();
    }

    /**
     * Lazily starts initAds the same way as hasInterstitial, then returns IntersPageAd readiness.
     */
    boolean hasIntersPage() {
        if (!OmAds.isInit() && hasActivity()) {
            initAds(mRefAct.get());
        }
        return IntersPageAd.isReady();
    }

    /**
     * Records the scene name in the inters-page data and logs the trigger before posting the show
     * to the UI thread. An empty placement uses the SDK default.
     */
    void showIntersPage(final Activity ctx, final String placementID) {
        mAdImpressionData.getIntersPageData().setSceneName(placementID);
        onIntersPageTrigger();
        ctx.runOnUiThread(() -> {
            if (!TextUtils.isEmpty(placementID)) {
                mAdSceneName = placementID;
                IntersPageAd.showAd(placementID);
            } else {
                IntersPageAd.showAd();
            }
        });
    }

    /**
     * Inters-page events use the ad_type "interpage" in the task arguments.
     */
    protected void onIntersPageTrigger() {
        log("插页广告触发");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "trigger", true, thinkingTaskArgs("interpage", "", "1"));
    }

    /**
     * Show failures from the inters-page listener end here. The message goes to the listener and
     * the analytics errorcode.
     */
    protected void onIntersPageLoadedFailed(String msg) {
        log("插页加载失败 " + msg);
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSPAGE_FAILED", msg);
        }
        //失败统计
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", false, thinkingTaskArgs("interpage", msg, "1"));
    }

    protected void onIntersPageLoaded() {
        log("插页广告加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSPAGE_LOADED", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("interpage", "", "1"));

    }

    /**
     * ThinkingTaskEvent must get "interspage", the key its switch uses, while the analytics
     * arguments use "interpage". Inters-page impressions also add to the same inter_im_times
     * counter as interstitials.
     */
    protected void onIntersPageShow() {
        log("插页广告有效曝光");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSPAGE_OPEN", "");
        }

        ThinkingManager.instance().sdkAdShowCountAds("kkad_interpage_show");
        ThinkingTaskEvent("interspage");
        //线上统计–广告展示
        JSONObject interShowJson = new JSONObject();
        try {
            interShowJson.put("inter_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(interShowJson);

        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression", thinkingTaskArgs("interpage", "", ""));
    }

    /**
     * Notifies INTERSPAGE_CLICK and logs a click event tagged "interpage".
     */
    protected void onIntersPageClick() {
        log("插页广告点击");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSPAGE_CLICK", "");
        }
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("interpage", "", ""));

    }

    /**
     * Logs a successful "adclose" task event. mIsAdShowing was cleared by the listener first.
     */
    protected void onIntersPageClose() {
        log("插页广告关闭");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSPAGE_CLOSE", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adclose", true, thinkingTaskArgs("interpage", "", ""));
    }


    /**
     * Registers the rewarded-video callbacks. Only availability true is reported as loaded. Reward
     * and close together decide between completion and early close. Show failures whose error text
     * matches known markers are reported as invalid-user impressions instead of play failures.
     */
    private void setVideoListener() {
        RewardedVideoAd.setAdListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
                log("onRewardedVideoAvailabilityChanged" + isAvailable);
                if (isAvailable) {
                    onRewardVideoLoaded();
                }
            }

            @Override
            public void onRewardedVideoAdShowed(Scene scene) {
                mIsAdShowing = true;
                log("onRewardedVideoAdShowed");
                onRewardVideoShow();
            }

            @Override
            public void onRewardedVideoAdShowFailed(Scene scene, com.mitavio.sdk.utils.error.Error error) {
                mIsAdShowing = false;
                String msg = "";
                if (error != null) {
                    msg = error.toString();
                    log("onRewardedVideoAdShowFailed" + msg);
                }
                // The markers are checked in order, and the first one found sets SBUserType 1 to
                // 4. For example, a message containing both "tagId" and "requestId" gives type 2.
                // Any other message goes to onRewardVideoPlayFailed. A null error or null message
                // only logs.
                if (error != null && error.getErrorMessage() != null) {
                    try {
                        if (error.getErrorMessage().contains("expireTimestamp")) {
                            log("重复 ===== expireTimestamp");
                            JSONObject object = new JSONObject();
                            object.put("SBUserType", "1");
                            Analytics.instance().logThinkingDataEvent("sb_user_log", object);
                            // All four marker cases send the same INVALID_USER_IMPRESSION message.
                            // Only the SBUserType value in the analytics event tells them apart.
                            AdsCallbackCenter.sendMessageToEngine("INVALID_USER_IMPRESSION");

                        } else if (error.getErrorMessage().contains("tagId")) {
                            log("重复 ===== tagId");
                            JSONObject object = new JSONObject();
                            object.put("SBUserType", "2");
                            Analytics.instance().logThinkingDataEvent("sb_user_log", object);
                            AdsCallbackCenter.sendMessageToEngine("INVALID_USER_IMPRESSION");

                        } else if (error.getErrorMessage().contains("requestId")) {
                            log("重复 ===== requestId");
                            JSONObject object = new JSONObject();
                            object.put("SBUserType", "3");
                            Analytics.instance().logThinkingDataEvent("sb_user_log", object);
                            AdsCallbackCenter.sendMessageToEngine("INVALID_USER_IMPRESSION");

                        } else if (error.getErrorMessage().contains("timestampOut")) {
                            log("重复 ===== timestampOut");
                            JSONObject object = new JSONObject();
                            object.put("SBUserType", "4");
                            Analytics.instance().logThinkingDataEvent("sb_user_log", object);
                            AdsCallbackCenter.sendMessageToEngine("INVALID_USER_IMPRESSION");

                        } else {
                            onRewardVideoPlayFailed(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdClicked(Scene scene) {
                onRewardVideoClick();
            }

            // isCompleteRewardVideo is true only if the reward callback came after the last start.
            // In that case the close is reported as REWARD_COMPLETE, otherwise as REWARD_CLOSE.
            @Override
            public void onRewardedVideoAdClosed(Scene scene) {
                mIsAdShowing = false;
                log("onRewardedVideoAdClosed" + isCompleteRewardVideo);
                if (isCompleteRewardVideo) {
                    onRewardVideoComplete();
                } else {
                    onRewardVideoClose();
                }
            }

            // Clearing the flag here stops a reward from an earlier video from turning this
            // video's close into a completion.
            @Override
            public void onRewardedVideoAdStarted(Scene scene) {
                mIsAdShowing = true;
                isCompleteRewardVideo = false;
                onRewardVideoOpen();
            }

            @Override
            public void onRewardedVideoAdEnded(Scene scene) {
                log("onRewardedVideoAdEnded");

            }

            // The SDK's base64 reward value is forwarded to the engine before the completion flag
            // is set. The close callback that follows then reports completion.
            @Override
            public void onRewardedVideoAdRewarded(Scene scene) {
                String value = AdScenesManager.instance().getRewardData().getRvBase64Value();
                log("onRewardedVideoAdRewarded");
                AdsCallbackCenter.sendRewardSecretBase64(value);
                isCompleteRewardVideo = true;

            }
        });
    }

    /**
     * Replaces mRefAct, then checks rewarded readiness.
     */
    boolean hasRewardVideo(final Activity ctx) {
        mRefAct = new WeakReference<>(ctx);
        return hasRewardVideo();
    }

    /**
     * Lazily starts initAds as the other hasXxx methods do, then returns RewardedVideoAd
     * readiness.
     */
    boolean hasRewardVideo() {
        if (!OmAds.isInit() && hasActivity()) {
            initAds(mRefAct.get());
        }
        return RewardedVideoAd.isReady();
    }

    /**
     * Only notifies REWARD_FAILED to the listener. It logs no analytics.
     */
    protected void onRewardVideoLoadedFailed(String msg) {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_FAILED", msg);
        }
    }

    /**
     * Reached when the rewarded listener reports availability true. It notifies REWARD_LOADED and
     * logs a successful "result" event.
     */
    protected void onRewardVideoLoaded() {
        log("激励加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_LOADED", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("reward", "", "1"));
    }

    /**
     * Logged by both showRewardVideo and showRewardVideoVerify before the show is posted.
     */
    protected void onRewardVideoTrigger() {
        log("激励广告触发");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "trigger", true, thinkingTaskArgs("reward", "", "1"));
    }

    /**
     * Only logs. REWARD_OPEN is sent by onRewardVideoShow, which runs on the SDK's showed
     * callback.
     */
    protected void onRewardVideoOpen() {
        log("激励广告打开");
    }

    /**
     * An effective rewarded impression. It notifies REWARD_OPEN, bumps the show counter, builds
     * revenue data (which feeds reportAdEvent) and logs the impression. No user counter is
     * incremented here.
     */
    protected void onRewardVideoShow() {
        log("激励广告有效曝光");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_OPEN", "");
        }
        ThinkingManager.instance().sdkAdShowCountAds("kkad_reward_show");
        ThinkingTaskEvent("reward");
        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression", thinkingTaskArgs("reward", "", ""));
    }

    protected void onRewardVideoClick() {
        log("激励广告点击");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_CLICK", "");
        }
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("reward", "", ""));
    }

    /**
     * Runs when the video closes without a reward after its last start.
     */
    protected void onRewardVideoClose() {
        log("激励广告中途关闭");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_CLOSE", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adclose", true, thinkingTaskArgs("reward", "", ""));
    }

    /**
     * Runs on close when a reward was received. The analytics event name "rewardcplete" is kept as
     * the event key.
     */
    protected void onRewardVideoComplete() {
        log("激励广告完成 ");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_COMPLETE", "");
        }

        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "rewardcplete", true, thinkingTaskArgs("reward", "", ""));

    }

    /**
     * Sends no listener or engine message. It only logs an "error" task event with the SDK message
     * as errorcode.
     */
    protected void onRewardVideoPlayFailed(String msg) {
        log("激励广告播放失败" + msg);
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "error", false, thinkingTaskArgs("reward", msg, "1"));
    }

    /**
     * Stores the scene name, logs the trigger, then sets the "DS" ext id to the placement id
     * before showing that placement. An empty placement id skips the ext id and uses the default
     * placement.
     */
    void showRewardVideo(final Activity ctx, final String placementID) {
        mAdImpressionData.getRewardData().setSceneName(placementID);
        onRewardVideoTrigger();
        ctx.runOnUiThread(() -> {
            if (!TextUtils.isEmpty(placementID)) {
                mAdSceneName = placementID;
                RewardedVideoAd.setExtId("DS", placementID);
                RewardedVideoAd.showAd(placementID);
            } else {
                RewardedVideoAd.showAd();
            }
        });
    }

    /**
     * Unlike showRewardVideo, this stores no scene name and leaves mAdSceneName unchanged. With a
     * placement id, it sets the id as the "DS" ext id and then shows the placement named "DS".
     */
    void showRewardVideoVerify(final Activity ctx, final String placementID) {
        onRewardVideoTrigger();
        ctx.runOnUiThread(() -> {
            if (!TextUtils.isEmpty(placementID)) {
                RewardedVideoAd.setExtId("DS", placementID);
                RewardedVideoAd.showAd("DS");
            } else {
                RewardedVideoAd.showAd();
            }
        });
    }


    /**
     * Logs the device id and forwards it to the engine through AdsCallbackCenter.sendGoogleId.
     */
    protected void getDeviceID(String deviceID) {
        log("获取到的设备id" + deviceID);
        AdsCallbackCenter.sendGoogleId(deviceID);
    }

    /**
     * 输出日志信息
     *
     * @param msg 日志信息
     */
    void log(Object msg) {

        // In debug mode, messages go out at error level so they stand out. Otherwise they go out
        // at debug level, under the same "ads" tag.
        if (mDebug) {
            Log.e("ads", msg.toString());
        } else {
            Log.d("ads", msg.toString());
        }
    }


    /**
     * Receives a state tag such as INIT_SUCCEED, REWARD_COMPLETE or LTV_IMPRESSION_DATA, plus a
     * message that is empty, an error text or impression JSON.
     */
    protected interface AdsStateChangeListener {
        void onAdsStateChange(String tag, String msg);
    }

    /**
     * Builds the "imuserdata" event from values the caller passes in. revenue, ecpmRevenue and
     * lifetimevalue must be numeric strings. A null or non-numeric one throws at its parse, and
     * the catch logs it, so nothing after that parse is sent. For example, revenue "abc" stops
     * before any impression data or event goes out.
     */
    public void ThinkingTaskEvent(String adNetworkName, String instanceId, String instanceName, String adType, String placementId, String revenue, String sceneName, String ecpmRevenue, String lifetimevalue){
        JSONObject taskJson = new JSONObject();
        try {
            taskJson.put("ad_network_name", adNetworkName);
            taskJson.put("instance_id", instanceId);
            taskJson.put("instance_name", instanceName);
            taskJson.put("ad_type", adType);
            taskJson.put("placement_id", placementId);
            double revenueValue = BigDecimal.valueOf(Double.parseDouble(revenue)).doubleValue();
            taskJson.put("revenue", revenueValue);
            if(!TextUtils.isEmpty(sceneName)){

                taskJson.put("scenename", sceneName);
            }
            // The scene name is added only when non-empty, and sendUnityAdImpressionData drops it
            // the same way.
            final double ecpmValue = BigDecimal.valueOf(Double.parseDouble(ecpmRevenue)).doubleValue();
            taskJson.put("ecpm", ecpmValue);
            taskJson.put("tech", "1");
            double lifetimevalueValue  = BigDecimal.valueOf(Double.parseDouble(lifetimevalue)).doubleValue();
            taskJson.put("lifetimevalue",lifetimevalueValue);

            // The order is impression data to listener and engine, then the analytics event, then
            // reportAdEvent. reportAdEvent gets the raw eCPM string, while the impression data
            // gets String.valueOf of the parsed double, so "1.50" is sent as "1.5".
            sendUnityAdImpressionData(adType, adNetworkName, instanceId, String.valueOf(ecpmValue), sceneName);

            ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "imuserdata",true, taskJson.toString());
            reportAdEvent(adType,ecpmRevenue);


            log(" ThinkingTaskEvent  ad  data = " + taskJson.toString());
        } catch (Exception e) {
            log(" ThinkingTaskEvent Exception = " + e.getMessage());
        }

    }

    /**
     * Builds the impression revenue event for one ad type. Network, instance id, ad type, revenue
     * and eCPM come from AdScenesManager, while instance name, placement, scene and lifetime value
     * come from mAdImpressionData. It returns silently when the local instance name is empty. For
     * an unknown type, every field stays "", Double.parseDouble("") throws, and the catch only
     * logs.
     */
    public void ThinkingTaskEvent(String adType){
        JSONObject taskJson = new JSONObject();
        String adName="",adTypeName="",placementId="",instanceName="",instanceId="",revenue="",lifetimeValue="",ecpmRevenue="",sceneName="";
        try {
            switch (adType) {
                case "inter":
                    // An empty instance name means no impression data has been recorded for this
                    // type, so nothing is reported.
                    if (TextUtils.isEmpty(mAdImpressionData.getInterstitialData().getInstanceName())) {
                        return;
                    }
                    adName = AdScenesManager.instance().getInterstitialData().getAdNetworkName();
                    instanceId = AdScenesManager.instance().getInterstitialData().getInstanceId();
                    instanceName = mAdImpressionData.getInterstitialData().getInstanceName();
                    adTypeName = AdScenesManager.instance().getInterstitialData().getPlacementAdType();
                    placementId = mAdImpressionData.getInterstitialData().getPlacementId();
                    revenue = String.valueOf(AdScenesManager.instance().getInterstitialData().getRevenue());
                    sceneName = mAdImpressionData.getInterstitialData().getSceneName();
                    ecpmRevenue = AdScenesManager.instance().getInterstitialData().getEcpm();
                    lifetimeValue = mAdImpressionData.getInterstitialData().getLifeTimeValue();
                    // Only inter, reward and interspage set scenename. Banner, splash and native
                    // leave sceneName "", so their impression data has no scenes key.
                    taskJson.put("scenename", sceneName);
                    // reportAdEvent is called inside the switch, before the numeric parsing below.
                    // The eCPM therefore reaches the tally even if a later parse fails.
                    // Inters-page, banner, splash and native impressions are never passed to
                    // reportAdEvent.
                    reportAdEvent("inter",ecpmRevenue);
                    break;
                case "reward":
                    if (TextUtils.isEmpty(mAdImpressionData.getRewardData().getInstanceName())) {
                        return;
                    }
                    adName = AdScenesManager.instance().getRewardData().getAdNetworkName();
                    instanceId = AdScenesManager.instance().getRewardData().getInstanceId();
                    instanceName = mAdImpressionData.getRewardData().getInstanceName();
                    adTypeName = AdScenesManager.instance().getRewardData().getPlacementAdType();
                    placementId = mAdImpressionData.getRewardData().getPlacementId();
                    revenue = String.valueOf(AdScenesManager.instance().getRewardData().getRevenue());
                    sceneName = mAdImpressionData.getRewardData().getSceneName();
                    ecpmRevenue = AdScenesManager.instance().getRewardData().getEcpm();
                    lifetimeValue = mAdImpressionData.getRewardData().getLifeTimeValue();
                    taskJson.put("scenename", sceneName);
                    reportAdEvent("reward",ecpmRevenue);
                    break;
                case "banner":

                    if (TextUtils.isEmpty(mAdImpressionData.getBannerData().getInstanceName())) {
                        return;
                    }
                    adName = AdScenesManager.instance().getBannerData().getAdNetworkName();
                    instanceId = AdScenesManager.instance().getBannerData().getInstanceId();
                    instanceName = mAdImpressionData.getBannerData().getInstanceName();
                    adTypeName = AdScenesManager.instance().getBannerData().getPlacementAdType();
                    placementId = mAdImpressionData.getBannerData().getPlacementId();
                    revenue = String.valueOf(AdScenesManager.instance().getBannerData().getRevenue());
                    ecpmRevenue = AdScenesManager.instance().getBannerData().getEcpm();
                    lifetimeValue = mAdImpressionData.getBannerData().getLifeTimeValue();
                    break;
                case "splash":
                    if (TextUtils.isEmpty(mAdImpressionData.getSplashData().getInstanceName())) {
                        return;
                    }
                    adName = AdScenesManager.instance().getSplashData().getAdNetworkName();
                    instanceId = AdScenesManager.instance().getSplashData().getInstanceId();
                    instanceName = mAdImpressionData.getSplashData().getInstanceName();
                    adTypeName = AdScenesManager.instance().getSplashData().getPlacementAdType();
                    placementId = mAdImpressionData.getSplashData().getPlacementId();
                    revenue = String.valueOf(AdScenesManager.instance().getSplashData().getRevenue());
                    ecpmRevenue = AdScenesManager.instance().getSplashData().getEcpm();
                    lifetimeValue = mAdImpressionData.getSplashData().getLifeTimeValue();
                    break;
                case "native":
                    if (TextUtils.isEmpty(mAdImpressionData.getNativeData().getInstanceName())) {
                        return;
                    }
                    adName = AdScenesManager.instance().getNativeData().getAdNetworkName();
                    instanceId = AdScenesManager.instance().getNativeData().getInstanceId();
                    instanceName = mAdImpressionData.getNativeData().getInstanceName();
                    adTypeName = AdScenesManager.instance().getNativeData().getPlacementAdType();
                    placementId = mAdImpressionData.getNativeData().getPlacementId();
                    revenue = String.valueOf(AdScenesManager.instance().getNativeData().getRevenue());
                    ecpmRevenue = AdScenesManager.instance().getNativeData().getEcpm();
                    lifetimeValue = mAdImpressionData.getNativeData().getLifeTimeValue();
                    break;
                case "interspage":
                    if (TextUtils.isEmpty(mAdImpressionData.getIntersPageData().getInstanceName())) {
                        return;
                    }
                    adName = AdScenesManager.instance().getIntersPageData().getAdNetworkName();
                    instanceId = AdScenesManager.instance().getIntersPageData().getInstanceId();
                    instanceName = mAdImpressionData.getIntersPageData().getInstanceName();
                    adTypeName = AdScenesManager.instance().getIntersPageData().getPlacementAdType();
                    placementId = mAdImpressionData.getIntersPageData().getPlacementId();
                    revenue = String.valueOf(AdScenesManager.instance().getIntersPageData().getRevenue());
                    sceneName = mAdImpressionData.getIntersPageData().getSceneName();
                    ecpmRevenue = AdScenesManager.instance().getIntersPageData().getEcpm();
                    lifetimeValue = mAdImpressionData.getIntersPageData().getLifeTimeValue();
                    taskJson.put("scenename", sceneName);
                    break;
                default:
                    break;
            }

            // The fields shared by all types are written after the switch. A type whose case
            // returned early never gets here.
            taskJson.put("ad_network_name", adName);
            taskJson.put("instance_id", instanceId);
            taskJson.put("ad_type", adTypeName);
            taskJson.put("placement_id", placementId);
            taskJson.put("instance_name", instanceName);
            //区分技术验证
            taskJson.put("tech", "1");
            // Each parse throws on a non-numeric string. The first failure ends the method, before
            // sendUnityAdImpressionData and the analytics event.
            double revenueValue = BigDecimal.valueOf(Double.parseDouble(revenue)).doubleValue();
            taskJson.put("revenue", revenueValue);
            final double ecpmValue = BigDecimal.valueOf(Double.parseDouble(ecpmRevenue)).doubleValue();
            taskJson.put("ecpm", ecpmValue);
            double lifetimevalueValue  = BigDecimal.valueOf(Double.parseDouble(lifetimeValue)).doubleValue();
            taskJson.put("lifetimevalue",lifetimevalueValue);
            sendUnityAdImpressionData(adTypeName, adName, instanceId, String.valueOf(ecpmValue), sceneName);
            ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "imuserdata",true, taskJson.toString());

            log(" ThinkingTaskEvent  ad type = " + adTypeName + " msg = " + taskJson.toString());
        } catch (Exception e) {
            log(" ThinkingTaskEvent Type = " + adTypeName + " Exception = " + e.getMessage());
        }
    }

    /***
     * 曝光、点击 使用 统一上报 errorcode 、 tech 可空
     *
     */
    public String thinkingTaskArgs (String adType,String errorCode,String tech) {
        JSONObject taskJson = new JSONObject();
        try {
            // errorcode and tech are added only when non-empty. ad_type is always written.
            if(!TextUtils.isEmpty(errorCode))
            taskJson.put("errorcode", errorCode);
            if(!TextUtils.isEmpty(tech))
            taskJson.put("tech", tech);
            taskJson.put("ad_type", adType);
        }catch (Exception e){
            log("ThinkingTaskArgs == 扩展参数异常");
        }

        return taskJson.toString();
    }

    /**
     * Packs one impression as JSON with the eCPM as a string. It sends the same text to the
     * listener as LTV_IMPRESSION_DATA and to the engine through
     * AdsCallbackCenter.sendAdImpressionData. An empty or null scenes value is left out.
     */
    public void sendUnityAdImpressionData(String adType, String networkName, String instanceID, String ecpm, String scenes) {
        JSONObject impressionJson = new JSONObject();
        try {
            impressionJson.put("adtype", adType);
            impressionJson.put("networkName", networkName);
            impressionJson.put("instanceID", instanceID);
            impressionJson.put("ecpm", ecpm);
            if(!TextUtils.isEmpty(scenes)){
                impressionJson.put("scenes", scenes);
            }

            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("LTV_IMPRESSION_DATA", impressionJson.toString());
            }
            AdsCallbackCenter.sendAdImpressionData(impressionJson.toString());
            log(" sendUnityAdImpressionData  ad  data = " + impressionJson.toString());
        } catch (Exception e) {
            log(" sendUnityAdImpressionData Exception = " + e.getMessage());
        }
    }


    /**
     * Logs the mediation id and writes it as the mediation_id user property. A failure while
     * writing is only logged.
     */
    private void logThinkingMediation(String msg,int id){
        log(msg + " ads id ===" + id);
        JSONObject object = new JSONObject();
        try {
            object.put("mediation_id",id);
            ThinkingManager.instance().setUserProperty(object,false);
        } catch (Exception e) {
            log("logThinkingMediation 数数异常 msg = " + e.getMessage());
        }
    }


    /**
     * Each call makes its own single-thread executor and runs one task on it. The task loads the
     * remote key-action rule once, appends this impression's eCPM to the matching tally, and fires
     * the configured tracking event when the tally reaches exactly the configured count with a
     * high enough average. Only "reward" and "inter" change a tally, but any type can trigger the
     * config load.
     */
    private  void  reportAdEvent(String adType,String eCPM){
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body of the if is empty: a non-empty trackNetwork is kept, and only an
                    // empty one is reloaded from ThinkingPrefers.
                    if (!TextUtils.isEmpty(trackNetwork)){

                    } else {
                        trackNetwork = ThinkingPrefers.getTrackNetwork();
                        AsdLog.LogE("本地trackNetwork ===="+ trackNetwork);
                    }

                    // A config has been loaded once the reward name is set or the reward count is
                    // non-zero. Until then, every call tries again: a missing cached
                    // Configurations, an empty remote config or a parse error leaves the fields
                    // unchanged.
                    if (TextUtils.isEmpty(rewardEventName) && rewardEventCount == 0) {
                        AsdLog.LogE("首次获取初始化广告配置....Configurations");
                        Configurations configurations =  DataCache.getInstance().getFromMem("Config", Configurations.class);
                        if (configurations != null) {
                            String remoteConfig = configurations.getRemoteConfig();
                            if (!TextUtils.isEmpty(remoteConfig)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(remoteConfig);
                                    // omKeyAction must hold both a "reward" and an "inter" array.
                                    // If either is missing, getJSONArray throws and the catch
                                    // below skips the rest, including the local tally reload.
                                    JSONObject omKeyAction = jsonObject.getJSONObject("omKeyAction");
                                    JSONArray rewardList = omKeyAction.getJSONArray("reward");
                                    JSONArray intersList = omKeyAction.getJSONArray("inter");
                                    // Entries are read in order. The entry for the current
                                    // tracker wins; a "default" entry is taken only while no such
                                    // entry has been read.
                                    boolean rewardTracker = false;
                                    // Example: entries [default, T, default] with trackNetwork T
                                    // give T's values, because the later default is skipped once T
                                    // is seen. With two defaults and no match, the last default
                                    // wins. Missing fields fall back to "event_1", 0 and 0.
                                    for (int i=0; i < rewardList.length();i++) {
                                        JSONObject reward = rewardList.getJSONObject(i);
                                        String tracker = reward.optString("tracker");
                                        if (tracker.equals(trackNetwork)) {
                                            rewardTracker = true;
                                            rewardEventName = reward.optString("eventName","event_1");
                                            rewardEventECpm = reward.optDouble("ecpm",0);
                                            rewardEventCount = reward.optInt("counts",0);
                                        } else if(tracker.equals("default") && !rewardTracker) {
                                            rewardEventName = reward.optString("eventName","event_1");
                                            rewardEventECpm = reward.optDouble("ecpm",0);
                                            rewardEventCount = reward.optInt("counts",0);
                                        }
                                    }
                                    boolean interTracker = false;
                                    for (int i=0; i < intersList.length();i++) {
                                        JSONObject inter = intersList.getJSONObject(i);
                                        String tracker = inter.optString("tracker");
                                        if (tracker.equals(trackNetwork)) {
                                            interTracker = true;
                                            interEventName = inter.optString("eventName","event_1");
                                            interEventECpm = inter.optDouble("ecpm",0);
                                            interEventCount = inter.optInt("counts",0);
                                        } else if(tracker.equals("default") && !interTracker) {
                                            interEventName = inter.optString("eventName","event_1");
                                            interEventECpm = inter.optDouble("ecpm",0);
                                            interEventCount = inter.optInt("counts",0);
                                        }
                                    }
                                    AsdLog.LogE("数据解析 interECpm = " + interEventECpm + " interCount = " + interEventCount + " interName = " + interEventName);
                                    AsdLog.LogE("数据解析 rewardECpm = " + rewardEventECpm + " rewardCount = " + rewardEventCount + " rewardName = " + rewardEventName);

                                    // The saved history replaces the in-memory list only when
                                    // non-empty. A fresh install therefore keeps the empty list.
                                    String rewardLocal = AdsPrefers.getRewardECpm(mRefAct.get());
                                    if(!TextUtils.isEmpty(rewardLocal)) {
                                        List<String> items  = Arrays.asList(rewardLocal.split(","));
                                        rewardLocalECpm = new ArrayList<>(items);
                                    }
                                    String interLocal = AdsPrefers.getIntersECpm(mRefAct.get());
                                    if(!TextUtils.isEmpty(interLocal)) {
                                         List<String> items  = Arrays.asList(interLocal.split(","));
                                        interLocalECpm = new ArrayList<>(items);
                                    }
                                    AsdLog.LogE("数据解析 rewardLocalECpm = " + rewardLocalECpm.toString() + " interLocalECpm = " + interLocalECpm.toString());

                                } catch (JSONException e){
                                    AsdLog.LogE("getConfiguration 关键事件异常  msg == " + e.getMessage());
                                }

                            }
                        }
                    } else {
                        AsdLog.LogE("初始化广告配置已生效....Configurations");
                    }

                    // Example: counts 3 and ecpm 2.0, with saved "1.5" and "2.5". Adding "2.8"
                    // makes the size 3, the sum 6.8 and the average about 2.27, which is at least
                    // 2.0, so rewardEventName fires. The next impression makes the size 4, which
                    // no longer equals 3.
                    if (adType.equals("reward")){
                        rewardLocalECpm.add(eCPM);
                        // With a count of 0 the size, at least 1 after the add, never matches, so
                        // no event fires. Matching the size exactly also means the division below
                        // never divides by zero.
                        if (rewardLocalECpm.size() == rewardEventCount) {
                            AsdLog.LogE("激励广告满足次数条件...");
                            double reward = 0;
                            for (String tmp: rewardLocalECpm) {
                                reward = reward + Double.parseDouble(tmp);
                            }
                            double reEcpm = reward / rewardEventCount;
                            if (reEcpm >= rewardEventECpm) {
                                AsdLog.LogE("激励广告满足次数条件 平均 和 eCpm = " + reEcpm + " rewardEventName = " + rewardEventName);
                                Analytics.instance().setTrackingEvent(rewardEventName);
                            } else {
                                AsdLog.LogE("激励广告未满足条件 平均 和 eCpm = " + reEcpm);
                            }
                        } else {
                            AsdLog.LogE("激励广告未满足条件 rewardEventCount = " + rewardLocalECpm.size());
                        }
                        // The eCPM is persisted only after the check. A parse failure in the sum
                        // loop jumps to the catch and skips this save, though the in-memory list
                        // keeps the entry.
                        AdsPrefers.addRewardECpm(mRefAct.get(),eCPM);
                    }

                    // Same rule as for rewards, using the interstitial threshold, count, event
                    // name and stored history.
                    if (adType.equals("inter")) {
                        interLocalECpm.add(eCPM);
                        if (interLocalECpm.size() == interEventCount){
                            AsdLog.LogE("插屏广告满足次数条件...");

                            double inter = 0;
                            for (String tmp: interLocalECpm) {
                                inter = inter + Double.parseDouble(tmp);
                            }
                            double interEcpm = inter / interEventCount;
                            if (interEcpm >= interEventECpm) {
                                AsdLog.LogE("插屏广告满足条件 平均 和 eCpm = " + interEcpm + " interEventName = " + interEventName);
                                Analytics.instance().setTrackingEvent(interEventName);
                            } else {
                                AsdLog.LogE("插屏广告未满足条件 平均 和 eCpm = " + interEcpm);
                            }
                        } else{
                            AsdLog.LogE("插屏广告未满足条件 interEventCount = " + interLocalECpm.size());
                        }

                        // Persists this interstitial eCPM so the tally is kept across sessions.
                        AdsPrefers.addIntersECpm(mRefAct.get(),eCPM);
                    }
                } catch (Exception e){
                    // Any failure, including a non-numeric stored eCPM, is only logged. The
                    // impression is not retried.
                    AsdLog.LogE("reportAdEvent 异常 adType = "+ adType + " msg =" + e.getMessage());
                }
            }
        });
        // The thread ends once this call's task has run.
        executorService.shutdown();


    }

}
