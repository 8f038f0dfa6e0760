/*
 * Routes the SDK's public ad calls to the shared per-format managers reached through getInstance,
 * and reports ad revenue and events. Reward calls pick their manager on every call through
 * LoadOnAdModel, which combines the config's load type, remote values and an A/B group. For one
 * revenue record, ThinkingTaskEvent sends a smaller JSON to the impression listener and the
 * callback center, logs a task event and sends an attribution revenue event. baseReport samples
 * other ad events by a remote percentage before logging them.
 */
package com.qq.control.adsmanager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.control.ABTest;
import com.qq.control.Interface.IAd;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.QQSDKAttribution;
import com.qq.control.QQSDKInit;
import com.qq.control.banner.BannerAdStateListener;
import com.qq.control.banner.BannerWrapper;
import com.qq.control.banner.INativeBanner;
import com.qq.control.banner.SingleBannerManager;
import com.qq.control.interstitial.InterAdLoadListener;
import com.qq.control.interstitial.InterstitialAdStateListener;
import com.qq.control.interstitial.IsManager;
import com.qq.control.natives.NativeLoadListener;
import com.qq.control.natives.NativeManager;
import com.qq.control.natives.NativeStateListener;
import com.qq.control.reward.IRvCommon;
import com.qq.control.reward.RewardAdLoadListener;
import com.qq.control.reward.RewardVideoStateListener;
import com.qq.control.reward.SingleRvManager;
import com.qq.control.reward.WaterfallsFlowRvManager;
import com.qq.control.splash.SplashManager;
import com.qq.control.splash.SplashStateListener;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.encrypt.Util_GrayRule;
import com.qq.tools.encrypt.Util_LifetimeRevenue;
import com.qq.tools.obtainconfig.configBean.Ads;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps only the impression listener and the lifetime-revenue helper as state; all format state
 * lives in the managers it delegates to.
 */
public class AdsManager implements IAd {

    public final static double exchangeRate = 6.5;

    private static AdsManager instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AdsManager instance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public Util_LifetimeRevenue mUtilLifetimeRevenue;
    /**
     * Set through setAdImpressionListener and may stay null, in which case impression data still
     * goes to AdsCallbackCenter.
     */
    public AdImpressionListener mAdImpressionListener;

    public void setmLifetimeRevenueUtil(Util_LifetimeRevenue lifetimeRevenueUtil) {
        this.mUtilLifetimeRevenue = lifetimeRevenueUtil;
    }

    /**
     * 注：广告初始化
     */
    @Override
    public void init(Activity activity) {
        InitManager.getInstance().initAds(activity);
    }

    @Override
    public void init(Activity activity, InitAdsResult initAdsResult) {

        // Same as init(Activity), but also passes initAdsResult through to InitManager.
        InitManager.getInstance().initAds(activity, initAdsResult);
    }

    /**
     * 注：设置广告是否自动load
     *
     * @param isLoadedMap key  注解：
     *                    Rv -设置激励视频 isRvAutoLoaded
     *                    Int -设置插屏 isInAutoLoaded
     */
    @Override
    public void setAdsDefaultLoaded(Map<String, Object> isLoadedMap) {
        // Each key is optional and changes only its own manager. The value is unboxed through a
        // cast, so it must be a Boolean: a null value or another type, such as the string "true",
        // throws before any later key is read.
        if (isLoadedMap.containsKey("isRvAutoLoaded")) {
            boolean isAutoLoaded = (boolean) isLoadedMap.get("isRvAutoLoaded");
            SingleRvManager.getInstance().setAdAutoLoaded(isAutoLoaded);
        }

        if (isLoadedMap.containsKey("isInAutoLoaded")) {
            boolean isAutoLoaded = (boolean) isLoadedMap.get("isInAutoLoaded");
            IsManager.getInstance().setAdAutoLoaded(isAutoLoaded);

        }

    }

