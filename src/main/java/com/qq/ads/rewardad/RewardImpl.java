/*
 * Wraps one rewarded-video placement of the ad SDK behind IRvAd, so a manager can load, query and
 * show it and receive its events through a RvManagerListener. init stores the placement id and the
 * auto-load flag, and setAdsGroup zeroes the eCPM and pushes the group to the SDK as custom key
 * "S". loadRv builds or reuses a WMRewardAd and attaches the shared listener. The SDK callbacks
 * then update the load state and mECpm, turn AdInfo into LtvBean objects and forward each event
 * with the current scene and group. The listener must be set before loadRv, and the scene used by
 * later callbacks comes from showRV.
 */
package com.qq.ads.rewardad;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.InitAdsImpl;
import com.qq.control.adsmanager.AdsInstance;
import com.qq.control.reward.IRvAd;
import com.qq.control.reward.RvManagerListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 激励广告实现类
 */

public class RewardImpl extends AdsInstance implements IRvAd {

    private WMRewardAd mRewardAd;
    private String mRewardAdId;
    private RvManagerListener mListener;
    private String mScenes;


    @Override
    public double ecpm() {
        return mECpm;
    }

    @Override
    public int group() {
        return mGroup;
    }

    @Override
    public boolean isOKState() {
        // Ready only when the load-success callback has set state 3 and the SDK instance also
        // reports isReady; clearRv sets state 1, so a cleared ad stays not OK until it loads
        // again.
        return getLoadState() == 3 && hasRv();
    }

    /**
     * 设置广告分组
     *
     * @param value
     */
    @Override
    public void setAdsGroup(int value) {

        log("设置广告分组 initCustomMap S ==" + value);
        // Zeroing here means ecpm() returns 0 until the next successful load under the new group.
        mECpm = 0;
        mGroup = value;
        Map<String, String> customInfo = new HashMap<>();
        // The group is sent as a string, e.g. group 2 becomes S="2", on the shared SDK object
        // rather than on this ad instance.
        customInfo.put("S", value + "");
        WindMillAd.sharedAds().initCustomMap(customInfo);
    }

    /**
     * 是否流程广告
     */
    private boolean mIsFlowAd = true;

    @Override
    public void setIsFlowAd(boolean isFlowAd) {
        this.mIsFlowAd = isFlowAd;
    }

    @Override
    public void setRvManagerListener(RvManagerListener listener) {
        this.mListener = listener;
    }

    /**
     * 是否自动加载广告
     */
    private boolean mIsAutoLoaded = true;

    @Override
    public void init(String id, boolean isAutoLoaded) {
        this.mRewardAdId = id;
        this.mIsAutoLoaded = isAutoLoaded;
    }

    @Override
    public void loadRv(final Activity activity) {

        // With no id from init the load is dropped, and no request event reaches the listener.
        if (TextUtils.isEmpty(mRewardAdId)) {
            log("激励广告id不能为空....");
            return;
        }

        // SDK objects are created on the main thread; a call from another thread reposts itself
        // through the activity, which must not be null on that path.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            activity.runOnUiThread(() -> loadRv(activity));
            return;
        }

        // The request event fires before the SDK call and carries the scene from the last showRV,
        // which is null before any show.
        mListener.onRewardVideoRequest(mScenes, mGroup);

        log("激励广告加载中...");

        // 流程广告复用已有实例，否则每次重新创建
        if (mIsFlowAd) {
            if (mRewardAd == null) {
                WMRewardAdRequest request = new WMRewardAdRequest(mRewardAdId, null, null);
                mRewardAd = new WMRewardAd(activity, request);
            }
        } else {
            // Non-flow ads get a fresh WMRewardAd on every load, replacing the previous reference.
            WMRewardAdRequest request = new WMRewardAdRequest(mRewardAdId, null, null);
            mRewardAd = new WMRewardAd(activity, request);
        }

