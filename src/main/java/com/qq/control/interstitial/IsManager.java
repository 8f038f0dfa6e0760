/*
 * Keeps one interstitial implementation and follows its life through the listener it installs on
 * it. Each callback updates mCurrentStatus, mLastStatus and mECpm, then tells the load or state
 * listener, messages the game through AdsCallbackCenter and reports through AdsManager.baseReport.
 * showInterstitial reads those states to turn a not-ready ad into a 32xx code. The auto-load flag
 * and the listeners can be set before init.
 */
package com.qq.control.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.constant.AdLoadStatus;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.AdLastStatus;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The interstitial the game shows through QQSDKAds: one InterImpl, loaded by name, on the
 * configured interstitial id. Its events go to the listeners, the game and the reports. Calls
 * made before ads init succeeds are dropped (show returns 0).
 */
public class IsManager {
    /**
     * This class must implement IInAd; if it is absent, or does not implement IInAd, newInterImpl
     * catches the error and returns null.
     */
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.interstitialad.InterImpl";

    public static IsManager getInstance() {
        return OmHolder.INSTANCE;
    }

    private static final class OmHolder {
        private static final IsManager INSTANCE = new IsManager();
    }

    /**
     * Null before init or when creation failed; every public method checks it before use.
     */
    private IInAd iInAd;
    private boolean mAdAutoLoaded = true;
    private InterAdLoadListener mInterAdLoadListener;
    private InterstitialAdStateListener mInterstitialAdStateListener;
    /**
     * What the ad is doing now, whereas mLastStatus keeps the outcome of the last finished load;
     * only the requesting case reads mLastStatus.
     */
    private AdLoadStatus mCurrentStatus = AdLoadStatus.AD_DEFAULT;
    private AdLastStatus mLastStatus = AdLastStatus.LAST_DEFAULT;
    /**
     * Set when an ad loads; cleared on load failure, on show and on reset.
     */
    private double mECpm;

    /**
     * The interstitial implementation on the given id with its listener set, or null if it can't be
     * made.
     */
    public static IInAd newInterImpl(String id, boolean isAutoLoaded, IsManagerListener listener) {
        // An empty id logs an error and returns null without trying reflection.
        if (TextUtils.isEmpty(id)) {
            Util_Loggers.LogE("插屏广告ID不能为空");
            return null;
        }
        try {
            IInAd ad = (IInAd) Class.forName(INVOKE_CLASS_NAME).newInstance();
            // The listener is attached before init, so any callback the implementation fires
            // during init is not lost.
            ad.setIsManagerListener(listener);
            ad.init(id, isAutoLoaded);
            return ad;
        } catch (Exception e) {
            Util_Loggers.LogE("InterImpl反射异常 Exception = " + e);
            return null;
        }
    }

    public void init() {
        // listener is an instance field initialised before any method runs, so it is never null
        // here.
        iInAd = newInterImpl(Util_CommPrefers.getAdInterstitialId(), mAdAutoLoaded, listener);
    }

    /**
     * Takes effect at init.
     */
    public void setAdAutoLoaded(boolean adAutoLoaded) {
        // After init the implementation keeps the old value, but showInterstitial still reads this
        // flag to choose its code and to decide whether to reload.
        mAdAutoLoaded = adAutoLoaded;
    }

    public boolean ismAdAutoLoaded() {
        // False before init even when the flag is true.
        return iInAd != null && mAdAutoLoaded;
    }

    public void setInterAdLoadListener(InterAdLoadListener listener) {
        mInterAdLoadListener = listener;
    }

    public void setInterstitialAdStateListener(InterstitialAdStateListener listener) {
        mInterstitialAdStateListener = listener;
    }

    public void loadInterstitial(Activity activity) {
        if (iInAd == null) {
            Util_Loggers.LogE("请先初始化广告！！！");
            return;
        }
        iInAd.loadIs(activity);
    }

    /**
     * 1: shown; 0: ads not initialised; else 32xx says why nothing is ready, and in auto-load mode
     * a new load starts.
     */
    public int showInterstitial(Activity activity, String scenes) {
        if (iInAd == null) {
            return 0;
        }
        // A trigger is reported on every call, before readiness is checked.
        AdsManager.instance().baseReport("task", "trigger", true, params(-9999, scenes));
        if (iInAd.hasIs()) {
            AdsManager.instance().baseReport("task", "ready", true, params(1, scenes));
            iInAd.showIs(activity, scenes);
            return 1;
        }
        // After a no-fill, mCurrentStatus AD_NO_FILL gives 3250; once a reload is requesting,
        // LAST_NO_FILL gives 3211 instead.
        int code = notReadyCode();
        Util_Loggers.LogE("插屏广告未就绪 code = " + code);
        AdsManager.instance().baseReport("task", "ready", false, params(code, scenes));
        if (mAdAutoLoaded) {
            // The reload only starts the request; the caller still gets the not-ready code.
            loadInterstitial(activity);
        }
        return code;
    }

