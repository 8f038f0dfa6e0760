/*
 * Presents one entry point for splash, native, banner, interstitial and rewarded-video ads, and
 * forwards every call to the AdsManager singleton. The isInitAds flag splits the methods into two
 * groups. Banner, interstitial and reward calls run only after setInitAds(true); otherwise they
 * log an error and return 0 or false. Setup, splash, native and eCPM calls go through whether or
 * not the flag is set. The protected init overloads can only be called from this package, and they
 * forward the Activity to AdsManager before any ads are loaded.
 */
package com.qq.control;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.control.adsmanager.AdImpressionListener;
import com.qq.control.adsmanager.AdsManager;
import com.qq.control.adsmanager.InitAdsResult;
import com.qq.control.banner.BannerAdStateListener;
import com.qq.control.banner.BannerWrapper;
import com.qq.control.banner.INativeBanner;
import com.qq.control.interstitial.InterAdLoadListener;
import com.qq.control.interstitial.InterstitialAdStateListener;
import com.qq.control.natives.NativeLoadListener;
import com.qq.control.natives.NativeStateListener;
import com.qq.control.reward.RewardAdLoadListener;
import com.qq.control.reward.RewardVideoStateListener;
import com.qq.control.splash.SplashStateListener;
import com.qq.tools.Util_Loggers;

import java.util.Map;

/**
 * 广告接口统一管理类
 */
public class QQSDKAds {
    /**
     * Constant version tag for this ads facade; nothing in this class reads it.
     */
    public static final String adsVer = "4";
    private static QQSDKAds QQSDKAdsInstance = null;
    /**
     * Gate for the banner, interstitial and reward methods; it starts false, so those calls do
     * nothing until setInitAds(true) is called.
     */
    private boolean isInitAds = false;

    /**
     * Only switches the local gate; it neither initialises nor tears down AdsManager.
     */
    public void setInitAds(boolean enable) {
        isInitAds = enable;
    }

    public boolean getInitAds() {
        return isInitAds;
    }

    // 单例模式
    public static QQSDKAds instance() {
        // Lazily creates the single instance on the first call, and every later call returns that
        // same object, including its isInitAds value.
        if (null == QQSDKAdsInstance) {
            QQSDKAdsInstance = new QQSDKAds();
        }
        return QQSDKAdsInstance;
    }

    // 设置各广告平台的AppId
    public void setADNAppId(String csjAppID, String gdtAppID, String ksAppID, String baiDuAppId) {
        AdsManager.instance().setADNAppId(csjAppID, gdtAppID, ksAppID, baiDuAppId);
    }

    /**
     * Protected, so only code in this package can trigger AdsManager initialisation; the overload
     * below also passes a result callback through.
     */
    protected void init(Activity activity) {
        AdsManager.instance().init(activity);
    }

    protected void init(Activity activity, InitAdsResult initAdsResult) {
        AdsManager.instance().init(activity, initAdsResult);
    }

    /**
     * Passes the property map straight to AdsManager; the keys it expects are defined there.
     */
    protected void setAdsDefaultLoaded(Map<String, Object> prop) {
        AdsManager.instance().setAdsDefaultLoaded(prop);
    }

    /**
     * <p>
     * 此方法在广告展示时进行埋点
     * </p>
     *
     * <p>
     * This method is used to do tracker data when show ads
     * </p>
     *
     * @param listener 广告展示监听
     */
    public void setAdImpressionListener(AdImpressionListener listener) {
        AdsManager.instance().setAdImpressionListener(listener);
    }

    // 加载开屏广告
    public void loadSplash(Activity activity) {
        AdsManager.instance().loadSplash(activity);
    }

    public void loadSplash(Activity activity, SplashStateListener splashStateListener) {
        AdsManager.instance().loadSplash(activity, splashStateListener);
    }

    // 展示开屏广告
    public int showSplash(Activity activity, String scenes, boolean isFullScreen) {
        // Not gated by isInitAds; the int comes straight from AdsManager and is returned
        // unchanged.
        return AdsManager.instance().showSplash(activity, scenes, isFullScreen);
    }

    // 展示开屏广告 传入container
    public int showSplash(Activity activity, String scenes, ViewGroup viewGroup) {
        return AdsManager.instance().showSplash(activity, scenes, viewGroup);
    }

    // 加载native广告
    public void loadNative(Activity activity) {
        AdsManager.instance().loadNative(activity);
    }

    public void loadNative(Activity activity, NativeLoadListener nativeLoadListener) {
        AdsManager.instance().loadNative(activity, nativeLoadListener);
    }

    // 位置和尺寸以字符串传入，解析失败时返回0
    public int showNative(Activity activity, String scenes, String left, String top, String width, String height) {
        // Default result; it is also what the caller gets when any argument fails to parse.
        int ret = 0;

        try {
            // All four strings are parsed before showNative runs, so ("10", "20", "300", "abc")
            // throws on the last parse and AdsManager is never reached.
            ret = AdsManager.instance().showNative(activity, scenes, Integer.parseInt(left), Integer.parseInt(top),
                    Integer.parseInt(width), Integer.parseInt(height));
        } catch (Exception e) {
            // The catch takes any Exception, including one thrown inside AdsManager.showNative,
            // and turns it into 0.
            ret = 0;
        }

        return ret;
    }

    public int showNative(Activity activity, NativeStateListener nativeStateListener, String scenes, ViewGroup viewGroup) {
        return AdsManager.instance().showNative(activity, nativeStateListener, scenes, viewGroup);
    }

    // 关闭native广告
    public void hideNative() {
        AdsManager.instance().hideNative();
    }