    /**
     * 设置adn id
     *
     * @param ttAppId    穿山甲 appid
     * @param gdtAppId   广点通 appid
     * @param ksAppId    快手 appid
     * @param baiDuAppId 百度 appid
     */
    @Override
    public void setADNAppId(String ttAppId, String gdtAppId, String ksAppId, String baiDuAppId) {
        InitManager.getInstance().setADNAppId(ttAppId, gdtAppId, ksAppId, baiDuAppId);
    }

    @Override
    public void loadRewardVideo(Activity activity, RewardAdLoadListener rewardAdLoadListener) {
        // The manager is chosen anew on every reward call from the current config and remote
        // values, not fixed once.
        LoadOnAdModel().loadReward(activity,rewardAdLoadListener);
    }

    @Override
    public void setRewardAdLoadListener(RewardAdLoadListener rewardAdLoadListener) {
        LoadOnAdModel().setRewardAdLoadListener(rewardAdLoadListener);
    }

    @Override
    public int showRewardVideo(Activity activity, String scenes, RewardVideoStateListener rvStateListener) {
        return LoadOnAdModel().showRv(activity, scenes, rvStateListener);
    }

    @Override
    public boolean getRvLoadStates() {
        IRvCommon iRvCommon = LoadOnAdModel();
        // The waterfall manager reports readiness from its count of cached ads: a count of 2 gives
        // true, and 0 gives false.
        if (iRvCommon instanceof WaterfallsFlowRvManager) {
            return ((WaterfallsFlowRvManager) iRvCommon).ClcHasAdsCount() > 0;
        }
        // In every other case LoadOnAdModel returned SingleRvManager, so its load flag is the
        // answer.
        return SingleRvManager.getInstance().ismRvLoadStates();
    }

    @Override
    public void loadInterstitial(Activity activity, InterAdLoadListener interstitialAdLoadListener) {
        // A null listener skips the setter, so IsManager keeps whatever listener it already holds.
        if (interstitialAdLoadListener != null) {
            IsManager.getInstance().setInterAdLoadListener(interstitialAdLoadListener);
        }
        IsManager.getInstance().loadInterstitial(activity);
    }

    /**
     * 重置插屏广告
     */
    @Override
    public void resetInterAds() {
        IsManager.getInstance().resetInterAds();
    }

    @Override
    public int showInterstitial(Activity activity, String scenes, InterstitialAdStateListener interstitialAdStateListener) {
        // As in loadInterstitial, a null listener leaves the earlier state listener in place.
        if (interstitialAdStateListener != null) {
            IsManager.getInstance().setInterstitialAdStateListener(interstitialAdStateListener);
        }
        return IsManager.getInstance().showInterstitial(activity, scenes);
    }

    @Override
    public void showBanner(Activity activity, boolean isTop) {
        // Does nothing while SingleBannerManager has no wrapper; otherwise the wrapper's request
        // count is reset to 0 before each show.
        if (SingleBannerManager.getInstance().getBannerWrapper() != null) {
            SingleBannerManager.getInstance().getBannerWrapper().setmCurrentRequestCount(0);
            SingleBannerManager.getInstance().getBannerWrapper().showBanner(isTop);
        }
    }

    @Override
    public void showBanner(Activity activity, ViewGroup container,BannerAdStateListener bannerAdStateListener ) {
        if (SingleBannerManager.getInstance().getBannerWrapper() != null) {
            SingleBannerManager.getInstance().getBannerWrapper().setmCurrentRequestCount(0);
            // The listener overload is used only for a non-null listener.
            if(null != bannerAdStateListener) {
                SingleBannerManager.getInstance().getBannerWrapper().showBanner(container,bannerAdStateListener);
            }else{
                SingleBannerManager.getInstance().getBannerWrapper().showBanner(container);
            }

        }
    }

    @Override
    public void hideBanner() {
        if (SingleBannerManager.getInstance().getBannerWrapper() != null) {
            SingleBannerManager.getInstance().getBannerWrapper().hideBanner();
        }
    }


