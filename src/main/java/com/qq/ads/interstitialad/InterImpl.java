/*
 * Wraps a WindMill interstitial ad behind IInAd and turns its callbacks into IsManagerListener
 * events. init stores the placement ID and auto-reload flag, loadIs builds a fresh
 * WMInterstitialAd on the main thread and attaches the shared listener, and showIs records the
 * scene and shows the ad once it reports ready. The scene set by showIs is shared state that every
 * later callback forwards. With auto-reload on, a close or a play error starts the next load
 * through loadInter. setIsManagerListener must be called before loadIs, as the listener is called
 * without a null check.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.InitAdsImpl;
import com.qq.control.interstitial.IInAd;
import com.qq.control.interstitial.IsManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.internal.Util_Time;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;

import java.math.BigDecimal;
import java.util.List;

public class InterImpl implements IInAd {
    private WMInterstitialAd interstitialAd;
    private IsManagerListener mListener;
    private String mInterstitialId;
    /**
     * Checked after close and play error only; a load error does not trigger another load.
     */
    private boolean mIsAutoLoaded = false;
    /**
     * Starts empty, so callbacks before the first showIs report "" as the scene.
     */
    private String mScenes = "";
    @Override
    public void setIsManagerListener(IsManagerListener listener){
        mListener = listener;
    }

    @Override
    public void init(String id,boolean isAutoLoaded) {
        mInterstitialId = id;
        mIsAutoLoaded = isAutoLoaded;
    }

    @Override
    public void loadIs(Activity activity) {
        // An empty or null ID ends the call before any listener event is sent.
        if (TextUtils.isEmpty(mInterstitialId)) {
            log("插屏广告id不能为空....");
            return;
        }
        // Off the main thread the call re-enters itself on the activity's UI thread, so the ad is
        // always built and loaded on the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            activity.runOnUiThread(() -> loadIs(activity));
            return;
        }
        mListener.onInterstitialRequest(mScenes);
        log("插屏广告加载中...");
        // Each call replaces the held ad with a new instance for the same placement ID.
        interstitialAd = new WMInterstitialAd(activity, new WMInterstitialAdRequest(mInterstitialId, null
                , null));
        interstitialAd.setInterstitialAdListener(wmInterstitialAdListener);
        interstitialAd.loadAd();
    }

    @Override
    public boolean hasIs() {
        // False before the first load and after destroy, which clears the field.
        if (interstitialAd == null) {
            return false;
        }
        return interstitialAd.isReady();
    }

    private void loadInter() {
        log("插屏广告加载...");
        // Posting to the main looper makes loadIs run on the main thread, so it skips its
        // runOnUiThread branch and hands null on as the activity for the new ad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadIs(null);
            }
        });
    }

    @Override
    public void showIs(Activity activity, String scenes) {
        // The scene is saved before the null check, so it is kept even when there is no ad to
        // show.
        mScenes = scenes;
        if (interstitialAd == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Readiness is checked again on the UI thread; if not ready the call does nothing and
            // no listener event is sent.
            if (interstitialAd.isReady()) {
                interstitialAd.show(activity, null);
            }
        });
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * One listener instance is attached to every ad that loadIs creates; its callbacks read the
     * interstitialAd field, so they see whichever ad was loaded last.
     */
    private final WMInterstitialAdListener wmInterstitialAdListener = new WMInterstitialAdListener() {
        @Override
        public void onInterstitialAdLoadSuccess(String placementId) {
            log("插屏广告加载成功...placementId = " + placementId);
            LtvBean ltvBean = new LtvBean("sigmob","inter", "CNY");
            // Only the first cached AdInfo is read; without any, the listener still gets a bean
            // with no eCPM set.
            List<AdInfo> adInfos = interstitialAd.checkValidAdCaches();
            if (adInfos != null && adInfos.size() > 0) {
                final AdInfo adInfo = adInfos.get(0);
                log("onInterstitialAdLoadSuccess =====原始广告数据..."+adInfos.get(0).toString());
                // The SDK gives eCPM as a string; an empty or non-numeric one counts as 0. It is
                // divided by 100 before Util_Time.div, so "250" is passed on as 2.5; the yuan
                // value is kept as dk eCPM, the unit the rewarded eCPM is compared in.
                double ecpm = 0;
                try {
                    ecpm = Double.parseDouble(adInfo.geteCPM());
                } catch (Exception ignored) {
                }
                BigDecimal ecpmDecimal = BigDecimal.valueOf(ecpm);
                ltvBean.setEcpm(Util_Time.div(ecpmDecimal.doubleValue() / 100));
                ltvBean.setDkECpm(ecpmDecimal.doubleValue() / 100);
            }
            mListener.onInterstitialLoaded(ltvBean, mScenes);
        }

        @Override
        public void onInterstitialAdPlayStart(AdInfo adInfo) {
            log("插屏广告开始播放...");
            // The bean built from the played ad's info goes to both the show and the LTV
            // callbacks.
            LtvBean ltvBean = InitAdsImpl.onAssembleData(adInfo, "inter", mScenes);
            mListener.onInterstitialShow(ltvBean, mScenes);
            mListener.onAdUserLtv(ltvBean);
        }

        @Override
        public void onInterstitialAdPlayEnd(AdInfo adInfo) {
            log("插屏广告播放完成");
        }

        @Override
        public void onInterstitialAdClicked(AdInfo adInfo) {
            log("插屏广告点击");
            mListener.onInterstitialClick(mScenes);
        }

        @Override
        public void onInterstitialAdClosed(AdInfo adInfo) {
            log("插屏广告关闭");
            mListener.onInterstitialClose(mScenes);
            if (mIsAutoLoaded){
                loadInter();
            }
        }

        @Override
        public void onInterstitialAdLoadError(WindMillError windMillError, String placementId) {
            log("插屏广告加载失败 msg = " + windMillError.getErrorCode() + windMillError.getMessage());
            // Failure beans carry only the fixed source, type and currency, with no eCPM.
            LtvBean ltvBean = new LtvBean("sigmob","inter", "CNY");
            mListener.onInterstitialLoadedFailed(ltvBean, windMillError.getErrorCode(),windMillError.getMessage(), placementId, mScenes);
        }

        @Override
        public void onInterstitialAdPlayError(WindMillError windMillError, String placementId) {
            log("插屏广告播放失败 msg = " + windMillError.getErrorCode() + windMillError.getMessage());
            LtvBean ltvBean = new LtvBean("sigmob","inter", "CNY");
            mListener.onInterstitialPlayFailed(ltvBean, windMillError.getErrorCode(),windMillError.getMessage(), placementId, mScenes);
            if (mIsAutoLoaded){
                loadInter();
            }
        }
    };
    private void log(Object object) {
        Util_Loggers.LogE(object.toString());
    }
}
