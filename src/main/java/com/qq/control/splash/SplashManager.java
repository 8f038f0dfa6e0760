/*
 * Wraps one splash implementation, built by reflection on init, and relays its events. init must
 * run first. loadSplash marks a request and reports it. Both show methods go through isReady,
 * which starts a load whenever the ad is not ready. The full-screen form adds its own FrameLayout
 * over the activity and keeps it in mFullScreenContainer, which the close and failure callbacks
 * remove on the main thread. Each callback informs the optional state listener and AdsManager's
 * reports, and every callback except close also messages the game through AdsCallbackCenter.
 */
package com.qq.control.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The splash ad of CN builds: one SplashImpl, loaded by name, on the configured splash id. Its
 * events go to the listener, the game and the reports. Calls made before init are dropped.
 */
public class SplashManager {
    /**
     * If this class is missing or is not an ISplashAd, forName or the cast throws into init's
     * catch, and iSplashAd stays null.
     */
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.splashad.SplashImpl";

    public static SplashManager getInstance() {
        return OmHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes sure only one is created.
     */
    private static final class OmHolder {
        private static final SplashManager INSTANCE = new SplashManager();
    }

    private ISplashAd iSplashAd;
    /**
     * Set by loadSplash and never cleared here, so after the first load request readiness rests on
     * iSplashAd.isReady alone.
     */
    private boolean mRequested;
    private SplashStateListener mSplashStateListener;
    /**
     * The container showSplashForUnity added; null when none is attached.
     */
    private ViewGroup mFullScreenContainer;

    public void init() {
        String splashId = Util_CommPrefers.getAdSplashId();
        // Without an id, iSplashAd stays null, so every later load or show only logs.
        if (TextUtils.isEmpty(splashId)) {
            log("开屏广告ID不能为空");
            return;
        }
        try {
            iSplashAd = (ISplashAd) Class.forName(INVOKE_CLASS_NAME).newInstance();
        } catch (Exception e) {
            log("SplashImpl反射异常 Exception = " + e);
            return;
        }
        iSplashAd.init(splashId);
        iSplashAd.setSplashListener(listener);
    }

    public void setSplashStateListener(SplashStateListener listener) {
        mSplashStateListener = listener;
    }

    public void loadSplash(Activity activity) {
        if (iSplashAd == null) {
            log("请先初始化广告！！！");
            return;
        }
        // Marked before the request so that isReady can pass as soon as the implementation reports
        // ready.
        mRequested = true;
        AdsManager.instance().baseReport("task", "request", true, params("", ""));
        iSplashAd.requestSplash(activity);
    }

    private boolean isReady(Activity activity) {
        if (iSplashAd != null && mRequested && iSplashAd.isReady()) {
            return true;
        }
        // A show that finds no ad starts a load, so a later show can succeed; with iSplashAd null,
        // loadSplash only logs.
        loadSplash(activity);
        return false;
    }

    /**
     * The game's form: the splash covers the whole activity and goes when it closes or fails.
     * 1: shown; 0: not loaded (a load starts) or ads not initialised.
     */
    public int showSplashForUnity(Activity activity, String scenes, boolean isFullScreen) {
        if (!isReady(activity)) {
            return 0;
        }
        // View work is queued on the UI thread, so 1 is returned before the splash is actually on
        // screen.
        activity.runOnUiThread(() -> {
            // Drops any container left by an earlier show, so at most one is attached.
            removeFullScreenContainer();
            FrameLayout container = new FrameLayout(activity);
            activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenContainer = container;
            iSplashAd.showSplash(activity, container, scenes);
        });
        return 1;
    }

    /**
     * Shows the splash in the caller's container. 1: shown; 0: not loaded (a load starts) or ads
     * not initialised.
     */
    public int showSplash(Activity activity, String scenes, ViewGroup container) {
        if (!isReady(activity)) {
            return 0;
        }
        iSplashAd.showSplash(activity, container, scenes);
        return 1;
    }

    private void removeFullScreenContainer() {
        if (mFullScreenContainer != null && mFullScreenContainer.getParent() != null) {
            ((ViewGroup) mFullScreenContainer.getParent()).removeView(mFullScreenContainer);
        }
        // Cleared even when the view was already detached, so a second removal does nothing.
        mFullScreenContainer = null;
    }

    private final SplashListener listener = new SplashListener() {
        @Override
        public void onAdLoad() {
            if (mSplashStateListener != null) {
                mSplashStateListener.onAdLoad();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_LOADED");
            AdsManager.instance().baseReport("task", "result", true, params("", ""));
        }

        @Override
        public void onFailed(String error) {
            log("开屏广告失败 " + error);
            // Removal is posted to the main looper instead of run here, so the view change happens
            // on the UI thread whichever thread reports the failure.
            new Handler(Looper.getMainLooper()).post(SplashManager.this::removeFullScreenContainer);
            if (mSplashStateListener != null) {
                mSplashStateListener.onFailed(error);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_FAILED");
            AdsManager.instance().baseReport("task", "result", false, params(error, ""));
        }

        @Override
        public void onClick() {
            if (mSplashStateListener != null) {
                mSplashStateListener.onClick();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_CLICK");
            AdsManager.instance().baseReport("click", "adclick", true, params("", ""));
        }

        @Override
        public void onClose() {
            // Same main-thread removal as onFailed, so the full-screen container goes whether the
            // splash closes or fails.
            new Handler(Looper.getMainLooper()).post(SplashManager.this::removeFullScreenContainer);
            if (mSplashStateListener != null) {
                mSplashStateListener.onClose();
            }
            AdsManager.instance().baseReport("task", "adclose", true, params("", ""));
        }

        @Override
        public void onSplashImpression(LtvBean ltvBean) {
            if (mSplashStateListener != null) {
                mSplashStateListener.onSplashImpression();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "SPLASH_IMPRESSION");
            AdsManager.instance().ThinkingTaskEvent(ltvBean);
            // The reported scene comes from the LtvBean, not from the scenes passed to the show
            // call.
            AdsManager.instance().baseReport("show", "impression", true, params("", ltvBean.getScene()));
        }
    };

    /**
     * One-element report array of ad_type "splash"; an empty error or scene is left out.
     */
    private static String params(String error, String scenes) {
        // For example, params("", "") gives [{"ad_type":"splash"}] and params("timeout", "") gives
        // [{"ad_type":"splash","errorcode":"timeout"}].
        JSONObject object = new JSONObject();
        try {
            object.put("ad_type", "splash");
            if (!TextUtils.isEmpty(error)) {
                object.put("errorcode", error);
            }
            if (!TextUtils.isEmpty(scenes)) {
                object.put("scenes", scenes);
            }
        } catch (Exception ignored) {
        }
        return new JSONArray().put(object).toString();
    }

    /**
     * Every message goes out at error level under the QQSDK tag.
     */
    private void log(String msg) {
        Util_Loggers.LogE(msg);
    }
}