    @Override
    public INativeBanner createBanner(Activity activity, String scene) {
        // Builds a fresh wrapper on every call. It is not the one held by SingleBannerManager, so
        // showBanner and hideBanner here do not act on it.
        return new BannerWrapper(activity, scene);
    }

    @Override
    public void loadSplash(Activity activity, SplashStateListener splashStateListener) {
        // A null listener leaves SplashManager's current listener untouched, and the load runs
        // either way.
        if (splashStateListener != null) {
            SplashManager.getInstance().setSplashStateListener(splashStateListener);
        }
        SplashManager.getInstance().loadSplash(activity);
    }

    @Override
    public void loadSplash(Activity activity) {
        SplashManager.getInstance().loadSplash(activity);
    }

    @Override
    public int showSplash(Activity activity, String scenes, boolean isFullScreen) {

        // Routes to showSplashForUnity; the container form below uses showSplash instead.
        return SplashManager.getInstance().showSplashForUnity(activity, scenes, isFullScreen);
    }

    @Override
    public int showSplash(Activity activity, String scenes, ViewGroup adsContainer) {
        return SplashManager.getInstance().showSplash(activity, scenes, adsContainer);
    }

    @Override
    public void loadNative(Activity activity, NativeLoadListener nativeLoadListener) {
        if (nativeLoadListener != null) {
            NativeManager.getInstance().setNativeLoadListener(nativeLoadListener);
        }
        NativeManager.getInstance().loadNative(activity);
    }

    @Override
    public void loadNative(Activity activity) {
        NativeManager.getInstance().loadNative(activity);
    }

    @Override
    public int showNative(Activity activity, String scenes, int ltX, int ltY, int w, int h) {
        // Passes the position and size unchanged to showNativeForUnity.
        return NativeManager.getInstance().showNativeForUnity(activity, scenes, ltX, ltY, w, h);
    }

    @Override
    public int showNative(Activity activity, NativeStateListener nativeStateListener, String location, ViewGroup container) {
        if (nativeStateListener != null) {
            NativeManager.getInstance().setNativeStateListener(nativeStateListener);
        }
        // Passes 0 for all four position and size arguments of showNative; the ad goes into the
        // given container.
        return NativeManager.getInstance().showNative(activity, location, container, 0, 0, 0, 0);
    }

    @Override
    public void hideNative() {
        NativeManager.getInstance().hideNative();
    }

    @Override
    public void setAdImpressionListener(AdImpressionListener adImpressionListener) {
        mAdImpressionListener = adImpressionListener;
    }

    @Override
    public String getRvMaxEcpm() {
        // Converted with String.valueOf from whichever reward manager LoadOnAdModel picks at the
        // time of the call.
        return String.valueOf(LoadOnAdModel().getAdRvMaxECpm());
    }

    @Override
    public String getInMaxEcpm() {
        return String.valueOf(IsManager.getInstance().getAdInMaxECpm());
    }