    private int notReadyCode() {
        switch (mCurrentStatus) {
            case AD_DEFAULT:
                // No request yet: 3201 with auto-load, 3202 without it.
                return mAdAutoLoaded ? 3201 : 3202;
            case AD_REQUESTING:
                // 3210 when no load has finished yet, 3211 after a no-fill, 3212 for any other
                // last outcome, such as a loaded ad.
                return mLastStatus == AdLastStatus.LAST_DEFAULT ? 3210 : mLastStatus == AdLastStatus.LAST_NO_FILL ? 3211 : 3212;
            case AD_PLAYING:
                return 3220;
            case AD_CLOSE:
                // A play failure also sets AD_CLOSE, so it reports 3230 or 3231 as well.
                return mAdAutoLoaded ? 3230 : 3231;
            case AD_LOADED:
                // The status says loaded but hasIs disagrees.
                return 3240;
            case AD_NO_FILL:
                return 3250;
            default:
                return 3290;
        }
    }

    /**
     * Drops the loaded interstitial and loads a new one.
     */
    public void resetInterAds() {
        if (iInAd == null) {
            return;
        }
        // The old ad is destroyed before the state is cleared; mLastStatus is kept, so a later
        // requesting state still tells what happened before.
        iInAd.destroy();
        mECpm = 0;
        mCurrentStatus = AdLoadStatus.AD_DEFAULT;
        // Posted to the main looper with no activity, so the load runs after the current
        // main-thread work; iInAd is read at run time.
        new Handler(Looper.getMainLooper()).post(() -> iInAd.loadIs(null));
    }

    /**
     * eCPM of the loaded interstitial in yuan (as the rewarded one), 0 when none is loaded.
     */
    public double getAdInMaxECpm() {
        // An ad loaded with dkECpm 12.5 gives 12.5; once shown, mECpm is 0.
        return iInAd != null && iInAd.hasIs() ? mECpm : 0;
    }

    private final IsManagerListener listener = new IsManagerListener() {
        @Override
        public void onInterstitialRequest(String scenes) {
            // A new request moves the state to requesting even if an ad was loaded.
            mCurrentStatus = AdLoadStatus.AD_REQUESTING;
            AdsManager.instance().baseReport("task", "request", true, params(-9999, scenes));
        }

        @Override
        public void onInterstitialLoaded(LtvBean ltvBean, String scenes) {
            mCurrentStatus = AdLoadStatus.AD_LOADED;
            mLastStatus = AdLastStatus.LAST_LOADED;
            // Reads ltvBean without a null check.
            mECpm = ltvBean.getDkECpm();
            if (mInterAdLoadListener != null) {
                mInterAdLoadListener.onLoaded();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_LOADED");
            AdsManager.instance().baseReport("task", "result", true, params(-9999, scenes));
        }

        @Override
        public void onInterstitialLoadedFailed(LtvBean ltvBean, int code, String msg, String placementId, String scenes) {
            mCurrentStatus = AdLoadStatus.AD_NO_FILL;
            mLastStatus = AdLastStatus.LAST_NO_FILL;
            mECpm = 0;
            if (mInterAdLoadListener != null) {
                mInterAdLoadListener.onLoadFailed("code:" + code + "msg:" + msg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_FAILED");
            AdsManager.instance().baseReport("task", "result", false, params(code, scenes));
        }

        @Override
        public void onInterstitialShow(LtvBean ltvBean, String scenes) {
            mCurrentStatus = AdLoadStatus.AD_PLAYING;
            // The shown ad's eCPM is cleared so getAdInMaxECpm no longer counts it.
            mECpm = 0;
            if (mInterstitialAdStateListener != null) {
                mInterstitialAdStateListener.onOpen();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_OPEN");
            AdsManager.instance().baseReport("show", "impression", true, params(-9999, scenes));
        }

        @Override
        public void onInterstitialPlayFailed(LtvBean ltvBean, int code, String msg, String placementId, String scenes) {
            // A failed play is treated as closed, so the next show reports the closed codes.
            mCurrentStatus = AdLoadStatus.AD_CLOSE;
            if (mInterstitialAdStateListener != null) {
                mInterstitialAdStateListener.onPlayFailed("code:" + code + "msg:" + msg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_PLAY_ERROR");
            AdsManager.instance().baseReport("task", "error", false, params(code, scenes));
        }

        @Override
        public void onInterstitialClick(String scenes) {
            if (mInterstitialAdStateListener != null) {
                mInterstitialAdStateListener.onClick();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLICK");
            AdsManager.instance().baseReport("click", "adclick", true, params(-9999, scenes));
        }

        @Override
        public void onInterstitialClose(String scenes) {
            mCurrentStatus = AdLoadStatus.AD_CLOSE;
            if (mInterstitialAdStateListener != null) {
                mInterstitialAdStateListener.onClose();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLOSE");
            AdsManager.instance().baseReport("task", "adclose", true, params(-9999, scenes));
        }

        @Override
        public void onAdUserLtv(LtvBean ltvBean) {
            // Value events go to AdsManager's analytics event without changing state or sending
            // any report.
            AdsManager.instance().ThinkingTaskEvent(ltvBean);
        }
    };

    /**
     * One-element report array of ad_type "inter"; code -9999 and an empty scene are left out.
     */
    private static String params(int code, String scenes) {
        // params(3250, "level_end") gives [{"ad_type":"inter","code":3250,"scenes":"level_end"}];
        // params(-9999, "") gives [{"ad_type":"inter"}].
        JSONObject object = new JSONObject();
        try {
            object.put("ad_type", "inter");
            if (code != -9999) {
                object.put("code", code);
            }
            if (!TextUtils.isEmpty(scenes)) {
                object.put("scenes", scenes);
            }
        } catch (Exception ignored) {
        }
        return new JSONArray().put(object).toString();
    }
}
