/*
 * Acts as the single entry point for the ads layer. Calls to load, show, hide and query splash,
 * banner, interstitial and reward video ads go unchanged to the AdsManager singleton. AdsManager
 * reports back through onAdsStateChange with a state string and a data string. init registers this
 * controller as AdsManager's state listener before initializing, so state events reach the
 * caller-set listeners only once init has run. onAdsStateChange maps each known state to one
 * method on the matching listener and skips listeners that are still null. Each listener is a
 * single slot, so calling a setter replaces the previous listener.
 */
package com.qq.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.control.adsInterface.IAd;
import com.qq.control.adsInterface.InterstitialAdStateListener;
import com.qq.control.adsInterface.RewardVideoStateListener;

import java.util.Map;

/**
 * Implements AdsStateChangeListener so it can receive AdsManager events. It also implements IAd,
 * whose two overridden show methods take listeners per call instead of using the stored ones.
 */
public class AdController implements AdsManager.AdsStateChangeListener, IAd {
    /**
     * Created by the first call to instance() and reused afterwards, so every caller shares the
     * listener fields set on it.
     */
    private static AdController instance;
    public NativeListener nativeListener;
    public VideoAdListener videoAdListener;
    private RewardVideoStateStateListener rewardVideoStateStateListener;
    private InterstitialStateListener interstitialStateListener;
    private MediationListener mediationListener;
    private BannerStateListener bannerStateListener;
    private IntersPageStateListener intersPageStateListener;
    private SplashListener splashListener;

    /**
     * The first call creates the controller, and every later call returns that same object.
     */
    public static AdController instance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    /**
     * Receives the data string of LTV_IMPRESSION_DATA events exactly as AdsManager sent it.
     */
    private AdImpressionListener mAdImpressionListener;


    public void setSplashListener(SplashListener splashListener) {
        this.splashListener = splashListener;
    }

    public void setMediationListener(MediationListener mediationListener) {
        this.mediationListener = mediationListener;
    }

    public void setBannerStateListener(BannerStateListener bannerStateListener) {
        this.bannerStateListener = bannerStateListener;
    }

    public void setAdImpressionListener(AdImpressionListener adImpressionListener) {
        this.mAdImpressionListener = adImpressionListener;
    }

    public void setIntersPageStateListener(IntersPageStateListener intersPageStateListener) {
        this.intersPageStateListener = intersPageStateListener;
    }

    public void setInterstitialStateListener(InterstitialStateListener interstitialStateListener) {
        this.interstitialStateListener = interstitialStateListener;
    }

    public void setRewardVideoStateStateListener(RewardVideoStateStateListener rewardVideoStateStateListener) {
        this.rewardVideoStateStateListener = rewardVideoStateStateListener;
    }

    public void setNativeListener(NativeListener nativeListener) {
        this.nativeListener = nativeListener;
    }

