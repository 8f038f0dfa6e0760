/*
 * Gives the app one entry point for ads: it forwards each load, show, query and setting call to
 * the AdsManager singleton, and receives events back through onAdsStateChange, which init
 * registers with AdsManager. Callers install one listener per ad kind through the setters, and
 * each setter replaces the one held before. onAdsStateChange maps each event name to a method on
 * the matching listener and skips the call when that listener is null. showInterstitial,
 * showIntersPage and showRewardVideo each replace the shared videoAdListener. Open, close and
 * complete events therefore reach whichever of these was called last.
 */
package com.priletec.ads;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Map;

public class AdController implements BaseAdsEvent.AdsStateChangeListener {

    /**
     * Creates the controller on the first call and returns that same object on later calls; the
     * backing field is declared further down.
     */
    public static AdController instance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    /**
     * Splash listeners
     */
    public interface SplashListener {
        /**
         * Will be triggered when the advertising ad content is loaded successfully
         */
        void onAdLoad();

        /**
         * Will be triggered when splash ad impression
         */
        void onSplashImpression();

        /**
         * Will be triggered when the advertising ad content is loaded failed
         */
        void onFailed(String message);
    }

    /**
     * Receives SPLASH_LOADED, SPLASH_FAILED and SPLASH_IMPRESSION from onAdsStateChange.
     */
    private SplashListener splashListener;

    public void setSplashListener(SplashListener listener) {
        splashListener = listener;
    }

    /**
     * Passes the result string unchanged to AdsManager; nothing is kept here.
     */
    public void setReYunResult(String trackResult) {
        AdsManager.instance().setReYunResult(trackResult);
    }

    public interface BackPressListener {
        void onExit(String message);
    }

    /**
     * Not stored by the controller: setBindingLossListener hands it straight to AdsManager, so no
     * event in onAdsStateChange reaches it.
     */
    public interface BindingLossListener {

        void sendLossNotification(String format,double price,String network,String instanceId);

    }

    public void setAdSoundEnable(boolean enable) {
        AdsManager.instance().setAdSoundEnable(enable);
    }

    /**
     * Banner listeners
     */
    public interface BannerStateListener {
        /**
         * Will be triggered when the advertising ad content is imp
         */
        void onImpression();

        /**
         * Will be triggered when the advertising ad content is loaded
         */
        void onLoaded();

        /**
         * Will be triggered when the advertising ad content is loaded failed
         */
        void onFailed(String message);

        /**
         * Will be triggered when the advertising ad content is clicked by user
         */
        void onClick();
    }

    /**
     * Receives the four BANNER_ events; the message text is passed only on BANNER_FAILED.
     */
    private BannerStateListener bannerStateListener;

    public void setBannerStateListener(BannerStateListener stateListener) {
        bannerStateListener = stateListener;
    }

    /**
     * AdImpression listeners
     */
    public interface AdImpressionListener {
        void onAdLtvData(String adLtvJson);
    }

    /**
     * Receives the message of LTV_IMPRESSION_DATA unchanged, as a JSON string.
     */
    private AdImpressionListener mAdImpressionListener;

    public void setAdImpressionListener(AdImpressionListener adImpressionListener) {
        this.mAdImpressionListener = adImpressionListener;
    }

    /**
     * IntersPage listeners
     */
    public interface IntersPageStateListener {
        /**
         * Will be triggered when the advertising ad content is loaded
         */
        void onLoaded();

        /**
         * Will be triggered when the advertising ad content is loaded failed
         */
        void onFailed(String message);

        /**
         * Will be triggered when the advertising ad content is clicked by user
         */
        void onClick();
    }

    /**
     * Receives INTERSPAGE_LOADED, FAILED and CLICK. It must also be non-null for INTERSPAGE_OPEN
     * and INTERSPAGE_CLOSE to be passed on to videoAdListener.
     */
    private IntersPageStateListener intersPageStateListener;

    public void setIntersPageStateListener(IntersPageStateListener stateListener) {
        intersPageStateListener = stateListener;
    }

    /**
     * Interstitial listeners
     */
    public interface InterstitialStateListener {
        /**
         * Will be triggered when the advertising ad content is loaded
         */
        void onLoaded();