    // 展示banner广告
    public void showBanner(Activity activity, ViewGroup viewGroup) {
        // Passes a null listener, so this overload gets no banner refresh callbacks; the listener
        // overload below is otherwise the same.
        if (isInitAds) {
            AdsManager.instance().showBanner(activity, viewGroup, null);
        } else {
            Util_Loggers.LogE("showBanner adsEnable  = false");
        }
    }

    public INativeBanner createBanner(Activity activity, String bannerPosId) {
        // Builds a new BannerWrapper on every call without checking isInitAds, so the caller owns
        // each returned banner.
        return new BannerWrapper(activity, bannerPosId);
    }

    // 展示banner广告,在广告刷新时实现监听
    public void showBanner(Activity activity, ViewGroup viewGroup, BannerAdStateListener bannerListener) {
        if (isInitAds) {
            AdsManager.instance().showBanner(activity, viewGroup, bannerListener);
        } else {
            Util_Loggers.LogE("showBanner adsEnable  = false");
        }
    }

    // 展示banner广告
    public void showBanner(Activity activity, boolean isTop) {
        if (isInitAds) {
            // Position-only variant that takes no container: isTop picks the screen edge and
            // AdsManager places the view itself.
            AdsManager.instance().showBanner(activity, isTop);
        } else {
            Util_Loggers.LogE("unity使用showBanner adsEnable  = false");
        }
    }

    public void hideBanner() {
        if (isInitAds) {
            AdsManager.instance().hideBanner();
        } else {
            Util_Loggers.LogE("hideBanner adsEnable  = false");
        }
    }

    // 加载插屏
    public void loadInterstitial(Activity activity) {
        if (isInitAds) {
            AdsManager.instance().loadInterstitial(activity, null);
        } else {
            Util_Loggers.LogE("loadInterstitial adsEnable  = false");
        }
    }

    public void loadInterstitial(Activity activity, InterAdLoadListener interAdLoadListener) {
        if (isInitAds) {
            AdsManager.instance().loadInterstitial(activity, interAdLoadListener);
        } else {
            Util_Loggers.LogE("loadInterstitial adsEnable  = false");
        }
    }

    // 展示插屏广告
    public int showInterstitial(Activity activity, String adSlotId) {
        // Stays 0 when the gate is closed, so 0 cannot tell "not initialised" apart from whatever
        // 0 means in AdsManager's result.
        int ret = 0;
        if (isInitAds) {
            ret = AdsManager.instance().showInterstitial(activity, adSlotId, null);
        } else {
            Util_Loggers.LogE("showInterstitial adsEnable  = false");
        }
        return ret;
    }

    public int showInterstitial(Activity activity, String interstitialId, InterstitialAdStateListener interstitialListener) {
        int ret = 0;
        if (isInitAds) {
            ret = AdsManager.instance().showInterstitial(activity, interstitialId, interstitialListener);
        } else {
            Util_Loggers.LogE("showInterstitial adsEnable  = false");
        }
        return ret;
    }

    // 加载视频广告
    public void loadRewardVideo(Activity activity) {
        if (isInitAds) {
            AdsManager.instance().loadRewardVideo(activity, null);
        } else {
            Util_Loggers.LogE("loadRewardVideo adsEnable  = false");
        }
    }

    public void loadRewardVideo(Activity activity, RewardAdLoadListener rewardAdLoadListener) {
        if (isInitAds) {
            AdsManager.instance().loadRewardVideo(activity, rewardAdLoadListener);
        } else {
            Util_Loggers.LogE("loadRewardVideo adsEnable  = false");
        }
    }

    /**
     * When the gate is closed the listener is dropped, not stored, so it must be registered again
     * after setInitAds(true).
     */
    public void setRewardAdLoadListener(RewardAdLoadListener rewardAdLoadListener) {
        if (isInitAds) {
            AdsManager.instance().setRewardAdLoadListener(rewardAdLoadListener);
        } else {
            Util_Loggers.LogE("loadRewardVideo adsEnable  = false");
        }
    }

    // 展示视频广告
    public int showRewardVideo(Activity activity, String adSlotId) {
        int ret = 0;
        if (isInitAds) {
            ret = AdsManager.instance().showRewardVideo(activity, adSlotId, null);
        } else {
            Util_Loggers.LogE("showRewardVideo adsEnable  = false");
        }
        return ret;
    }

    public boolean getRvLoadStates() {
        // Returns false when ads are not initialised, the same value as "not loaded".
        boolean rvLoad = false;
        if (isInitAds) {
            rvLoad = AdsManager.instance().getRvLoadStates();
        } else {
            Util_Loggers.LogE("getRvLoadStates adsEnable  = false");
        }
        return rvLoad;
    }

    // 展示视频广告,在广告刷新时实现监听
    public int showRewardVideo(Activity activity, String adSlotId, RewardVideoStateListener rewardListener) {
        int ret = 0;
        if (isInitAds) {
            ret = AdsManager.instance().showRewardVideo(activity, adSlotId, rewardListener);
        } else {
            Util_Loggers.LogE("showRewardVideo adsEnable  = false");
        }
        return ret;
    }

    public String getRvMaxEcpm() {
        // The eCPM getters are not gated and always ask AdsManager, even before initialisation.
        return AdsManager.instance().getRvMaxEcpm();
    }

    public String getInMaxEcpm() {
        return AdsManager.instance().getInMaxEcpm();
    }

    public void resetInterAds() {
        // Gated like the other interstitial calls; resetting is done entirely by AdsManager.
        if (isInitAds) {
            AdsManager.instance().resetInterAds();
        } else {
            Util_Loggers.LogE("hideBanner adsEnable  = false");
        }
    }
}
