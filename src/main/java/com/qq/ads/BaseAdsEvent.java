/*
 * Runs one mediated ad setup on the WindMill SDK and reports each stage of it to analytics and to
 * the host app. initAds moves to the main thread, records the activity and channel, reads ad ids
 * from saved preferences, starts the SDK and then loads one interstitial and one rewarded ad. Each
 * load is gated by an AtomicBoolean so a new request is not started while one is pending. The
 * loaded ad is cached in a map until it is closed or fails, after which the gate reopens and a new
 * load may start. The has/show pairs read that cache, and each SDK callback fans out to the state
 * listener, AdsCallbackCenter and QQSDKAnalytics through the on* hooks and the parameter builders
 * at the end.
 */
package com.qq.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.control.AdsCallbackCenter;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.CommonUtils;
import com.qq.tools.FileUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all shared ad state for one instance; the protected on* hooks are the points where
 * reporting can be overridden.
 */
public class BaseAdsEvent {
    /**
     * Activity used to build ad objects; initAds, hasInterstitial and hasRewardVideo replace it,
     * and the load methods skip the request when it is null or its activity has been collected.
     */
    public WeakReference<Activity> mRefAct;
    /**
     * Read from the DEBUG_MODEL manifest value; it only changes the log level used by log.
     */
    public boolean mDebug;
    /**
     * These ids and the app key stay null until onInitAdsEvent reads them from preferences; the
     * banner, splash and native ids are only logged in this class.
     */
    public String mBannerId;
    public String mInterstitialId;
    public String mRewardId;
    public String mSplashId;
    public String mNativeId;
    public String mAppKey;
    /**
     * Makes the first-time INIT_ADS analytics and install_store property run once per instance.
     */
    private boolean mIsInitAds;
    /**
     * Wall-clock milliseconds of the latest initAds run, kept as a double so the subtraction in
     * onInitAdsEvent yields a fractional duration.
     */
    private double startInitAdsTime;

    /**
     * Receives state names such as INIT_SUCCEED or REWARD_FAILED; msg is empty for success states
     * and carries the error text or impression JSON otherwise.
     */
    protected interface AdsStateChangeListener {
        void onAdsStateChange(String state, String msg);
    }

    /**
     * True means a new interstitial request may start; it is cleared before a request is posted
     * and set again on load success, load error, play error and close.
     */
    private AtomicBoolean mIsLoadIntersAd = new AtomicBoolean(true); //是否执行加载插屏
    /**
     * Loaded interstitials keyed by the placement id the SDK reports; hasInterstitial and
     * showInterstitial look up mInterstitialId, so an ad is only found when both ids match.
     */
    private ConcurrentMap<String, WMInterstitialAd> mIntersAds = new ConcurrentHashMap<>();

    /**
     * Same gate for rewarded ads: cleared before a request, set again by onVideoAdLoadSuccess and
     * by onRewardStatusClear on close, load error and play error.
     */
    private AtomicBoolean mIsLoadRvAd = new AtomicBoolean(true); //是否执行加载激励
    /**
     * Loaded rewarded ads keyed by the reported placement id; emptied only through
     * onRewardStatusClear.
     */
    private ConcurrentMap<String, WMRewardAd> mRewardedAds = new ConcurrentHashMap<>();

    /**
     * Set false at play start and true by onVideoRewarded; onVideoAdClosed reads it to choose the
     * complete or the early-close report.
     */
    private boolean isCompleteRewardVideo;//是否完整完成激励

    /**
     * Optional; each use checks it for null, so leaving it unset only silences the state callbacks
     * while AdsCallbackCenter and analytics still receive everything.
     */
    AdsStateChangeListener mAdsStateChangeListener;

    void setAdsStateChangeListener(AdsStateChangeListener adsStateChangeListener) {
        this.mAdsStateChangeListener = adsStateChangeListener;
    }