        /**
         * Will be triggered when the advertising ad content is loaded failed
         */
        void onFailed(String message);

        /**
         * Will be triggered when the advertising ad content is clicked by user
         */
        void onClick();
    }

    /**
     * Receives only load, failure and click; interstitial open and close go to videoAdListener
     * instead.
     */
    private InterstitialStateListener interstitialStateListener;

    public void setInterstitialStateListener(InterstitialStateListener stateListener) {
        interstitialStateListener = stateListener;
    }

    /**
     * RewardVideo listeners
     */
    public interface RewardVideoStateStateListener {
        /**
         * Will be triggered when the advertising ad content is loaded
         */
        void onLoaded();

        /**
         * Will be triggered when the advertising ad content is loaded failed
         */
        void onFailed(String message);

        /**
         * Will be triggered when the advertising ad content is clicked by user
         */
        void onClick();
    }

    /**
     * Receives REWARD_LOADED, FAILED and CLICK; REWARD_OPEN, COMPLETE and CLOSE go to
     * videoAdListener.
     */
    private RewardVideoStateStateListener rewardVideoStateStateListener;

    public void setRewardVideoStateStateListener(RewardVideoStateStateListener stateListener) {
        rewardVideoStateStateListener = stateListener;
    }

    /**
     * Native listener
     */
    public interface NativeListener {
        /**
         * Native loaded
         */
        void onNativeLoaded();

        /**
         * Native failed
         *
         * @param message message
         */
        void onNativeFailed(String message);

        /**
         * Native click
         */
        void onNativeClick();

        /**
         * Native open
         */
        void onNativeOpen();


        /**
         * Native close
         */
        void onNativeClose();
    }

    /**
     * Public, so it can be assigned directly as well as through setNativeListener or
     * requestNative; each of these replaces the one before.
     */
    public NativeListener nativeListener;

    public void setNativeListener(NativeListener stateListener) {
        this.nativeListener = stateListener;
    }

    /**
     * Video listeners
     */
    public interface VideoAdListener {
        void onOpen();

        void onClose();

        /**
         * Called only for REWARD_COMPLETE; interstitial and interspage events use onOpen and
         * onClose only.
         */
        void omComplete();
    }

    /**
     * Shared by interstitial, interspage and rewarded video: each show method overwrites it, so a
     * listener passed to an earlier show stops receiving events once another show call is made.
     */
    public VideoAdListener videoAdListener;

    /**
     * Mediation listener
     */
    public interface MediationListener {

        /**
         * Will be triggered when om_android init success.
         */
        void onInitSucceed();

        /**
         * Will be triggered when om_android init fail.
         */
        void onFailed(String message);
    }

    /**
     * Receives INIT_SUCCEED and INIT_FAIL; it is set only by init.
     */
    private MediationListener mediationListener;

    private static AdController instance = null;

    /**
     * Registers this controller with AdsManager and stores the callback before initAds starts. An
     * INIT_SUCCEED or INIT_FAIL raised during initAds then finds both the controller and the
     * callback in place.
     */
    public void init(Activity activity, MediationListener callBack) {
        AdsManager.instance().setAdsStateChangeListener(this);
        mediationListener = callBack;
        AdsManager.instance().initAds(activity);
    }

    public void loadSplash(Activity activity, boolean isHideLogo) {
        AdsManager.instance().loadSplash(activity, isHideLogo);
    }

    public void loadSplash(ViewGroup splashAdView) {
        AdsManager.instance().loadSplash(splashAdView);
    }

    public void showSplash(final Activity activity) {
        AdsManager.instance().showSplash(activity);
    }

    public void showBanner(Activity activity, ViewGroup bannerLayout) {
        AdsManager.instance().showBanner(activity, bannerLayout);
    }

    public void showBanner(Activity activity, boolean isTop) {
        AdsManager.instance().showBanner(activity, isTop);
    }

    public void showAppDialog(boolean show) {
        AdsManager.instance().showAppDialog(show);
    }