        mRewardAd.setRewardedAdListener(wmRewardAdListener);
        mRewardAd.loadAd();
    }


    /**
     * One listener object is shared by every WMRewardAd this class creates, and each callback
     * reads mRewardAd, mScenes and mGroup at the moment it runs.
     */
    private final WMRewardAdListener wmRewardAdListener = new WMRewardAdListener() {
        @Override
        public void onVideoAdLoadSuccess(String placementId) {
            setLoadState(3);

            log("激励广告加载成功...placementId = " + placementId);

            // Only the first valid cached ad is used. With no cached ads the state is still 3, but
            // no loaded event is sent.
            List<AdInfo> checkValidAdCaches = mRewardAd.checkValidAdCaches();

            if (checkValidAdCaches != null && checkValidAdCaches.size() > 0) {
                AdInfo info = checkValidAdCaches.get(0);

                log(mFlag + "onVideoAdLoadSuccess =====" + "原始广告数据..." + info.toString() + "mGroup:" + mGroup);

                // The SDK eCPM string is divided by 100, e.g. "1250" gives 12.5. A null or
                // non-numeric string counts as 0.
                mECpm = 0;
                try {
                    mECpm = Double.parseDouble(info.geteCPM()) / 100;
                } catch (Exception ignored) {
                }



                LtvBean bean = InitAdsImpl.onAssembleData(info, "reward", mScenes);

                mListener.onRewardVideoLoaded(mFlag, bean, mScenes, mGroup);

            }

        }

        @Override
        public void onVideoAdLoadError(WindMillError windMillError, String placementId) {

            log("激励广告加载失败..." + windMillError.getErrorCode() + windMillError.getMessage());

            LtvBean bean = new LtvBean("sigmob", "reward", "CNY");

            mListener.onRewardVideoLoadedFailed(mFlag, bean, windMillError.getErrorCode(), windMillError
                    .getMessage(), mScenes, mGroup);

        }

        @Override
        public void onVideoAdPlayStart(AdInfo adInfo) {
            log("激励广告开始播放...");

            LtvBean bean = InitAdsImpl.onAssembleData(adInfo, "reward", mScenes);

            mListener.onRewardVideoShow(mFlag, bean, mScenes, mGroup);
            // The same bean feeds both the show event and the LTV report; eCPM then resets so the
            // shown ad no longer counts in ecpm().
            mListener.onAdUserLtv(bean, mGroup);

            mECpm = 0;
        }

        @Override
        public void onVideoAdPlayError(WindMillError windMillError, String placementId) {

            log("激励广告播放失败..." + windMillError.getErrorCode() + windMillError.getMessage());

            LtvBean bean = new LtvBean("sigmob", "reward", "CNY");

            mECpm = 0;

            mListener.onRewardVideoPlayFailed(mFlag, bean, windMillError.getErrorCode(), windMillError
                    .getMessage(), mScenes, mGroup);

            // A play error always asks for another load, whatever mIsFlowAd or mIsAutoLoaded hold.
            loadRv(null);

        }

        @Override
        public void onVideoAdPlayEnd(AdInfo adInfo) {
            log( "激励广告播放完成");
        }

        @Override
        public void onVideoAdClicked(AdInfo adInfo) {
            log( "激励广告点击");
            mListener.onRewardVideoClick(mFlag, mScenes, mGroup);
        }

        @Override
        public void onVideoAdClosed(AdInfo adInfo) {

            log( "激励广告关闭");

            mListener.onRewardVideoClose(mFlag, mScenes, mGroup);
            // A single (non-flow) ad loads the next one itself; the waterfall reloads its slots.
            if (!mIsFlowAd && mIsAutoLoaded) {
                loadRv(null);
            }
        }

        @Override
        public void onVideoRewarded(AdInfo adInfo, WMRewardInfo wmRewardInfo) {
            log("onVideoRewarded");
            LtvBean bean = InitAdsImpl.onAssembleData(adInfo, "reward", mScenes);
            // isReward=true marks this bean in its extra arguments. The reward event is sent
            // before the complete event.
            bean.getOtherArgs().put("isReward", true);
            mListener.onUserRewarded(mFlag, bean, mScenes, mGroup);

            mListener.onRewardVideoComplete(mFlag, bean, mScenes, mGroup);
        }

    };

    @Override
    public boolean hasRv() {

        // Before the first loadRv, or after clearRv, there is no instance, so nothing is ready.
        if (mRewardAd == null) {
            return false;
        }

        return mRewardAd.isReady();
    }

    @Override
    public double getLoadTime() {
        return 0;
    }


    @Override
    public void showRV(final Activity activity, String scene) {

        // The scene is stored before the null check, so later callbacks report it even when this
        // show does nothing.
        this.mScenes = scene;
        if (mRewardAd == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            // Readiness is checked again on the UI thread, so the show is skipped if the ad
            // stopped being ready between posting and running.
            if (hasRv()) {
                mRewardAd.show(activity, null);
            }
        });

    }

    @Override
    public void clearRv() {
        if (mRewardAd != null) {
            // Dropping the instance makes the next loadRv build a new one, even for flow ads.
            mRewardAd.destroy();
            mRewardAd = null;
        }

        mECpm = 0;

        setLoadState(1);
    }


    private void log(Object msg) {
        // Every message is written at error level.
        Util_Loggers.LogE(msg.toString());
    }
}
