/*
 * Declares the ad operations the SDK exposes: initialisation, per-network app ids, and load, show
 * and hide calls for reward video, interstitial, banner, splash and native ads. Load calls take
 * optional listeners. Show calls take a scene name and, in AdsManager, return the int that the
 * format's manager returns. The two eCPM getters hand back their values as strings.
 */
package com.qq.control.Interface;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.control.adsmanager.AdImpressionListener;
import com.qq.control.adsmanager.InitAdsResult;
import com.qq.control.banner.BannerAdStateListener;
import com.qq.control.banner.INativeBanner;
import com.qq.control.interstitial.InterAdLoadListener;
import com.qq.control.interstitial.InterstitialAdStateListener;
import com.qq.control.natives.NativeLoadListener;
import com.qq.control.natives.NativeStateListener;
import com.qq.control.reward.RewardAdLoadListener;
import com.qq.control.reward.RewardVideoStateListener;
import com.qq.control.splash.SplashStateListener;

import java.util.Map;

public interface IAd {
    public void init(Activity activity);

    public void init(Activity activity, InitAdsResult initAdsResult);

    /**
     * AdsManager reads the keys isRvAutoLoaded for reward video and isInAutoLoaded for
     * interstitials, each mapped to a Boolean; a missing key leaves that format unchanged.
     */
    public void setAdsDefaultLoaded(Map<String, Object> isLoadedMap);

    public void setADNAppId(String ttAppId, String gdtAppId, String ksAppId, String baiDuAppId);

    public void loadRewardVideo(Activity activity, RewardAdLoadListener rewardAdLoadListener);

    public int showRewardVideo(Activity activity, String scenes, RewardVideoStateListener rvStateListener);

    /**
     * True when a reward video is ready; for the waterfall manager that means at least one cached
     * ad.
     */
    public boolean getRvLoadStates();

    public void loadInterstitial(Activity activity, InterAdLoadListener interstitialAdLoadListener);

    public int showInterstitial(Activity activity, String scenes, InterstitialAdStateListener interstitialAdStateListener);

    public void showBanner(Activity activity, boolean isTop);

    /**
     * With a null listener, AdsManager falls back to the container-only banner call.
     */
    public void showBanner(Activity activity, ViewGroup container, BannerAdStateListener bannerAdStateListener);

    public void loadSplash(Activity activity, SplashStateListener splashStateListener);

    public void loadSplash(Activity activity);

    /**
     * The boolean form shows the ad over the whole activity without a caller view, and the
     * ViewGroup form renders into the given container.
     */
    public int showSplash(Activity activity, String scenes, boolean isFullScreen);

    public int showSplash(Activity activity, String scenes, ViewGroup adsContainer);

    public void loadNative(Activity activity, NativeLoadListener nativeLoadListener);

    public void loadNative(Activity activity);

    /**
     * ltX, ltY, w and h give the position and size of the native ad when no container is
     * supplied.
     */
    public int showNative(Activity activity, String scenes, int ltX, int ltY, int w, int h);

    public int showNative(Activity activity, NativeStateListener nativeStateListener, String scenes, ViewGroup adsContainer);

    public void hideNative();

    public void hideBanner();

    public void resetInterAds();

    public void setRewardAdLoadListener(RewardAdLoadListener rewardAdLoadListener);

    public void setAdImpressionListener(AdImpressionListener adImpressionListener);

    /**
     * Returns a new banner object on every call, separate from the shared banner that showBanner
     * and hideBanner act on.
     */
    public INativeBanner createBanner(Activity activity, String scene);

    String getRvMaxEcpm();

    String getInMaxEcpm();
}
