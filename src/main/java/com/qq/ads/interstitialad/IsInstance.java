/*
 * Wraps one interstitial placement of the WindMill SDK: loadIs builds a WMInterstitialAd on the
 * main thread and requests it, the SDK listener caches the loaded ad, and showIs plays the cached
 * ad. The AtomicBoolean gate and the ad map are shared state. A load success reopens the gate and
 * stores the ad, while close, load error and play error reopen the gate and empty the map through
 * onInterStatusClear. In auto mode those three events, and a hasIs miss with no load in flight,
 * schedule delayedLoadInter, whose delay grows with consecutive attempts. Every lifecycle event
 * goes to the IsManagerListener, which must be set before loadIs or showIs.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.AdsManager;
import com.qq.ads.WorkExecutor;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class IsInstance {

    /**
     * Placement id used for the request and as the cache key that hasIs and showIs look up; an
     * empty value makes loadIs return early and hasIs return false.
     */
    private String mInterstitialId;
    /**
     * When true, close, load error, play error and hasIs misses schedule a reload on their own.
     */
    private boolean mIsAutoLoaded;
    /**
     * Held weakly so a finished Activity can be collected; refreshed by loadIs and hasIs, and read
     * later by delayedLoadInter and the posted load runnable.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Filled on load success, emptied by onInterStatusClear.
     */
    private ConcurrentMap<String, WMInterstitialAd> mIsAds;
    private IsManagerListener mListener;

    public IsInstance(String interstitialId, boolean isAutoLoaded) {
        this.mInterstitialId = interstitialId;
        this.mIsAutoLoaded = isAutoLoaded;
        this.mIsAds = new ConcurrentHashMap<>();
    }

    void setIsManagerListener(IsManagerListener listener) {
        this.mListener = listener;
    }

    /**
     * True means no load is in flight; it starts true so the first loadIs can proceed.
     */
    private AtomicBoolean mIsLoadAd = new AtomicBoolean(true);
    /**
     * Multiplier for the reload delay, incremented by each started load and reset to 1 on success.
     * From 1, a first load makes it 2, so a failure waits 6 seconds; a second failed attempt makes
     * it 3 and waits 9 seconds.
     */
    private int mLoadAdErrorCount = 1;

    /**
     * Starts one load when no other is in flight. The gate mIsLoadAd is cleared here and set
     * again only on load success or by onInterStatusClear, so repeated calls while a request runs
     * do nothing.
     */
    void loadIs(Activity act) {
        this.mRefAct = new WeakReference<>(act);
        // This check comes after mRefAct is stored, so even a rejected call updates the Activity
        // that later reloads use.
        if (TextUtils.isEmpty(mInterstitialId)) {
            log("插屏广告id不能为空....");
            return;
        }
        // The Activity must still be alive; a delayed reload whose weak reference was cleared
        // passes null here and is skipped with the gate still open.
        if (mIsLoadAd.get() && null != mRefAct && null != mRefAct.get()) {
            mIsLoadAd.set(false);
            mLoadAdErrorCount++;
            mListener.onInterstitialRequest();
            // Creation and loadAd run on the main looper, so callers such as the delayed reload
            // need not be on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    log("插屏广告加载中...");
                    final WMInterstitialAd inter = new WMInterstitialAd(mRefAct.get(), new WMInterstitialAdRequest(mInterstitialId, null, null));
                    inter.setInterstitialAdListener(new WMInterstitialAdListener() {
                        @Override
                        public void onInterstitialAdLoadSuccess(String placementId) {
                            log("插屏广告加载成功...placementId = " + placementId);
                            mIsLoadAd.set(true);
                            mLoadAdErrorCount = 1;
                            // Stored under the SDK-reported placementId, while hasIs and showIs
                            // read under mInterstitialId, so the ad is found only when the two
                            // match.
                            mIsAds.put(placementId, inter);
                            mListener.onInterstitialLoaded();
                        }

                        @Override
                        public void onInterstitialAdPlayStart(AdInfo adInfo) {
                            log("插屏广告开始播放...");
                            // The listener is notified before the null check below, so it may
                            // receive a null AdInfo.
                            mListener.onInterstitialShow(adInfo);
                            if (null != adInfo) {
                                String adName = "";
                                // A network id not matched below leaves adName empty.
                                if (adInfo.getNetworkId() == 9) { // sigmob
                                    adName = "Sigmob";
                                } else if (adInfo.getNetworkId() == 13) { // 穿山甲
                                    adName = "Pangle";
                                } else if (adInfo.getNetworkId() == 16) { // 广点通
                                    adName = "TencentAd";
                                } else if (adInfo.getNetworkId() == 19) { // 快手
                                    adName = "Kuaishou";
                                } else if (adInfo.getNetworkId() == 1) {
                                    adName = "Mintegral";
                                } else if (adInfo.getNetworkId() == 21) { // 百度
                                    adName = "Baidu";
                                }
                                String adSource = adInfo.getNetworkPlacementId();
                                // geteCPM is a numeric string, divided by 100 before
                                // CommonUtils.div. For example "150" gives 1.5, and revenue is
                                // ecpm / 1000, so 0.0015 if div leaves 1.5 as is. A null or
                                // non-numeric string counts as 0.
                                double ecpm = 0;
                                try {
                                    ecpm = BigDecimal.valueOf(Double.parseDouble(adInfo.geteCPM())).doubleValue() / 100;
                                } catch (Exception ignored) {
                                }
                                ecpm = CommonUtils.div(ecpm);
                                double revenue = ecpm / 1000;
                                String adtPlace = adInfo.getScene();
                                AdsManager.instance().ThinkingTaskEvent(adName, adSource, "inter", "inter", adSource, revenue, adtPlace, ecpm, "0.00");
                                log("插屏广告价值 networkName = " + adName + "" + "adUnitId  = " + adSource + "" + "ecpm = " + ecpm + " revenue = " + revenue);
                            }
                        }

                        @Override
                        public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                            log("插屏广告播放完成");
                        }

                        @Override
                        public void onInterstitialAdClicked(AdInfo adInfo) {
                            log("插屏广告点击");
                            mListener.onInterstitialClick();
                        }

                        @Override
                        public void onInterstitialAdClosed(AdInfo adInfo) {
                            log("插屏广告关闭");
                            mListener.onInterstitialClose();
                            // Clearing before the optional reload reopens the gate, so the delayed
                            // loadIs is not blocked and hasIs stops reporting the closed ad.
                            onInterStatusClear();
                            if (mIsAutoLoaded) {
                                delayedLoadInter();
                            }
                        }

                        @Override
                        public void onInterstitialAdLoadError(WindMillError windMillAdError, String placementId) {
                            log("插屏广告加载失败 msg = " + windMillAdError.getErrorCode() + windMillAdError.getMessage());
                            mListener.onInterstitialLoadedFailed(windMillAdError, placementId);
                            // mLoadAdErrorCount is not reset on failure, so each consecutive retry
                            // waits 3 seconds longer than the last.
                            onInterStatusClear();
                            if (mIsAutoLoaded) {
                                delayedLoadInter();
                            }
                        }

                        @Override
                        public void onInterstitialAdPlayError(WindMillError windMillAdError, String placementId) {
                            log("插屏广告播放失败 msg = " + windMillAdError.getErrorCode() + windMillAdError.getMessage());
                            mListener.onInterstitialPlayFailed(windMillAdError, placementId);
                            // A play error drops the cached ad as well, so the next show needs a
                            // new load.
                            onInterStatusClear();
                            if (mIsAutoLoaded) {
                                delayedLoadInter();
                            }
                        }
                    });
                    inter.loadAd();
                }
            });
        }
    }

    /**
     * Shared reset for close and both errors: reopening the gate lets the next loadIs start, and
     * emptying the map makes hasIs and showIs find nothing until a new success.
     */
    private void onInterStatusClear() {
        mIsLoadAd.set(true);
        mIsAds.clear();
    }

    /**
     * Reports whether an ad is cached under mInterstitialId, refreshing the stored Activity first
     * so a reload started here uses it.
     */
    boolean hasIs(Activity act) {
        if (mIsAds == null) {
            return false;
        }
        this.mRefAct = new WeakReference<Activity>(act);
        if (!(TextUtils.isEmpty(mInterstitialId) || mIsAds.get(mInterstitialId) == null)) {// 有广告缓存
            return true;
        } else {
            // Repeated misses before the delay elapses can schedule several reloads; once the
            // first one starts, the cleared gate makes the rest return without loading.
            if (mIsAutoLoaded && mIsLoadAd.get()) {
                log("插屏广告延迟加载...");
                delayedLoadInter();
            }
            return false;
        }
    }

    /**
     * Schedules loadIs after mLoadAdErrorCount * 3 seconds and reads the weak Activity only when
     * the task runs; if it has been collected by then, the load is skipped.
     */
    void delayedLoadInter() {
        log("插屏广告延迟加载...");
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadIs(mRefAct.get());
            }
        }, mLoadAdErrorCount * 3L, TimeUnit.SECONDS);
    }

    /**
     * Fires the trigger event on every call, then on the UI thread shows the cached ad only if it
     * exists and isReady; otherwise nothing is shown and no failure callback is made.
     */
    void showIs(Activity act) {
        mListener.onInterstitialTrigger();
        act.runOnUiThread(
                () -> {
                    WMInterstitialAd inter = mIsAds.get(mInterstitialId);
                    if (inter != null && inter.isReady()) {
                        inter.show(act, null);
                    }
                });
    }

    private void log(Object message) {
        Loggers.LogE(message.toString());
    }
}
