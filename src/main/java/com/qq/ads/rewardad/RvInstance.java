/*
 * Manages one rewarded-video placement: it loads a WindMill reward ad, keeps the loaded ad, shows
 * it and reports each stage to a RvManagerListener. loadRv builds the ad on the main looper and
 * registers callbacks that store the ad on success. On failure or close, the callbacks clear the
 * stored ad and, if auto-loading is on, schedule a new load through delayedLoadRv. hasRv and
 * showRV read the stored ad. The mIsLoadRvAd flag lets only one load run at a time.
 * setRvManagerListener must be called before loadRv or showRV, because mListener is used without a
 * null check.
 */
package com.qq.ads.rewardad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.AdsManager;
import com.qq.ads.WorkExecutor;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RvInstance {
    /**
     * Loaded ads, keyed by the placementId the SDK reports on load success; emptied whenever the
     * status is cleared.
     */
    private ConcurrentMap<String,WMRewardAd> mRvAds;
    /**
     * True when no load is running, so a new load may start; loadRv sets it false and success or
     * onRewardStatusClear sets it back to true.
     */
    private AtomicBoolean mIsLoadRvAd = new AtomicBoolean(true);
    private WeakReference<Activity> mRefAct;
    private RvManagerListener mListener;
    private boolean mIsAutoLoaded = true;
    /**
     * Multiplier for the retry delay: loadRv raises it on each attempt and a successful load
     * resets it to 1.
     */
    private int mLoadAdErrorCount = 1;
    private String mRewardAdId;
    /**
     * Set by onVideoRewarded and reset at play start; on close it decides between the complete and
     * close callbacks.
     */
    private boolean isCompleteRewardVideo;

    /**
     * isAuto decides whether a failed or closed ad triggers a delayed reload.
     */
    public RvInstance(String adId, boolean isAuto){
        mRewardAdId = adId;
        mIsAutoLoaded = isAuto;
        mRvAds = new ConcurrentHashMap<>();
    }

    void setRvManagerListener(RvManagerListener managerListener)
    {
        mListener = managerListener;
    }

    void loadRv(Activity activity)
    {
        // The activity is stored even when the load is skipped, so a later delayedLoadRv reloads
        // with the most recent activity.
        mRefAct = new WeakReference<>(activity);
        if (!TextUtils.isEmpty(mRewardAdId))
        {
            // Skips the request while another load is running or when the activity has already
            // been collected.
            if (mIsLoadRvAd.get() && mRefAct != null && mRefAct.get() != null){
                // Clears the flag before posting, so a second call made before the SDK answers
                // does not start a duplicate load.
                mIsLoadRvAd.set(false);
                // Counts attempts for the back-off: the first call moves it from 1 to 2, so a
                // failure then waits 6 seconds.
                mLoadAdErrorCount ++;
                mListener.onRewardVideoRequest();
                // The ad object is created and loadAd is called on the main thread, whatever
                // thread loadRv ran on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        log("激励广告加载中...");
                        WMRewardAd rewardAd = new WMRewardAd(mRefAct.get(), new WMRewardAdRequest(mRewardAdId, null, null));
                        rewardAd.setRewardedAdListener(new WMRewardAdListener() {
                            @Override
                            public void onVideoAdLoadSuccess(String placementId) {
                                log("激励广告加载成功...placementId = " + placementId);
                                mLoadAdErrorCount = 1;
                                mIsLoadRvAd.set(true);
                                // The ad is stored under the placementId reported by the SDK,
                                // while hasRv and showRV look it up by mRewardAdId, so it is only
                                // found when the two are equal.
                                mRvAds.put(placementId,rewardAd);
                                mListener.onRewardVideoLoaded();
                            }

                            @Override
                            public void onVideoAdLoadError(WindMillError error, String placementId) {
                                log("激励广告加载失败..." + error.getErrorCode() + error.getMessage());
                                mListener.onRewardVideoLoadedFailed(error, placementId);
                                // Resets the in-flight flag before delayedLoadRv runs, because the
                                // next loadRv would otherwise be skipped.
                                onRewardStatusClear();
                                if (mIsAutoLoaded) {
                                    delayedLoadRv();
                                }
                            }

                            @Override
                            public void onVideoAdPlayStart(AdInfo adInfo) {
                                log("激励广告开始播放...");
                                // A new play starts as unrewarded until onVideoRewarded fires.
                                isCompleteRewardVideo = false;
                                mListener.onRewardVideoShow(adInfo);
                                try {
                                    if (adInfo != null)
                                    {
                                        // map the mediation network id to its display name
                                        String networkName = "";
                                        int networkId = adInfo.getNetworkId();
                                        if (networkId == 9) {
                                            networkName = "Sigmob";
                                        } else if (networkId == 13) {
                                            networkName = "Pangle";
                                        } else if (networkId == 16) {
                                            networkName = "TencentAd";
                                        } else if (networkId == 19) {
                                            networkName = "Kuaishou";
                                        } else if (networkId == 1) {
                                            networkName = "Mintegral";
                                        } else if (networkId == 21) {
                                            networkName =  "Baidu";
                                        }
                                        String adunit_id = adInfo.getNetworkPlacementId();
                                        // geteCPM is parsed as a double and divided by 100, then
                                        // passed to CommonUtils.div. A non-numeric value throws
                                        // here, the catch below swallows it, and no tracking event
                                        // is sent.
                                        double ecpm = CommonUtils.div(BigDecimal.valueOf(Double.parseDouble(adInfo.geteCPM())).doubleValue()  / 100d);
                                        String sceneName = adInfo.getScene();
                                        // The same ecpm goes in as ecpm, and ecpm / 1000 goes in
                                        // as the revenue argument.
                                        AdsManager.instance().ThinkingTaskEvent(networkName, adunit_id,"reward", "reward", adunit_id, ecpm / 1000,sceneName, ecpm,"0.00");
                                        log("激励广告价值 networkName = "+networkName+ "adUnitId  = "+adunit_id+"ecpm = " + ecpm + " revenue = " + ecpm / 1000);
                                    }
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onVideoAdPlayError(WindMillError error, String placementId) {
                                log("激励广告播放失败..." + error.getErrorCode() + error.getMessage());
                                onRewardStatusClear();
                                mListener.onRewardVideoPlayFailed(error, placementId);
                                if (mIsAutoLoaded) {
                                    delayedLoadRv();
                                }
                            }

                            @Override
                            public void onVideoAdPlayEnd(AdInfo adInfo) {
                                log("激励广告播放完成");
                            }

                            @Override
                            public void onVideoAdClicked(AdInfo adInfo) {
                                log("激励广告点击");
                                mListener.onRewardVideoClick();
                            }

                            @Override
                            public void onVideoAdClosed(AdInfo adInfo) {
                                log("激励广告关闭");
                                // Chooses complete only if onVideoRewarded arrived during this
                                // play; otherwise it reports a plain close.
                                if (isCompleteRewardVideo) {
                                    mListener.onRewardVideoComplete();
                                }
                                else
                                {
                                    mListener.onRewardVideoClose();
                                }
                                // The shown ad is dropped, so hasRv returns false until the reload
                                // finishes.
                                onRewardStatusClear();
                                if (mIsAutoLoaded) {
                                    delayedLoadRv();
                                }
                            }

                            @Override
                            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo rewardInfo) {
                                log("onVideoRewarded");
                                isCompleteRewardVideo = true;
                            }
                        });
                        rewardAd.loadAd();
                    }
                });
            }
        }
        else
        {
            log("激励广告id不能为空....");
        }
    }

    private void onRewardStatusClear()
    {
        // Allows the next loadRv to proceed; mLoadAdErrorCount is not reset here, so repeated
        // failures lengthen the delay.
        mIsLoadRvAd.set(true);
        mRvAds.clear();
    }

    void delayedLoadRv()
    {
        log("激励广告延迟加载...");
        // Linear back-off in seconds: after the first attempt the count is 2, giving 6 seconds,
        // then 9, then 12, until a load succeeds and resets the count to 1.
        long delayTime = mLoadAdErrorCount * 3L;
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Uses the activity remembered by the latest loadRv or hasRv call, not one
                // captured when the delay was scheduled.
                loadRv(mRefAct.get());
            }
        }, delayTime, TimeUnit.SECONDS);
    }

    boolean hasRv(Activity activity)
    {
        mRefAct = new WeakReference<>(activity);
        // True only when an ad is stored under the configured id; readiness is not checked here
        // but in showRV.
        if (!TextUtils.isEmpty(mRewardAdId) && mRvAds.get(mRewardAdId) != null) {
            return true;
        }
        // When nothing is stored and no load is running, it schedules a delayed load rather than
        // loading at once.
        if (mIsLoadRvAd.get()){
            delayedLoadRv();
        }
        return false;
    }

    void showRV(Activity activity)
    {
        // The trigger callback fires before the ready check, so it is reported even when nothing
        // is shown.
        mListener.onRewardVideoTrigger();
        activity.runOnUiThread(()->{
            WMRewardAd rewardAd = mRvAds.get(mRewardAdId);
            // A missing or not-ready ad is silently skipped on the UI thread, and no failure
            // callback is sent.
            if (rewardAd != null && rewardAd.isReady()) {
                rewardAd.show(activity, null);
            }
        });
    }

    private void log(Object o)
    {
        Loggers.LogE(o.toString());
    }
}