    public void setVideoAdListener(VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    public void requestNative(Activity activity, String placementId,
                              Map<String, Integer> adSize) {
    }


    /**
     * Registers this object as the state listener before calling initAds, so any state event that
     * initAds raises, such as INIT_SUCCEED or INIT_FAIL, already finds this controller to route
     * it.
     */
    public void init(Activity activity) {
        AdsManager.instance().setAdsStateChangeListener(this);
        AdsManager.instance().initAds(activity);
    }

    public void init(Activity activity, boolean adAutoLoaded) {
        // Same order as init(Activity): register first, then initialize, passing adAutoLoaded
        // through.
        AdsManager.instance().setAdsStateChangeListener(this);
        AdsManager.instance().initAds(activity, adAutoLoaded);
    }

    /**
     * Passes the isLocalSet flag through; its meaning is decided inside AdsManager.
     */
    public void loadSplash(Activity activity, boolean isLocalSet) {
        AdsManager.instance().loadSplash(activity, isLocalSet);
    }

    /**
     * This overload hands AdsManager a container view instead of a flag.
     */
    public void loadSplash(Activity activity, ViewGroup adViewGroup) {
        AdsManager.instance().loadSplash(activity, adViewGroup);

    }

    public void showSplash(Activity activity) {
        AdsManager.instance().showSplash(activity);
    }


    /**
     * Passes a caller-supplied container to AdsManager, while the overload below passes an isTop
     * flag instead.
     */
    public void showBanner(Activity activity, ViewGroup adViewGroup) {
        AdsManager.instance().showBanner(activity, adViewGroup);
    }

    public void showBanner(Activity activity, boolean isTop) {
        AdsManager.instance().showBanner(activity, isTop);
    }

    public void hideBanner() {
        AdsManager.instance().hideBanner();
    }

    /**
     * Returns AdsManager's answer for this activity directly, with nothing cached here.
     */
    public boolean hasInterstitial(Activity activity) {
        return AdsManager.instance().hasInterstitial(activity);
    }


    /**
     * The scene is passed on unchanged to AdsManager.
     */
    public void showInterstitial(Activity activity, String scenes) {
        AdsManager.instance().showInterstitial(activity, scenes);
    }

    /**
     * Unlike the two-argument version, this passes an impression id and a per-call listener to
     * AdsManager, and the stored interstitialStateListener plays no part in it.
     */
    @Override
    public void showInterstitial(Activity activity, String impressionId, InterstitialAdStateListener interstitialAdStateListener) {
        AdsManager.instance().showInterstitial(activity, impressionId, interstitialAdStateListener);
    }

    /**
     * Passes the scene string through unchanged, like showInterstitial with a scene.
     */
    public void showRewardVideo(Activity activity, String scenes) {
        AdsManager.instance().showRewardVideo(activity, scenes);
    }

    /**
     * IAd overload: the per-call RewardVideoStateListener goes to AdsManager, and
     * rewardVideoStateStateListener is not used here.
     */
    @Override
    public void showRewardVideo(Activity activity, String impressionId, RewardVideoStateListener listener) {
        AdsManager.instance().showRewardVideo(activity, impressionId, listener);
    }

    public boolean hasRewardVideo(Activity activity) {
        return AdsManager.instance().hasRewardVideo(activity);
    }

    /**
     * Forwards teardown for the given activity, but the listener fields on this singleton stay set
     * afterwards.
     */
    public void onDestroy(Activity activity) {
        AdsManager.instance().onDestroy(activity);
    }


    /**
     * Matches state with a string switch, so a null state throws NullPointerException, and unknown
     * states fall to default and are ignored. data is forwarded only to failure, play-error and
     * LTV handlers. For example, ("BANNER_FAILED", msg) calls bannerStateListener.onFailed(msg),
     * while ("BANNER_CLICK", msg) drops msg.
     */
    @Override
    public void onAdsStateChange(String state, String data) {
        switch (state) {
            case "BANNER_LOADED":
                if (bannerStateListener != null) {
                    bannerStateListener.onLoaded();
                }
                break;
            case "BANNER_IMPRESSION":
                if (bannerStateListener != null) {
                    bannerStateListener.onImpression();
                }
                break;
            case "BANNER_CLICK":
                if (bannerStateListener != null) {
                    bannerStateListener.onClick();
                }
                break;
            case "BANNER_FAILED":
                if (bannerStateListener != null) {
                    bannerStateListener.onFailed(data);
                }
                break;
            case "REWARD_LOADED":
                if (rewardVideoStateStateListener != null) {
                    rewardVideoStateStateListener.onLoaded();
                }
                break;
            case "REWARD_CLICK":
                if (rewardVideoStateStateListener != null) {
                    rewardVideoStateStateListener.onClick();
                }
                break;
            case "REWARD_PLAY_ERROR":
                if (rewardVideoStateStateListener != null) {
                    rewardVideoStateStateListener.onPlayFailed(data);
                }
                break;
            case "REWARD_FAILED":
                if (rewardVideoStateStateListener != null) {
                    rewardVideoStateStateListener.onFailed(data);
                }
                break;
            // Open, close and complete events for reward video go to videoAdListener, not to
            // rewardVideoStateStateListener.
            case "REWARD_OPEN":
                if (videoAdListener != null) {
                    videoAdListener.onOpen();
                }
                break;
            case "REWARD_CLOSE":
                if (videoAdListener != null) {
                    videoAdListener.onClose();
                }
                break;
            case "REWARD_COMPLETE":
                if (videoAdListener != null) {
                    videoAdListener.omComplete();
                }
                break;
            case "INTERSPAGE_LOADED":
                if (intersPageStateListener != null) {
                    intersPageStateListener.onLoaded();
                }
                break;
            case "INTERSPAGE_CLICK":
                if (intersPageStateListener != null) {
                    intersPageStateListener.onClick();
                }
                break;
            // Calls videoAdListener.onOpen only when both intersPageStateListener and
            // videoAdListener are set; with only videoAdListener set, the event is dropped.
            case "INTERSPAGE_OPEN":
                if (intersPageStateListener != null && videoAdListener != null) {
                    videoAdListener.onOpen();
                }
                break;
            case "INTERSPAGE_FAILED":
                if (intersPageStateListener != null) {
                    intersPageStateListener.onFailed(data);
                }
                break;
            // Same two-listener condition as INTERSPAGE_OPEN, here calling onClose.
            case "INTERSPAGE_CLOSE":
                if (intersPageStateListener != null && videoAdListener != null) {
                    videoAdListener.onClose();
                }
                break;
            case "INTERSTITIAL_LOADED":
                if (interstitialStateListener != null) {
                    interstitialStateListener.onLoaded();
                }
                break;
            case "INTERSTITIAL_CLICK":
                if (interstitialStateListener != null) {
                    interstitialStateListener.onClick();
                }
                break;
            case "INTERSTITIAL_PLAY_ERROR":
                if (interstitialStateListener != null) {
                    interstitialStateListener.onPlayFailed(data);
                }
                break;
            case "INTERSTITIAL_FAILED":
                if (interstitialStateListener != null) {
                    interstitialStateListener.onFailed(data);
                }
                break;
            // Interstitial open and close need only videoAdListener. That listener also receives
            // reward video and inters-page open and close, so it sees these events from all three
            // formats.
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
                    splashListener.onFailed(data);
                }
                break;
            case "SPLASH_IMPRESSION":
                if (splashListener != null) {
                    splashListener.onSplashImpression();
                }
                break;
            // Reports the outcome of initAds; on failure the data string goes to onFailed.
            case "INIT_SUCCEED":
                if (mediationListener != null) {
                    mediationListener.onInitSucceed();
                }
                break;
            case "INIT_FAIL":
                if (mediationListener != null) {
                    mediationListener.onFailed(data);
                }
                break;
            // The data string is passed on untouched, and any parsing is left to the listener.
            case "LTV_IMPRESSION_DATA":
                if (mAdImpressionListener != null) {
                    mAdImpressionListener.onAdLtvData(data);
                }
                break;
            // Native events go to nativeListener, which is a public field as well as having a
            // setter.
            case "NATIVE_LOADED":
                if (nativeListener != null) {
                    nativeListener.onNativeLoaded();
                }
                break;
            case "NATIVE_FAILED":
                if (nativeListener != null) {
                    nativeListener.onNativeFailed(data);
                }
                break;
            case "NATIVE_CLICK":
                if (nativeListener != null) {
                    nativeListener.onNativeClick();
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

            default:
                break;
        }
    }


    /**
     * onPlayFailed receives REWARD_PLAY_ERROR data and onFailed receives REWARD_FAILED data; open
     * and close are not part of this interface.
     */
    public interface RewardVideoStateStateListener {
        void onLoaded();

        void onClick();

        void onPlayFailed(String data);

        void onFailed(String data);

    }

    /**
     * Same shape as the reward listener, fed by the INTERSTITIAL_* load, click, play-error and
     * failure states.
     */
    public interface InterstitialStateListener {
        void onLoaded();

        void onClick();

        void onPlayFailed(String data);

        void onFailed(String data);

    }

    /**
     * Has no play-failure method; inters-page open and close are delivered to VideoAdListener
     * instead.
     */
    public interface IntersPageStateListener {
        void onLoaded();

        void onClick();

        void onFailed(String data);

    }


    /**
     * Called once for each INIT_SUCCEED or INIT_FAIL event that AdsManager sends.
     */
    public interface MediationListener {
        void onInitSucceed();

        void onFailed(String data);
    }

    /**
     * onAdLoad maps to SPLASH_LOADED and onSplashImpression to SPLASH_IMPRESSION; only onFailed
     * receives data.
     */
    public interface SplashListener {
        void onAdLoad();

        void onSplashImpression();

        void onFailed(String data);
    }

    public interface BannerStateListener {
        void onLoaded();

        void onClick();

        void onImpression();

        void onFailed(String data);

    }

    /**
     * Shared by the reward video, interstitial and inters-page formats, while omComplete is called
     * only for REWARD_COMPLETE.
     */
    public interface VideoAdListener {
        void onClose();

        void onOpen();

        void omComplete();
    }

    public interface AdImpressionListener {

        void onAdLtvData(String data);

    }

    /**
     * One method per NATIVE_* state, and only onNativeFailed receives the data string.
     */
    public interface NativeListener {
        void onNativeLoaded();

        void onNativeFailed(String data);

        void onNativeClick();

        void onNativeOpen();

        void onNativeClose();

    }
}
