/*
 * Fronts the ad layer as one process-wide instance. initAds posts to the main thread, keeps the
 * activity weakly, reads the debug flag and channel from the manifest, reports analytics, then
 * starts the WindMill SDK with the app key stored in preferences. Only after that start succeeds
 * are the banner, splash, interstitial and reward managers given the shared
 * AdsStateChangeListener; with auto-load on, an interstitial and a reward video are then requested
 * at once. The other public methods hand off to those managers, and the interstitial and reward
 * shows are posted to the main thread. Impression reporting builds JSON that goes to analytics, to
 * the listener and to AdsCallbackCenter.
 */
package com.qq.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.ads.interstitialad.IsManager;
import com.qq.ads.rewardad.RvManager;
import com.qq.control.AdsCallbackCenter;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.adsInterface.InterstitialAdStateListener;
import com.qq.control.adsInterface.RewardVideoStateListener;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.FileUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillAd;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager {
    /**
     * Set on the first initAds run and never cleared, so the INIT_ADS event and the install_store
     * user property are sent once per process. The timestamp and the INIT_ADS callback still
     * happen on every run.
     */
    private boolean mIsInitAds;
    private static AdsManager instance;
    /**
     * Weak so this long-lived object does not hold the activity alive. It is replaced by initAds
     * and by each showBanner call.
     */
    public WeakReference<Activity> mRefAct;
    public boolean mDebug;
    /**
     * 初始化后是否自动加载插屏和激励视频
     */
    private boolean mAdAutoLoaded = true;
    public AdsStateChangeListener mAdsStateChangeListener;
    /**
     * 开始初始化广告的时间
     */
    private double startInitAdsTime;
    private AtomicBoolean isRefreshing = new AtomicBoolean(false);

    /**
     * Created on the first call and the same object returned afterwards.
     */
    public static AdsManager instance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * 渠道监听
     *
     * @param adsStateChangeListener
     */
    void setAdsStateChangeListener(AdsStateChangeListener adsStateChangeListener) {
        // Set this before initAds' posted task runs. onInitAdsEvent passes the value held at that
        // moment to each sub-manager, and BannerManager keeps its own copy from init, so a later
        // change here does not reach it.
        mAdsStateChangeListener = adsStateChangeListener;
    }

    /**
     * The flag is stored before initialisation so onInitAdsEvent reads it. The one-argument
     * overload keeps whatever value was last set, which starts as true.
     */
    public void initAds(final Activity activity, boolean adAutoLoaded) {
        this.mAdAutoLoaded = adAutoLoaded;
        initAds(activity);
    }

    public void initAds(final Activity activity) {
        // Posting lets callers on any thread start initialisation. The method returns before any
        // of the work has run, and the runnable holds the activity strongly until it runs.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mRefAct = new WeakReference<>(activity);
                // This flag also chooses the log level used by log().
                mDebug = FileUtils.readValueFromManifestForBool(activity, "DEBUG_MODEL");
                String channelName = FileUtils.readValueFromManifestToString(activity, "CHANNEL_NAME");
                initAdsConfigEvent(channelName);
                log("当前渠道 == " + channelName + "   当前模式=" + (mDebug ? "测试模式" : "发布模式"));

                // Produces a one-element array such as [{"channel":"X"}]. The same object is also
                // set as a user property.
                JSONArray adStartTaskArgs = new JSONArray();
                JSONObject taskArgs = new JSONObject();
                try {
                    taskArgs.put("channel", channelName);
                } catch (Exception ignored) {
                }
                adStartTaskArgs.put(taskArgs);
                QQSDKAnalytics.instance().setUserProperty(taskArgs, false);
                QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adstart", true, adStartTaskArgs.toString());
                // The SDK starts only after the adstart analytics event has been logged.
                onInitAdsEvent(activity);
            }
        });
    }

    private void initAdsConfigEvent(String channelName) {
        // Reset on every call, so the reported duration always measures from the most recent
        // initAds.
        startInitAdsTime = System.currentTimeMillis();
        if (!mIsInitAds) {
            mIsInitAds = true;
            QQSDKAnalytics.instance().logThinkingDataEvent("INIT_ADS");
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(channelName)) {
                    jsonObject.put("install_store", channelName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            QQSDKAnalytics.instance().setUserProperty(jsonObject, true);
        }
        // Sent on every initAds run, even when the one-time block above is skipped.
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INIT_ADS");
    }

    private void onInitAdsEvent(Activity activity) {
        log("广告聚合/平台初始化成功");
        String windAppKey = CommPrefersUtils.getStringByKey("ADS_APP_KEY");
        // With no key, this returns without reporting INIT_FAIL. The sub-managers are then never
        // initialised, so the banner has no id or listener and every show returns early.
        if (TextUtils.isEmpty(windAppKey)) {
            log("app key 不能为空");
            return;
        }

        try {
            // An exception from this start or from any later step, including the sub-manager
            // setup, lands in the catch below as INIT_FAIL.
            WindMillAd.sharedAds().startWithAppId(activity, windAppKey);
            //初始化耗时
            double elapsedMillis = System.currentTimeMillis() - startInitAdsTime;

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // Example: 1534 ms gives 1.534 s, which "#.00" formats as "1.53". Because "#" is
            // optional, 250 ms gives ".25" with no leading zero.
            double adSumTime = elapsedMillis / 1000.00;
            try {
                //初始化耗时（秒）
                jsonObject.put("duration", new DecimalFormat("#.00").format(adSumTime));
                //是否自动加载
                jsonObject.put("autoLoaded", mAdAutoLoaded);
                jsonArray.put(jsonObject);

            } catch (JSONException ignored) {
            }
            if (null != mAdsStateChangeListener)
                mAdsStateChangeListener.onAdsStateChange("INIT_SUCCEED", "");
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adresult", true, jsonArray.toString());
            QQSDKAnalytics.instance().logThinkingDataEvent("INIT_SUCCEED", jsonObject);
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INIT_SUCCEED");

            // Banner and splash get the activity and listener here, after the SDK has started.
            // Showing either before this point finds no id or listener.
            BannerManager.getInstance().init(activity, mAdsStateChangeListener);
            SplashManager.getInstance().init(activity, mAdsStateChangeListener);
            //init完成后来设置监听
            IsManager.getInstance().init(mAdsStateChangeListener, mAdAutoLoaded);
            RvManager.getInstance().init(mAdsStateChangeListener, mAdAutoLoaded);
            // Loads are requested straight after the managers are set up, so the first
            // interstitial and reward video start loading with no call from the app.
            if (mAdAutoLoaded) {
                loadInterstitial(activity);
                loadRewardVideo(activity);
            }

        } catch (Exception e) {
            // The message comes from the exception and may be null.
            if (null != mAdsStateChangeListener)
                mAdsStateChangeListener.onAdsStateChange("INIT_FAIL", e.getMessage());
        }
    }

    /**
     * 显示banner
     *
     * @param activity
     * @param isTop 是否位于顶部
     */
    protected void showBanner(Activity activity, boolean isTop) {
        // Resetting the retry counter gives every show asked for by the app a fresh budget of ten
        // retries. BannerManager's own retries call its showBanner directly and skip this reset.
        mRefAct = new WeakReference<>(activity);
        BannerManager.getInstance().setmCurrentRequestCount(0);
        BannerManager.getInstance().showBanner(activity, isTop);
    }

    /**
     * 显示banner
     */
    public void showBanner(Activity activity, ViewGroup container) {
        // Same reset as the placement overload, then the banner goes into the caller's container.
        mRefAct = new WeakReference<>(activity);
        BannerManager.getInstance().setmCurrentRequestCount(0);
        BannerManager.getInstance().showBanner(activity, container);

    }

    /**
     * 隐藏banner
     */
    public void hideBanner() {
        BannerManager.getInstance().hideBanner();
    }

    /**
     * 加载开屏
     */
    public void loadSplash(Activity activity, boolean isLocalSet) {
        SplashManager.getInstance().loadSplash(activity, isLocalSet);

    }

    public void loadSplash(Activity activity, ViewGroup splashContainer) {
        SplashManager.getInstance().loadSplash(activity, splashContainer);
    }

    /**
     * 显示开屏
     */
    public void showSplash(final Activity activity) {
        SplashManager.getInstance().showSplash();
    }

    /**
     * 加载插屏广告，可选
     */
    public void loadInterstitial(final Activity activity) {
        // Runs on the caller's thread, unlike the show methods, which are posted.
        IsManager.getInstance().loadInterstitial(activity);
    }

    /**
     * 判断是否有插屏广告，可选
     */
    public boolean hasInterstitial(final Activity activity) {

        return IsManager.getInstance().hasInterstitial(activity);
    }

    /**
     * 展示插屏广告
     */
    public void showInterstitial(final Activity activity, final String scenes) {
        // Posted to the main thread, so this returns before the show is attempted.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IsManager.getInstance().showInterstitial(activity, scenes);
            }
        });
    }

    public void showInterstitial(final Activity activity, final String scenes, InterstitialAdStateListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is set inside the same runnable, just before the show, so it is in
                // place for that show's callbacks.
                IsManager.getInstance().setInterstitialAdStateListener(listener);
                IsManager.getInstance().showInterstitial(activity, scenes);
            }
        });
    }

    /**
     * 加载激励视频
     */
    public void loadRewardVideo(Activity activity) {
        RvManager.getInstance().loadRewardVideo(activity);
    }

    /**
     * 播放激励视频广告
     */
    public void showRewardVideo(final Activity activity, final String scenes) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RvManager.getInstance().showRewardVideo(activity, scenes);
            }
        });
    }

    public void showRewardVideo(final Activity activity, final String scenes, RewardVideoStateListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is set inside the same runnable, just before the show, so that
                // show's callbacks reach it.
                RvManager.getInstance().setRewardVideoStateListener(listener);
                RvManager.getInstance().showRewardVideo(activity, scenes);
            }
        });
    }

    /**
     * 判断是否有激励视频，可选
     */
    public boolean hasRewardVideo(final Activity activity) {
        return RvManager.getInstance().hasRewardVideo(activity);
    }

    void log(Object obj) {
        // In debug mode messages go out at error level; otherwise they go out at debug level.
        if (mDebug) Loggers.LogE("ads", obj.toString());
        else Loggers.LogD("ads", obj.toString());
    }

    /**
     * 上报广告展示数据
     *
     * @param ad_network_name 广告网络名称
     * @param instance_id     广告位id
     * @param instance_name   广告实例名称
     * @param ad_type         广告类型
     * @param placement_id    placementId
     * @param revenue         价值
     */
    public void ThinkingTaskEvent(String ad_network_name, String instance_id, String instance_name, String ad_type, String placement_id, double revenue, String scenename, double ecpm, String lifetimevalue) {
        // lifetimevalue is parsed as a number, for example "0.00" becomes 0.0. A null or
        // non-numeric value throws before sendUnityAdImpressionData runs, so neither the
        // impression callback nor the imuserdata event is sent; only a log line is written.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_network_name", ad_network_name);
            jsonObject.put("instance_id", instance_id);
            jsonObject.put("instance_name", instance_name);
            jsonObject.put("ad_type", ad_type);
            jsonObject.put("placement_id", placement_id);
            jsonObject.put("revenue", revenue);
            if (!TextUtils.isEmpty(scenename))
                jsonObject.put("scenename", scenename);

            jsonObject.put("ecpm", ecpm);
            jsonObject.put("tech", "1");
            jsonObject.put("lifetimevalue", BigDecimal.valueOf(Double.parseDouble(lifetimevalue)).doubleValue());
            jsonArray.put(jsonObject);
            // ecpm is passed on as text, for example 12.5 becomes "12.5".
            sendUnityAdImpressionData(ad_type, ad_network_name, instance_id, String.valueOf(ecpm), scenename);
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "imuserdata", true, jsonArray.toString());
            log(" ThinkingTaskEvent  ad  data = " + jsonArray.toString());
        } catch (Exception e) {
            log(" ThinkingTaskEvent Exception = " + e.getMessage());
        }
    }

    /**
     * @param adtype  广告类型
     * @param adName  广告网路名称
     * @param adUnitId
     * @param ecpm    价格
     * @param scenes  场景
     */
    public void sendUnityAdImpressionData(String adtype, String adName, String adUnitId, String ecpm, String scenes) {
        // Builds a flat object with adtype, networkName, instanceID and ecpm, adding scenes only
        // when it is non-empty. The same text goes to the listener as LTV_IMPRESSION_DATA and to
        // AdsCallbackCenter's ImpressionCallback.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adtype", adtype);
            jsonObject.put("networkName", adName);
            jsonObject.put("instanceID", adUnitId);
            jsonObject.put("ecpm", ecpm);
            if (!TextUtils.isEmpty(scenes))
                jsonObject.put("scenes", scenes);
            if (null != mAdsStateChangeListener)
                mAdsStateChangeListener.onAdsStateChange("LTV_IMPRESSION_DATA", jsonObject.toString());
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.ImpressionCallback.toString(), jsonObject.toString());
            log(" sendUnityAdImpressionData  ad  data = " + jsonObject.toString());
        } catch (Exception e) {
            log(" sendUnityAdImpressionData Exception = " + e.getMessage());
        }
    }

    protected void onDestroy(Activity activity) {

    }

    /**
     * 广告监听
     */
    public interface AdsStateChangeListener {
        /**
         * The state codes sent here are INIT_SUCCEED, INIT_FAIL, BANNER_LOADED, BANNER_FAILED,
         * BANNER_IMPRESSION, BANNER_CLICK and LTV_IMPRESSION_DATA. message is empty, an error
         * text, or impression JSON.
         */
        void onAdsStateChange(String stateCode, String message);
    }

}