    /**
     * posY and posX are forwarded unchanged; this controller does not read or check them.
     */
    public void loadNativeAd(Activity activity, ViewGroup container, double posY, double posX) {
        AdsManager.instance().loadNativeAd(activity, container, posY, posX);
    }

    public void loadNativeAd(Activity activity, double posY, double posX) {
        AdsManager.instance().loadNativeAd(activity, posY, posX);
    }

    public void showNativeAd(Activity activity, final double posY, final double posX) {
        AdsManager.instance().showNativeAd(activity, posY, posX);
    }

    public void loadNativeAd(Activity activity, ViewGroup container) {
        AdsManager.instance().loadNativeAd(activity, container);
    }

    public void showNativeAd(Activity activity) {
        AdsManager.instance().showNativeAd(activity);
    }

    public void hideNative() {
        AdsManager.instance().hideNative();
    }

    public boolean hasNative() {
        return AdsManager.instance().hasNative();
    }

    public boolean hasInitAds() {
        return AdsManager.instance().hasInitAds();
    }

    public void hideBanner() {
        AdsManager.instance().hideBanner();
    }

    public boolean hasInterstitial(Activity activity) {
        return AdsManager.instance().hasInterstitial(activity);
    }

    /**
     * Stores the listener before forwarding, so an INTERSTITIAL_OPEN raised during the show call
     * already reaches it.
     */
    public void showInterstitial(Activity activity, String scene, VideoAdListener listener) {
        videoAdListener = listener;
        AdsManager.instance().showInterstitial(activity, scene);
    }

    public boolean hasIntersPage(Activity activity) {
        return AdsManager.instance().hasIntersPage(activity);
    }

    /**
     * Same ordering as showInterstitial. INTERSPAGE_OPEN and INTERSPAGE_CLOSE reach this listener
     * only when an IntersPageStateListener is also set.
     */
    public void showIntersPage(Activity activity, String placementId, VideoAdListener listener) {
        videoAdListener = listener;
        AdsManager.instance().showIntersPage(activity, placementId);
    }

    public String getRealCountry() {
        return AdsManager.instance().getRealCountry();
    }


    /**
     * The listener gets onOpen, omComplete and onClose from the REWARD_OPEN, REWARD_COMPLETE and
     * REWARD_CLOSE events.
     */
    public void showRewardVideo(Activity activity, String key, VideoAdListener listener) {
        videoAdListener = listener;
        AdsManager.instance().showRewardVideo(activity, key);
    }

    public boolean hasRewardVideo(Activity activity) {
        return AdsManager.instance().hasRewardVideo(activity);
    }

    /**
     * Only records the listener as nativeListener, which then receives the NATIVE_ events from
     * onAdsStateChange.
     */
    public void requestNative(Activity activity, String key, Map<String, Integer> adPosMap, NativeListener listener) {
        nativeListener = listener;
    }

    public void onDestroy(Activity activity) {
        AdsManager.instance().onDestroy(activity);
    }

    public void setBindingLossListener(BindingLossListener bindingLossListener) {
        AdsManager.instance().setBindingLossListener(bindingLossListener);
    }