    /**
     * 统一适配打点及其返回
     */
    public void ThinkingTaskEvent(LtvBean ltvBean) {
        // Packs one revenue record as a one-object JSON array for the analytics task event.
        // instance_name is always sent empty, and scenes and tech are added only when non-empty.
        JSONArray array = new JSONArray();
        JSONObject adObj = new JSONObject();

        try {
            adObj.put("ad_network_name", ltvBean.getNetworkName());
            adObj.put("instance_id", ltvBean.getAdUnitId());
            adObj.put("instance_name", "");
            adObj.put("load_id", ltvBean.getLoadId());
            adObj.put("ad_type", ltvBean.getAdType());
            adObj.put("placement_id", ltvBean.getPlacementId());
            adObj.put("revenue", ltvBean.getRevenue());
            if (!TextUtils.isEmpty(ltvBean.getScene())) {
                adObj.put("scenes", ltvBean.getScene());
            }

            // is_bid and token are added only for the ad type reward with a non-empty token. A
            // null ad type makes equals throw here; the catch then logs the error, and no
            // callback, task event or revenue event is sent.
            if (ltvBean.getAdType().equals("reward") && !TextUtils.isEmpty(ltvBean.getToken())) {
                adObj.put("is_bid", ltvBean.getIsBid());
                adObj.put("token", ltvBean.getToken());
            }
            adObj.put("ecpm", ltvBean.getEcpm());
            if (!TextUtils.isEmpty(ltvBean.getTech())) {
                adObj.put("tech", ltvBean.getTech());
            }
            adObj.put("dk_currency", ltvBean.getCurrency());
            adObj.put("dk_ecpm", ltvBean.getDkECpm());
            array.put(adObj);
            // The impression callback goes first, then the task event, then attribution revenue.
            // sendUnityAdImpressionData catches its own errors, so a failure there does not stop
            // the other two.
            sendUnityAdImpressionData(ltvBean.getAdType(), ltvBean.getNetworkName(), ltvBean.getAdUnitId(),String.valueOf(ltvBean.getDkECpm()),ltvBean.getScene());
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "imuserdata", true, array.toString());
            // Revenue is sent with a fixed USD currency; the record's own currency only went into
            // dk_currency above.
            logAppFlyerRevenue(ltvBean.getRevenue());
            Util_Loggers.LogE(" ThinkingTaskEvent LTV  ad  data = " + array.toString());
        } catch (Exception e) {
            Util_Loggers.LogE(" ThinkingTaskEvent Exception = " + e.getMessage());
        }
    }

    private void logAppFlyerRevenue(double revenue) {
        // Sent through the map overload of logAppFlyerEvent under the fixed event name ad_revenue,
        // with the raw revenue double as af_revenue.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_currency", "USD");
        QQSDKAttribution.instance().logAppFlyerEvent("ad_revenue", eventValue);
    }

    /**
     * 发送广告展示时候的回调数据
     *
     * @param adType      广告类型
     * @param networkName 网络名称
     * @param instanceID  广告位ID 值为对应平台广告位ID
     * @param ecpm        ecpm
     * @param scenes      场景来源
     */
    public void sendUnityAdImpressionData(String adType, String networkName, String instanceID, String ecpm ,String scenes) {
        // The same JSON string goes to the optional listener and to AdsCallbackCenter as an
        // ImpressionCallback message. ecpm passes through as a string, and scenes is left out when
        // null or empty.
        JSONObject adObj = new JSONObject();
        try {
            adObj.put("adtype", adType);
            adObj.put("networkName", networkName);
            adObj.put("instanceID", instanceID);
            adObj.put("ecpm", ecpm);
            if ( !TextUtils.isEmpty(scenes)) {
                adObj.put("scenes", scenes);
            }
            if (mAdImpressionListener != null) {
                mAdImpressionListener.onAdLtvData(adObj.toString());
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.ImpressionCallback.toString(), adObj.toString());
            Util_Loggers.LogE(" sendUnityAdImpressionData  ad  data = " + adObj.toString());
        } catch (Exception e) {
            Util_Loggers.LogE(" sendUnityAdImpressionData Exception = " + e.getMessage());
        }
    }

    public IRvCommon LoadOnAdModel() {
        Ads ads = ConfigurationList.getJsonRootBean().getAds();
        // The config's load type is only the starting value; a usable remote sdk_adloadtype
        // replaces it below.
        int loadType = ads.getAdLoadType();
        String remoteLoadType = QQSDKInit.instance().getRemoteValue("sdk_adloadtype");
        Util_Loggers.LogE("sdk_adloadtype...reAdModel===" + remoteLoadType);

        // The remote value is ignored when it is empty or "noinit". Otherwise it must parse as an
        // int: "3" gives 3, while "3.0" or "abc" throws, is logged, and leaves the config value in
        // place.
        if (!TextUtils.isEmpty(remoteLoadType) && !remoteLoadType.equals("noinit")) {
            try {
                loadType = Integer.parseInt(remoteLoadType);
            } catch (Exception e) {
                Util_Loggers.LogE("sdk_adloadtype...转换异常");
            }
        }

        String remoteMixInter = QQSDKInit.instance().getRemoteValue("sdk_isMixInter");
        Util_Loggers.LogE("SDK_ISMIXINTER...mIsMixInter===" + remoteMixInter);
        // Mixing defaults to true. Any remote value other than an empty one or "noinit" goes
        // through Boolean.valueOf, so only "true" in any letter case keeps mixing on, and "1" or
        // "yes" turn it off.
        boolean isMixInter = true;
        if (!TextUtils.isEmpty(remoteMixInter) && !remoteMixInter.equals("noinit")) {
            isMixInter = Boolean.valueOf(remoteMixInter);
        }
        // Load type 1 always picks the waterfall manager with the mix flag. Type 2 also picks the
        // waterfall, but in A/B group ABNums.b it sets the loop flag instead of the mix flag. Type
        // 3 picks the waterfall with the mix flag for group b and SingleRvManager otherwise. Any
        // other value, such as 0, picks SingleRvManager.
        switch (loadType) {
            case 1:
                WaterfallsFlowRvManager flowRvManager = WaterfallsFlowRvManager.getInstance();
                flowRvManager.setmIsMixInter(isMixInter);
                return flowRvManager;
            case 2:
                String abName = ads.getAbName();
                if(ABTest.instance().getAB(abName) == CommonConstants.ABNums.b){
                    WaterfallsFlowRvManager rvManager = WaterfallsFlowRvManager.getInstance();
                    rvManager.setIsRvLoop(true);
                    return rvManager;
                }else {
                    WaterfallsFlowRvManager flowRvManager2 = WaterfallsFlowRvManager.getInstance();
                    flowRvManager2.setmIsMixInter(isMixInter);
                    return flowRvManager2;
                }
            case 3:
                String abName2 = ads.getAbName();
                if(ABTest.instance().getAB(abName2) == CommonConstants.ABNums.b){
                    WaterfallsFlowRvManager waterfallRvManager = WaterfallsFlowRvManager.getInstance();
                    waterfallRvManager.setmIsMixInter(isMixInter);
                    return waterfallRvManager;
                }else{
                    return SingleRvManager.getInstance();
                }
            default:
                return SingleRvManager.getInstance();
        }
    }

    /**
     * 查询当前事件是否需要上报，需要时上报
     *  eventType 事件类型 show click task
     */
    public void baseReport(String eventType, String eventName, boolean result,String ext) {
        // Samples per user: the end number of the distinct id is compared with the remote
        // percentage sdk_ads_report, and the threshold is 100 when that value is empty or
        // "noinit".
        boolean isCanReport = false;
        String reportPercent = QQSDKInit.instance().getRemoteValue("sdk_ads_report");
        Util_Loggers.LogE("SDK_ADS_REPORT...getVaule===" + reportPercent);

        int number = Util_GrayRule.getEndNumber(ToolsUtil.getDistinctid());

        try {
            int hit = 100;
            if (!TextUtils.isEmpty(reportPercent) && !reportPercent.equals("noinit")) {
                hit = Integer.valueOf(reportPercent);
            }
            // Reports only when the number is below the threshold: with a threshold of 30, number
            // 7 reports and 42 does not. A remote value that does not parse as an int throws, and
            // the catch then reports anyway.
            if (number < hit) {
                isCanReport = true;
            }
        } catch (Exception e) {
            isCanReport = true;
            Util_Loggers.LogE("getVaule转int异常" + e.toString());
        }
        if(isCanReport) {
            // result is used only for task events; an eventType other than show, click or task
            // logs nothing even when the user is sampled in.
            switch (eventType) {
                case "show":
                    QQSDKAnalytics.instance().logShowEventWithPage("ad","content", eventName, ext);
                    break;
                case "click":
                    QQSDKAnalytics.instance().logClickEventWithPage("ad","content", eventName, ext);
                    break;
                case "task":
                    QQSDKAnalytics.instance().logTaskEventWithPage("ad","content", eventName, result, ext);
                    break;
            }
        }
    }

}