    /**
     * All work runs in a Runnable posted to the main looper, so the caller gets control back
     * before any of it runs, and a has* call made right away finds empty caches.
     */
    protected void initAds(final Activity activity) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // Stored first because loadInterstitialAd and loadRewardedAd, reached through
                // onInitAdsEvent, skip requesting when mRefAct is null.
                mRefAct = new WeakReference<>(activity);
                // Read before the first log call so the log level matches the manifest.
                mDebug = FileUtils.readValueFromManifestForBool(activity, "DEBUG_MODEL");
                String channelName = FileUtils.readValueFromManifestToString(activity, "CHANNEL_NAME");
                // This must run before onInitAdsEvent, because it sets startInitAdsTime, which that
                // method uses for the duration.
                initAdsConfigEvent(channelName);
                log("当前渠道 == " + channelName + "   当前模式=" + (mDebug ? "测试模式" : "发布模式"));
                // eventParams goes to the adstart task event as a one-element array, while
                // userParams with the same channel is set as a user property; a JSON failure is
                // ignored and the objects are sent without the channel.
                JSONArray taskArg = new JSONArray();
                JSONObject eventParams = new JSONObject();
                JSONObject userParams = new JSONObject();
                try {
                    eventParams.put("channel", channelName);
                    userParams.put("channel", channelName);
                } catch (Exception exception) {
                }
                taskArg.put(eventParams);
                QQSDKAnalytics.instance().setUserProperty(userParams, false);
                QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adstart", true, taskArg.toString());
                // Runs in the same main-thread pass, so the measured init duration covers only the
                // analytics and preference work done since initAdsConfigEvent.
                onInitAdsEvent(activity);
            }
        });
    }


    private void initAdsConfigEvent(String channelName) {
        // Reset on every call, even repeated ones, so onInitAdsEvent always measures the latest
        // run.
        startInitAdsTime = System.currentTimeMillis();
        // First call only: logs INIT_ADS and sets install_store as a user property; an empty
        // channel sends an empty property object.
        if (!mIsInitAds) {
            mIsInitAds = true;
            QQSDKAnalytics.instance().logThinkingDataEvent("INIT_ADS");
            JSONObject setParams = new JSONObject();
            try {
                if (!TextUtils.isEmpty(channelName)) {
                    setParams.put("install_store", channelName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            QQSDKAnalytics.instance().setUserProperty(setParams, true);
        }
        // Sent on every call, unlike the once-only analytics above.
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INIT_ADS");
    }

    //广告初始化事件
    private void onInitAdsEvent(Activity activity) {
        // Ids come from preferences written elsewhere; any of them may be empty, which the load
        // methods check before requesting.
        mAppKey = CommPrefersUtils.getStringByKey("ADS_APP_KEY");
        mBannerId = CommPrefersUtils.getAdBannerId();
        mInterstitialId = CommPrefersUtils.getAdInterstitialId();
        mRewardId = CommPrefersUtils.getAdRewardId();
        mSplashId = CommPrefersUtils.getAdSplashId();
        mNativeId = CommPrefersUtils.getAdNativeId();
        log("广告聚合/平台初始化成功 bannerId = " + mBannerId + " mInterstitialId = " + mInterstitialId + " mRewardId = " + mRewardId + " mSplashId = " + mSplashId + " mNativeId = " + mNativeId);

        // Example: a start of 1000 ms and a current time of 2234 ms give 1234, so durationSeconds
        // is 1.234; the JSON event gets the string "1.23" from the #.00 pattern and the task event
        // gets 1.234. Below one second the pattern drops the leading zero, so 500 ms gives ".50".
        double time = System.currentTimeMillis() - startInitAdsTime;
        JSONObject json = new JSONObject();
        JSONArray argArray = new JSONArray();
        JSONObject taskArgs = new JSONObject();
        double durationSeconds = time / 1000;
        try {
            DecimalFormat df = new DecimalFormat("#.00");
            json.put("duration", df.format(durationSeconds));
            taskArgs.put("duration", durationSeconds);
            argArray.put(taskArgs);
        } catch (JSONException e) {
        }
        // INIT_SUCCEED is reported before the app key check and the SDK start, so it is sent even
        // when the key is empty and no ad loads follow.
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INIT_SUCCEED", "");
        }
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adresult", true, argArray.toString());
        QQSDKAnalytics.instance().logThinkingDataEvent("INIT_SUCCEED", json);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INIT_SUCCEED");
        if (TextUtils.isEmpty(mAppKey)) {
            log("app key 不能为空");
            return;
        }
        try {
            // The SDK is started before either load. An exception from the start or the load calls
            // is swallowed without any callback, so the listener hears nothing about it.
            WindMillAd.sharedAds().startWithAppId(activity, mAppKey);
            loadInterstitialAd();
            loadRewardedAd();
        } catch (Exception e) {
        }
    }

    /**
     * Banner hooks only report: they log, notify the listener, send the callback and record
     * analytics; no banner object is held in this class.
     */
    void onBannerLoaded() {
        log("banner加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_LOADED", "");
        }
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_LOADED");
        // tech "1" marks load and request results; impression and click events pass an empty tech
        // so that key is left out.
        String taskArgs = thinkingTaskParams("banner", "", "1");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", true, taskArgs);
    }

    /**
     * The error text goes to the listener and into the errorcode analytics field, but the callback
     * carries only the state name.
     */
    void onBannerLoadedFailed(String msg) {
        log("banner加载失败" + msg);
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_FAILED", msg);
        }
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_FAILED");
        String taskArgs = thinkingTaskParams("banner", msg, "1");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", false, taskArgs);
    }

    /**
     * Reported as a show event with neither errorcode nor tech in its params.
     */
    void onBannerImpression() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_IMPRESSION", "");
        }
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_IMPRESSION");
        String taskArgs = thinkingTaskParams("banner", "", "");
        QQSDKAnalytics.instance().logShowEventWithPage("ad", "content", "impression", taskArgs);
        JSONObject userParams = new JSONObject();
        try {
            userParams.put("banner_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Click analytics uses the adclick action shared with the interstitial and rewarded hooks.
     */
    void onBannerClick() {
        log("banner点击");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_CLICK", "");
        }
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_CLICK");
        String eventParams = thinkingTaskParams("banner", "", "");
        QQSDKAnalytics.instance().logClickEventWithPage("ad", "content", "adclick", eventParams);
    }

    private void loadInterstitialAd() {
        // An empty interstitial id returns here without a failure event or a flag change, so
        // hasInterstitial keeps returning false.
        if (TextUtils.isEmpty(mInterstitialId)) {
            log("插屏广告id不能为空...");
            return;
        }
        // Requests only when no load is pending and the stored activity is still alive; otherwise
        // the call does nothing, and a later hasInterstitial or close retries.
        if (mIsLoadIntersAd.get() && mRefAct != null && mRefAct.get() != null) {
            // Cleared before posting, so a second call made before the Runnable runs does not
            // start another request.
            mIsLoadIntersAd.set(false);
            onInterstitialRequest();
            // The ad object is built on the main looper; the listener captures interAd so the
            // success callback caches this same instance.
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    log("插屏广告加载中...");
                    WMInterstitialAdRequest request = new WMInterstitialAdRequest(mInterstitialId, null, null);
                    WMInterstitialAd interAd = new WMInterstitialAd(mRefAct.get(), request);
                    interAd.setInterstitialAdListener(new WMInterstitialAdListener() {
                        @Override
                        public void onInterstitialAdLoadSuccess(String placementId) {
                            log("插屏广告加载成功...placementId = " + placementId);
                            // Reopens the gate before caching; put replaces any earlier ad stored
                            // under the same placement id.
                            mIsLoadIntersAd.set(true);
                            mIntersAds.put(placementId, interAd);
                            onInterstitialLoaded();
                        }

                        @Override
                        public void onInterstitialAdPlayStart(AdInfo adInfo) {
                            log("插屏广告开始播放...");
                            // The impression is reported before the revenue event is built.
                            onInterstitialShow();//有效曝光
                            // A null adInfo still counts as an impression but sends no revenue
                            // data.
                            if (adInfo != null) {
                                String adNetworkName = "";
                                int networkId = adInfo.getNetworkId();
                                // Network ids outside the listed cases leave adNetworkName empty,
                                // and the revenue event is sent with that empty name.
                                switch (networkId) {
                                    case 9:
                                        adNetworkName = "Sigmob";
                                        break;
                                    case 13:
                                        adNetworkName = "Pangle";
                                        break;
                                    case 16:
                                        adNetworkName = "TencentAd";
                                        break;
                                    case 19:
                                        adNetworkName = "Kuaishou";
                                        break;
                                    case 1:
                                        adNetworkName = "Mintegral";
                                        break;
                                    case 21:
                                        adNetworkName = "Baidu";
                                        break;
                                }
                                String adUnitId = adInfo.getNetworkPlacementId();
                                String ecpm = adInfo.geteCPM();
                                // geteCPM is parsed as a double. A null or non-numeric string
                                // counts as 0.
                                double ecp = 0;
                                try {
                                    ecp = Double.parseDouble(ecpm);
                                } catch (Exception ignored) {
                                }
                                // Worked example: an eCPM string "250" gives ecp 250.0,
                                // CommonUtils.div receives 2.5, and revenue is div's result
                                // divided by 1000, for instance 0.0025 if div returns 2.5.
                                BigDecimal bigDecimal = BigDecimal.valueOf(ecp);
                                double dPrice = CommonUtils.div(bigDecimal.doubleValue() / 100);//ecpm的价格
                                double revenue = dPrice / 1000;
                                String sceneName = adInfo.getScene();
                                // adUnitId fills both instance_id and placement_id; the lifetime
                                // "0.00" becomes a lifetimevalue of 0.0.
                                ThinkingTaskEvent(adNetworkName, adUnitId, "inter", "inter", adUnitId, revenue, sceneName, dPrice, "0.00");
                                log("插屏广告价值 networkName = " + adNetworkName + "adUnitId  = " + adUnitId + "ecpm = " + dPrice + " revenue = " + revenue);
                            }
                        }

                        @Override
                        public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                            // Playback end only logs; the cache is emptied on close, not here.
                            log("插屏广告播放完成");
                        }

                        @Override
                        public void onInterstitialAdClicked(AdInfo adInfo) {
                            log("插屏广告点击");
                            onInterstitialClick();
                        }

                        @Override
                        public void onInterstitialAdClosed(AdInfo adInfo) {
                            log("插屏广告关闭");
                            // Close order: report, reopen the gate, drop the shown ad, then
                            // request the next one at once.
                            onInterstitialClose();
                            mIsLoadIntersAd.set(true);
                            mIntersAds.clear();
                            loadInterstitialAd();
                        }

                        @Override
                        public void onInterstitialAdLoadError(WindMillError windMillError, String placementId) {
                            // A load error reopens the gate but does not retry; the next
                            // hasInterstitial call schedules a new attempt.
                            log("插屏广告加载失败 msg = " + windMillError.getErrorCode() + windMillError.getMessage());
                            mIsLoadIntersAd.set(true);
                            onInterstitialLoadedFailed("code = " + windMillError.getErrorCode() + " msg = " + windMillError.getMessage());
                        }

                        @Override
                        public void onInterstitialAdPlayError(WindMillError windMillError, String placementId) {
                            log("插屏广告播放失败 msg = " + windMillError.getErrorCode() + windMillError.getMessage());
                            mIsLoadIntersAd.set(true);
                            // The failed ad is dropped, so hasInterstitial loads a new one.
                            mIntersAds.clear();
                            onInterstitialPlayFailed("code = " + windMillError.getErrorCode() + " msg = " + windMillError.getMessage());
                        }
                    });
                    interAd.loadAd();
                }
            });
        }
    }

    /**
     * Sent each time a request is posted, before the SDK load call.
     */
    protected void onInterstitialRequest() {
        log("插屏请求");
        String taskArgs = thinkingTaskParams("inter", "", "1");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "request", true, taskArgs);
    }

    boolean hasInterstitial(final Activity activity) {
        // Saves the activity even when an ad is ready, so a later load has a live activity to use.
        mRefAct = new WeakReference<>(activity);
        // Ready only when the map holds an ad under exactly mInterstitialId.
        if (!TextUtils.isEmpty(mInterstitialId) && mIntersAds.get(mInterstitialId) != null) {
            return true;
        }
        // No ad and no pending load: schedules loadInterstitialAd after 3000 ms and still returns
        // false. new Handler() binds to the calling thread's looper, so callers need a looper
        // thread; repeated calls within the delay each schedule a load, but the gate lets only one
        // start a request while it is pending.
        if (mIsLoadIntersAd.get()) {
            log("插屏广告延迟加载...");
            new Handler().postDelayed(() -> loadInterstitialAd(), 3000);
        }
        return false;
    }

    /**
     * interName is not used here.
     */
    void showInterstitial(final Activity activity, String interName) {
        // Reported before the lookup, so a show with nothing loaded still counts as a trigger.
        onInterstitialTrigger();
        activity.runOnUiThread(() -> {
            // Looked up on the UI thread; a missing ad is reported as a load failure, not as a
            // play error.
            WMInterstitialAd interAd = mIntersAds.get(mInterstitialId);
            if (interAd == null) {
                    onInterstitialLoadedFailed("intersAd 对象不能为空...");
                    return;
                }
                // The ad stays in the map while it shows; it is removed in onInterstitialAdClosed
                // or onInterstitialAdPlayError.
                interAd.show(activity, null);
        });
    }

    protected void onInterstitialTrigger() {
        log("插屏触发");
        String taskArgs = thinkingTaskParams("inter", "", "1");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "trigger", true, taskArgs);
    }

    /**
     * Used both for SDK load errors and for a show with nothing cached; the listener gets
     * INTERSTITIAL_FAILED together with the message.
     */
    protected void onInterstitialLoadedFailed(String msg) {
        log("插屏加载失败 " + msg);
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_FAILED", msg);
        }
        String taskArgs = thinkingTaskParams("inter", msg, "1");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", false, taskArgs);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_FAILED");
    }

    protected void onInterstitialLoaded() {
        log("插屏加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_LOADED", "");
        }
        String taskArgs = thinkingTaskParams("inter", "", "1");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", true, taskArgs);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_LOADED");
    }

    /**
     * Sent on play start, which this code treats as the effective impression.
     */
    protected void onInterstitialShow() {
        log("插屏有效曝光");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_OPEN", "");
        }
        String taskArgs = thinkingTaskParams("inter", "", "");
        QQSDKAnalytics.instance().logShowEventWithPage("ad", "content", "impression", taskArgs);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_OPEN");
    }

    /**
     * Recorded with the error action, while load failures use result with success false.
     */
    protected void onInterstitialPlayFailed(String msg) {
        log("插屏广告播放失败" + msg);
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_PLAY_ERROR", msg);
        }
        String taskArgs = thinkingTaskParams("inter", msg, "1");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "error", false, taskArgs);

        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_PLAY_ERROR");
    }

    protected void onInterstitialClick() {
        log("插屏点击");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLICK", "");
        }
        String taskArgs = thinkingTaskParams("inter", "", "");
        QQSDKAnalytics.instance().logClickEventWithPage("ad", "content", "adclick", taskArgs);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLICK");
    }

    /**
     * Close uses the adclose action with success true.
     */
    protected void onInterstitialClose() {
        log("插屏关闭");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLOSE", "");
        }
        String taskArgs = thinkingTaskParams("inter", "", "");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adclose", true, taskArgs);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLOSE");
    }

    private void loadRewardedAd() {
        // Same gating as the interstitial loader, using mIsLoadRvAd and mRewardedAds; an empty id
        // returns without any event.
        if (TextUtils.isEmpty(mRewardId)) {
            log("激励广告id不能为空...");
            return;
        }
        if (mIsLoadRvAd.get() && mRefAct != null && mRefAct.get() != null) {
            mIsLoadRvAd.set(false);
            onRewardVideoRequest();
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    log("激励广告加载中...");
                    WMRewardAdRequest rewardedAdRequest = new WMRewardAdRequest(mRewardId, null, null);
                    // rewardAd is captured by the listener so the success callback caches this
                    // same instance.
                    WMRewardAd rewardAd = new WMRewardAd(mRefAct.get(), rewardedAdRequest);
                    rewardAd.setRewardedAdListener(new WMRewardAdListener() {
                        @Override
                        public void onVideoAdLoadSuccess(String placementId) {
                            log("激励广告加载成功...placementId = " + placementId);
                            mIsLoadRvAd.set(true);
                            mRewardedAds.put(placementId, rewardAd);
                            onRewardVideoLoaded();
                        }

                        @Override
                        public void onVideoAdPlayStart(AdInfo adInfo) {
                            log("激励广告开始播放...");
                            // Reset for each play so a reward from an earlier ad cannot mark this
                            // one complete.
                            isCompleteRewardVideo = false;
                            onRewardVideoShow();
                            if (adInfo != null) {
                                String adNetworkName = "";
                                int networkId = adInfo.getNetworkId();
                                switch (networkId) {
                                    case 9:
                                        adNetworkName = "Sigmob";
                                        break;
                                    case 13:
                                        adNetworkName = "Pangle";
                                        break;
                                    case 16:
                                        adNetworkName = "TencentAd";
                                        break;
                                    case 19:
                                        adNetworkName = "Kuaishou";
                                        break;
                                    case 1:
                                        adNetworkName = "Mintegral";
                                        break;
                                    case 21:
                                        adNetworkName = "Baidu";
                                        break;
                                }
                                String adUnitId = adInfo.getNetworkPlacementId();
                                String ecpm = adInfo.geteCPM();
                                // Null or non-numeric eCPM counts as 0, which still sends a
                                // revenue event with zero values.
                                double ecp = 0;
                                try {
                                    ecp = Double.parseDouble(ecpm);
                                } catch (Exception ignored) {
                                }
                                BigDecimal bigDecimal = BigDecimal.valueOf(ecp);
                                double dPrice = CommonUtils.div(bigDecimal.doubleValue() / 100);//ecpm的价格
                                String sceneName = adInfo.getScene();
                                // Revenue for a single impression is eCPM divided by 1000, as
                                // for the interstitial.
                                ThinkingTaskEvent(adNetworkName, adUnitId, "reward", "reward", adUnitId, dPrice / 1000, sceneName, dPrice, "0.00");
                                log("激励广告价值 networkName = " + adNetworkName + "adUnitId  = " + adUnitId + "ecpm = " + dPrice + " revenue = " + dPrice / 1000);
                            }
                        }

                        @Override
                        public void onVideoAdPlayEnd(AdInfo adInfo) {
                            log("激励广告播放完成");
                        }

                        @Override
                        public void onVideoAdClicked(AdInfo adInfo) {
                            log("激励广告点击");
                            onRewardVideoClick();
                        }

                        @Override
                        public void onVideoAdClosed(AdInfo adInfo) {
                            log("激励广告关闭");
                            // Exactly one of REWARD_COMPLETE or REWARD_CLOSE is reported per
                            // close, depending on whether onVideoRewarded came first.
                            if (isCompleteRewardVideo) {
                                onRewardVideoComplete();
                            } else {
                                onRewardVideoClose();
                            }
                            // The reset must come before the reload, because loadRewardedAd only
                            // requests while mIsLoadRvAd is true.
                            onRewardStatusClear();
                            loadRewardedAd();
                        }

                        @Override
                        public void onVideoRewarded(AdInfo adInfo, WMRewardInfo windMillReward) {
                            log("onVideoRewarded");
                            isCompleteRewardVideo = true;//完整的激励广告完成
                        }

                        @Override
                        public void onVideoAdLoadError(WindMillError windMillError, String placementId) {
                            log("激励广告加载失败..." + windMillError.getErrorCode() + windMillError.getMessage());
                            // Clears the cache and reopens the gate but does not retry;
                            // hasRewardVideo schedules the next attempt.
                            onRewardStatusClear();
                            onRewardVideoLoadedFailed("code = " + windMillError.getErrorCode() + " msg = " + windMillError.getMessage());
                        }

                        @Override
                        public void onVideoAdPlayError(WindMillError windMillError, String placementId) {
                            log("激励广告播放失败..." + windMillError.getErrorCode() + windMillError.getMessage());
                            // Drops the failed ad so hasRewardVideo starts a fresh load instead of
                            // returning true for it.
                            onRewardStatusClear();
                            onRewardVideoPlayFailed("code = " + windMillError.getErrorCode() + " msg = " + windMillError.getMessage());
                        }
                    });
                    rewardAd.loadAd();
                }
            });
        }
    }

    /**
     * Shared reset for close, load error and play error: allows a new request and empties the
     * rewarded cache.
     */
    private void onRewardStatusClear() {
        mIsLoadRvAd.set(true);
        mRewardedAds.clear();
    }

    /**
     * rewardName is not used here. Lookup always uses mRewardId.
     */
    void showRewardVideo(final Activity activity, String rewardName) {
        // Reported before the lookup, so each call counts as a trigger whether or not an ad is
        // ready.
        onRewardVideoTrigger();
        activity.runOnUiThread(() -> {
            // A missing ad is reported here as a play error, whereas showInterstitial reports a
            // load failure.
            WMRewardAd rewardAd = mRewardedAds.get(mRewardId);
            if (rewardAd == null) {
                    onRewardVideoPlayFailed("RewardedAd 对象不能为空...");
                    return;
                }
                rewardAd.show(activity, null);
        });
    }

    boolean hasRewardVideo(final Activity activity) {
        // Mirrors hasInterstitial: stores the activity, checks for an ad under mRewardId, and
        // otherwise schedules loadRewardedAd after 3000 ms on the caller's looper.
        mRefAct = new WeakReference<>(activity);
        if (!TextUtils.isEmpty(mRewardId) && mRewardedAds.get(mRewardId) != null) {
            return true;
        }
        if (mIsLoadRvAd.get()) {
            log("激励广告延迟加载...");
            new Handler().postDelayed(() -> loadRewardedAd(), 3000);
        }
        return false;
    }

    /**
     * Sent each time a rewarded request is posted, before the SDK load call.
     */
    protected void onRewardVideoRequest() {
        log("激励请求");
        String taskArgs = thinkingTaskParams("reward", "", "1");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "request", true, taskArgs);
    }

    /**
     * The message goes to the listener and to analytics; the log line leaves it out.
     */
    protected void onRewardVideoLoadedFailed(String msg) {
        log("激励加载失败");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_FAILED", msg);
        }
        String taskArgs = thinkingTaskParams("reward", msg, "1");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", false, taskArgs);

        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_FAILED");
    }

    protected void onRewardVideoLoaded() {
        log("激励加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_LOADED", "");
        }
        String taskArgs = thinkingTaskParams("reward", "", "1");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", true, taskArgs);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_LOADED");
    }

    protected void onRewardVideoTrigger() {
        log("激励广告触发");
        String taskArgs = thinkingTaskParams("reward", "", "1");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "trigger", true, taskArgs);
    }

    protected void onRewardVideoShow() {
        log("激励广告有效曝光");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_OPEN", "");
        }
        String taskArgs = thinkingTaskParams("reward", "", "");
        QQSDKAnalytics.instance().logShowEventWithPage("ad", "content", "impression", taskArgs);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_OPEN");
    }

    protected void onRewardVideoClick() {
        log("激励广告点击");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_CLICK", "");
        }
        String taskArgs = thinkingTaskParams("reward", "", "");
        QQSDKAnalytics.instance().logClickEventWithPage("ad", "content", "adclick", taskArgs);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLICK");
    }

    protected void onRewardVideoClose() {
        log("激励广告中途关闭");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_CLOSE", "");
        }
        String taskArgs = thinkingTaskParams("reward", "", "");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adclose", true, taskArgs);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLOSE");
    }

    protected void onRewardVideoComplete() {
        log("激励广告完成 ");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_COMPLETE", "");
        }
        String taskArgs = thinkingTaskParams("reward", "", "");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "rewardcplete", true, taskArgs);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_COMPLETE");
    }

    protected void onRewardVideoPlayFailed(String msg) {
        log("激励广告播放失败" + msg);
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_PLAY_ERROR", msg);
        }
        String taskArgs = thinkingTaskParams("reward", msg, "1");
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "error", false, taskArgs);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_PLAY_ERROR");
    }

    /**
     * Forwards the id on the GetIDCallback channel, separate from the Callback channel used for ad
     * states.
     */
    protected void getDeviceID(String deviceID) {
        log("获取到的设备id" + deviceID);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.GetIDCallback.toString(), deviceID);
    }

    /**
     * Debug mode logs at error level and release mode at debug level; a null argument throws from
     * toString.
     */
    void log(Object log) {
        if (mDebug) {
            Loggers.LogE("ads", log.toString());
        } else {
            Loggers.LogD("ads", log.toString());
        }
    }


    /**
     * Builds one revenue record and sends it twice: as impression JSON through
     * sendUnityAdImpressionData and as the imuserdata task event. The callers here pass the same
     * value for adType and adFormat, filling instance_name and ad_type.
     */
    public void ThinkingTaskEvent(String adNetworkName, String adUnitId, String adType, String adFormat, String filledAdUnitId, double revenue, String sceneName, double ecpm, String lifetime) {
        JSONArray taskArgs = new JSONArray();
        JSONObject taskArg = new JSONObject();
        try {
            taskArg.put("ad_network_name", adNetworkName);
            taskArg.put("instance_id", adUnitId);
            taskArg.put("instance_name", adType);
            taskArg.put("ad_type", adFormat);
            taskArg.put("placement_id", filledAdUnitId);
            taskArg.put("revenue", revenue);
            if (!TextUtils.isEmpty(sceneName)) {
                taskArg.put("scenename", sceneName);
            }
            taskArg.put("ecpm", ecpm);
            taskArg.put("tech", "1");
            // lifetime must parse as a number; otherwise the exception skips both sends and only a
            // log line remains.
            double lifeVal = Double.parseDouble(lifetime);
            BigDecimal lifetimeValue = BigDecimal.valueOf(lifeVal);
            taskArg.put("lifetimevalue", lifetimeValue.doubleValue());
            taskArgs.put(taskArg);
            // ecpm is passed as text from String.valueOf, so 2.5 becomes "2.5".
            sendUnityAdImpressionData(adFormat, adNetworkName, adUnitId, String.valueOf(ecpm), sceneName);
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "imuserdata", true, taskArgs.toString());
            log(" ThinkingTaskEvent  ad  data = " + taskArgs.toString());
        } catch (Exception e) {
            log(" ThinkingTaskEvent Exception = " + e.getMessage());
        }
    }

    /**
     * Returns a one-element JSON array as a string. An empty msg or tech leaves that key out; for
     * example ("inter", "", "1") yields an array holding one object with tech "1" and ad_type
     * "inter".
     */
    public String thinkingTaskParams(String format, String msg, String tech) {
        JSONObject eventParams = new JSONObject();
        JSONArray taskArgs = new JSONArray();
        try {
            if (!TextUtils.isEmpty(msg)) {
                eventParams.put("errorcode", msg);
            }
            if (!TextUtils.isEmpty(tech)) {
                eventParams.put("tech", tech);
            }
            eventParams.put("ad_type", format);
        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        taskArgs.put(eventParams);
        return taskArgs.toString();
    }

    /**
     * Sends the impression JSON to the listener as LTV_IMPRESSION_DATA and on the
     * ImpressionCallback channel; an empty scenes value omits that key.
     */
    public void sendUnityAdImpressionData(String adFormat, String adNetworkName, String adunitid, String ecpm, String scenes) {
        JSONObject impressionJson = new JSONObject();
        try {
            impressionJson.put("adtype", adFormat);
            impressionJson.put("networkName", adNetworkName);
            impressionJson.put("instanceID", adunitid);
            impressionJson.put("ecpm", ecpm);
            if (!TextUtils.isEmpty(scenes)) {
                impressionJson.put("scenes", scenes);
            }
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("LTV_IMPRESSION_DATA", impressionJson.toString());
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.ImpressionCallback.toString(), impressionJson.toString());
            log(" sendUnityAdImpressionData  ad  data = " + impressionJson.toString());
        } catch (Exception e) {
            log(" sendUnityAdImpressionData Exception = " + e.getMessage());
        }
    }

}