    /**
     * Matches the exact, case-sensitive event name, and unknown names fall to default and are
     * ignored. A null eventName makes the String switch throw NullPointerException. For example,
     * "BANNER_FAILED" with message m calls bannerStateListener.onFailed(m) if a banner listener is
     * set, and otherwise does nothing.
     */
    @Override
    public void onAdsStateChange(String eventName, String message) {
        switch (eventName) {
            case "INIT_FAIL":
                if (mediationListener != null) {
                    mediationListener.onFailed(message);
                }
                break;
            case "INIT_SUCCEED":
                if (mediationListener != null) {
                    mediationListener.onInitSucceed();
                }
                break;
            case "BANNER_LOADED":
                if (bannerStateListener != null) {
                    bannerStateListener.onLoaded();
                }
                break;
            case "BANNER_FAILED":
                if (bannerStateListener != null) {
                    bannerStateListener.onFailed(message);
                }
                break;
            case "BANNER_CLICK":
                if (bannerStateListener != null) {
                    bannerStateListener.onClick();
                }
                break;
            case "BANNER_IMPRESSION":
                if (bannerStateListener != null) {
                    bannerStateListener.onImpression();
                }
                break;
            case "INTERSTITIAL_LOADED":
                if (interstitialStateListener != null) {
                    interstitialStateListener.onLoaded();
                }
                break;
            case "INTERSTITIAL_FAILED":
                if (interstitialStateListener != null) {
                    interstitialStateListener.onFailed(message);
                }
                break;
            case "INTERSTITIAL_CLICK":
                if (interstitialStateListener != null) {
                    interstitialStateListener.onClick();
                }
                break;
            // Interstitial open and close go to the shared videoAdListener, not to
            // interstitialStateListener.
            case "INTERSTITIAL_OPEN":
                if (videoAdListener != null) {
                    videoAdListener.onOpen();
                }
                break;
            case "INTERSTITIAL_CLOSE":
                if (videoAdListener != null) {
                    videoAdListener.onClose();
                }
                break;
            case "SPLASH_LOADED":
                if (splashListener != null) {
                    splashListener.onAdLoad();
                }
                break;
            case "SPLASH_FAILED":
                if (splashListener != null) {
                    splashListener.onFailed(message);
                }
                break;
            case "SPLASH_IMPRESSION":
                if (splashListener != null) {
                    splashListener.onSplashImpression();
                }
                break;
            case "INTERSPAGE_LOADED":
                if (intersPageStateListener != null) {
                    intersPageStateListener.onLoaded();
                }
                break;
            case "INTERSPAGE_FAILED":
                if (intersPageStateListener != null) {
                    intersPageStateListener.onFailed(message);
                }
                break;
            case "INTERSPAGE_CLICK":
                if (intersPageStateListener != null) {
                    intersPageStateListener.onClick();
                }
                break;
            // Both listeners must be non-null: with only videoAdListener set, interspage open and
            // close are dropped.
            case "INTERSPAGE_OPEN":
                if (intersPageStateListener != null && videoAdListener != null) {
                    videoAdListener.onOpen();
                }
                break;
            case "INTERSPAGE_CLOSE":
                if (intersPageStateListener != null && videoAdListener != null) {
                    videoAdListener.onClose();
                }
                break;
            case "REWARD_LOADED":
                if (rewardVideoStateStateListener != null) {
                    rewardVideoStateStateListener.onLoaded();
                }
                break;
            case "REWARD_OPEN":
                if (videoAdListener != null) {
                    videoAdListener.onOpen();
                }
                break;
            // Complete is sent through the shared video listener, so it reaches whichever show
            // call set it last.
            case "REWARD_COMPLETE":
                if (videoAdListener != null) {
                    videoAdListener.omComplete();
                }
                break;
            case "REWARD_CLOSE":
                if (videoAdListener != null) {
                    videoAdListener.onClose();
                }
                break;
            case "REWARD_FAILED":
                if (rewardVideoStateStateListener != null) {
                    rewardVideoStateStateListener.onFailed(message);
                }
                break;
            case "REWARD_CLICK":
                if (rewardVideoStateStateListener != null) {
                    rewardVideoStateStateListener.onClick();
                }
                break;
            // The message is passed on unchanged as the JSON payload.
            case "LTV_IMPRESSION_DATA":
                if (mAdImpressionListener != null) {
                    mAdImpressionListener.onAdLtvData(message);
                }
                break;
            // The five NATIVE_ events go to nativeListener; only NATIVE_FAILED carries the
            // message.
            case "NATIVE_LOADED":
                if (nativeListener != null) {
                    nativeListener.onNativeLoaded();
                }
                break;
            case "NATIVE_FAILED":
                if (nativeListener != null) {
                    nativeListener.onNativeFailed(message);
                }
                break;
            case "NATIVE_OPEN":
                if (nativeListener != null) {
                    nativeListener.onNativeOpen();
                }
                break;
            case "NATIVE_CLOSE":
                if (nativeListener != null) {
                    nativeListener.onNativeClose();
                }
                break;
            case "NATIVE_CLICK":
                if (nativeListener != null) {
                    nativeListener.onNativeClick();
                }
                break;
            default:
                break;
        }
    }
}
