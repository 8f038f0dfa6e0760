/*
 * Runs one rewarded-video ad slot. init reads the reward ad id from preferences, builds an
 * RvInstance with the auto-load flag and hands it the listener field, so that instance's callbacks
 * come back here. Load and show calls are passed on to that instance. The callbacks update the
 * current and last load status, send named state strings to the AdsStateChangeListener, the
 * RewardVideoStateListener and AdsCallbackCenter, and log analytics events. hasRewardVideo reads
 * the same status fields to report a numeric reason code when no ad is ready. init must run before
 * loadRewardVideo or showRewardVideo, since both dereference the instance it creates.
 */
package com.qq.ads.rewardad;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.ads.AdsManager;
import com.qq.ads.constant.AdLastStatus;
import com.qq.ads.constant.AdLoadStatus;
import com.qq.control.AdsCallbackCenter;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.adsInterface.RewardVideoStateListener;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sigMob激励视频广告,需进行激励视频聚合广告的总调度
 * 此类为单例
 */
public final class RvManager {

    /**
     * Written by showRewardVideo just before the show request goes to RvInstance.
     */
    private String mScenes;//调用激励视频广告的位置

    private String mRwAdId;

    /**
     * Defaults to true, so before init runs, hasRewardVideo treats the manager as being in
     * auto-load mode.
     */
    private boolean mAdAutoLoaded = true;

    private AdsManager.AdsStateChangeListener mAdsStateChangeListener;

    private RewardVideoStateListener mRewardVideoStateListener;

    /**
     * Set to true by init and never reset here; in manual mode hasRewardVideo uses it to choose
     * between codes 3102 and 3103.
     */
    private boolean mInitSigMobAdStates;

    /**
     * Current phase of the ad, written only by the listener callbacks (requesting, loaded, no
     * fill, playing, closed); it stays AD_DEFAULT until the first callback arrives.
     */
    private AdLoadStatus mCurrentRvStatus = AdLoadStatus.AD_DEFAULT;

    /**
     * Outcome of the last finished load, kept when a new request starts, so hasRewardVideo can
     * tell a first request from one that follows a failure or a success.
     */
    private AdLastStatus mAdLastRvStatus = AdLastStatus.LAST_DEFAULT;

    /**
     * Text of the last load failure in the form "code:<n>msg:<text>"; a successful load resets it
     * to empty.
     */
    private String mAdLastRvMsg;

    private RvInstance mRvInstance;


    /**
     * Gets only the open, close and complete notifications from the callbacks below; when it is
     * null those notifications are skipped.
     */
    public void setRewardVideoStateListener(RewardVideoStateListener rewardVideoStateListener) {
        mRewardVideoStateListener = rewardVideoStateListener;
    }


    /**
     * INSTANCE is built when OmHolder is first loaded, on the first call here, and JVM
     * class-initialisation rules make that happen once even with concurrent callers.
     */
    public static RvManager getInstance() {
        return RvManager.OmHolder.INSTANCE;
    }

    private static final class OmHolder {
        private static final RvManager INSTANCE = new RvManager();
    }

    //初始化聚合的广告
    public void init(AdsManager.AdsStateChangeListener adsStateChangeListener, boolean autoLoad) {
        // A second call to init replaces the earlier RvInstance with a new one built from the
        // stored reward id.
        this.mAdsStateChangeListener = adsStateChangeListener;
        mRwAdId = CommPrefersUtils.getAdRewardId();
        this.mAdAutoLoaded = autoLoad;
        mInitSigMobAdStates = true;
        mRvInstance = new RvInstance(mRwAdId, mAdAutoLoaded);
        // Without this wiring no callback reaches this class, the status fields never change, and
        // hasRewardVideo stays on its AD_DEFAULT branch.
        mRvInstance.setRvManagerListener(listener);
    }


    //加载激励视频广告
    public void loadRewardVideo(Activity activity) {
        log("加载激励广告...");
        mRvInstance.loadRv(activity);
    }

    public void showRewardVideo(Activity activity,String scene) {
        log("激励广告触发...");
        // The scene is stored before the show call, so it always holds the one from the latest
        // show request.
        this.mScenes = scene;
        mRvInstance.showRV(activity);
    }


    //是否有可展示的激励视频广告，没有时上报原因
    public boolean hasRewardVideo(Activity activity) {
        // The null check lets this method run before init; in that case it goes straight to the
        // failure report.
        if (mRvInstance != null && mRvInstance.hasRv(activity)) {
            // All three arguments are empty, so the ready event carries only ad_type "reward".
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content",
                    "ready", true, thinkingTaskParams("", "", ""));
            return true;
        } else {
            // The failure report is a one-element array holding ad_type, tech "1" and a code taken
            // from the status fields; for example, status AD_REQUESTING with last status
            // LAST_NO_FILL gives code 3111 plus the stored failure message.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "reward");
                jsonObject.put("tech", "1");
                // AD_DEFAULT means no callback has come in yet; codes 3101 to 3103 split this case
                // by auto-load mode and by whether init has run.
                if (mCurrentRvStatus == AdLoadStatus.AD_DEFAULT) {
                    if (mAdAutoLoaded) {
                        jsonObject.put("code", 3101);
                        log("自动模式下，聚合尚未初始化完成");
                    } else {
                        if (mInitSigMobAdStates) {
                            jsonObject.put("code", 3102);
                            log("非自动模式下，激励没有调用手动请求");
                        } else {
                            jsonObject.put("code", 3103);
                            log("非自动模式下，聚合尚未初始化完成");
                        }
                    }
                } else if (mCurrentRvStatus == AdLoadStatus.AD_REQUESTING) {
                    if (mAdLastRvStatus == AdLastStatus.LAST_DEFAULT) {
                        jsonObject.put("code", 3110);
                        log("首次激励广告请求中");
                    } else if (mAdLastRvStatus == AdLastStatus.LAST_NO_FILL) {
                        jsonObject.put("code", 3111);
                        jsonObject.put("msg", mAdLastRvMsg);
                        log("上一次激励广告加载失败 msg = " + mAdLastRvMsg);
                    } else if (mAdLastRvStatus == AdLastStatus.LAST_LOADED) {
                        jsonObject.put("code", 3112);
                        log("激励广告请求中");
                    } else {
                        jsonObject.put("code", 3113);
                        jsonObject.put("msg", "当前状态异常 = " + mCurrentRvStatus + " 上一次状态 = " + mAdLastRvStatus);
                    }
                } else if (mCurrentRvStatus == AdLoadStatus.AD_PLAYING) {
                    jsonObject.put("code", 3120);
                    log("激励广告正在播放中");
                } else if (mCurrentRvStatus == AdLoadStatus.AD_CLOSE) {
                    if (mAdAutoLoaded) {
                        jsonObject.put("code", 3130);
                        log("请求过于频繁，激励广告间隔小于延迟时间");
                    } else {
                        jsonObject.put("code", 3131);
                        log("非自动请求广告模式下，激励广告没有请求下一个广告");
                    }
                } else if (mCurrentRvStatus == AdLoadStatus.AD_LOADED) {
                    jsonObject.put("code", 3140);
                    log("聚合广告加载成功，实际isReady是false");
                } else if (mCurrentRvStatus == AdLoadStatus.AD_NO_FILL) {
                    jsonObject.put("code", 3150);
                    jsonObject.put("msg", mAdLastRvMsg);
                    log("聚合广告刚加载失败，状态请求广告之前过早调用has接口");
                } else {
                    jsonObject.put("code", 3190);
                    jsonObject.put("msg", "当前状态异常");
                }
                jsonArray.put(jsonObject);
                QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content",
                        "ready", false, jsonArray.toString());
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Builds a JSON array string holding one object with ad_type "reward", plus errorcode,
     * network_errorcode and tech only when each argument is non-empty; for example ("", "", "1")
     * yields an object with just tech "1" and ad_type "reward".
     */
    private String thinkingTaskParams(String errorCode, String netCode, String advanceTech) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                jsonObject.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(netCode)) {
                jsonObject.put("network_errorcode", netCode);
            }
            if (!TextUtils.isEmpty(advanceTech)) {
                jsonObject.put("tech", advanceTech);
            }
            jsonObject.put("ad_type", "reward");

        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    /**
     * sigmob激励广告相关回调
     * 可以做打点等统计功能
     */
    RvManagerListener listener = new RvManagerListener() {

        @Override
        public void onRewardVideoRequest() {
            log("激励请求");
            // Only the current status changes here; the last status stays as it was so that
            // hasRewardVideo can report codes 3110 to 3113 during the request.
            mCurrentRvStatus = AdLoadStatus.AD_REQUESTING;
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content",
                    "request", true, thinkingTaskParams("", "", "1"));
        }

        @Override
        public void onRewardVideoTrigger() {
            log("激励广告触发");
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content",
                    "trigger", true, thinkingTaskParams("", "", "1"));
        }

        @Override
        public void onRewardVideoLoaded() {
            log("激励加载成功");
            // Both status fields are set and the error text is cleared, so a later request reports
            // 3112 instead of repeating an old failure.
            mCurrentRvStatus = AdLoadStatus.AD_LOADED;
            mAdLastRvStatus = AdLastStatus.LAST_LOADED;
            mAdLastRvMsg = "";
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_LOADED", "");
            }
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content",
                    "result", true, thinkingTaskParams("", "", "1"));
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter
                    .MethodName.Callback.toString(), "REWARD_LOADED");
        }

        @Override
        public void onRewardVideoLoadedFailed(WindMillError windMillError, String placementId) {
            log("激励加载失败");
            mCurrentRvStatus = AdLoadStatus.AD_NO_FILL;
            mAdLastRvStatus = AdLastStatus.LAST_NO_FILL;
            // This message is stored for hasRewardVideo codes 3111 and 3150 and also passed to the
            // state listener.
            mAdLastRvMsg = "code:" + windMillError.getErrorCode() + "msg:" + windMillError.getMessage();
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_FAILED", mAdLastRvMsg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter
                    .MethodName.Callback.toString(), "REWARD_FAILED");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "reward");
                jsonObject.put("tech", "1");
                jsonObject.put("code", windMillError.getErrorCode());
                jsonObject.put("msg", windMillError.getMessage());
                jsonObject.put("placement_id", placementId);
                // duration is always sent as 0 from this callback.
                jsonObject.put("duration", 0);
                jsonArray.put(jsonObject);
            } catch (Exception e) {

            }
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content",
                    "result", false, jsonArray.toString());
        }

        @Override
        public void onRewardVideoShow(AdInfo adInfo) {
            log("激励广告有效曝光");

            // The status stays AD_PLAYING, and hasRewardVideo reports 3120, until the close
            // callback changes it.
            mCurrentRvStatus = AdLoadStatus.AD_PLAYING;
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_OPEN", "");
            }
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onOpen();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter
                    .MethodName.Callback.toString(), "REWARD_OPEN");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // When adInfo is null, an empty object is still logged as the impression.
            if (adInfo != null) {
                try {
                    String networkName = "";
                    int adnType = adInfo.getNetworkId();
                    // Only the network ids listed below get a display name; any other id leaves
                    // network as an empty string.
                    switch (adnType) {
                        case 21: {
                            networkName = "Baidu";
                            break;
                        }
                        case 19: {
                            networkName = "Kuaishou";
                            break;
                        }
                        case 1: {
                            networkName = "Mintegral";
                            break;
                        }
                        case 13: {
                            networkName = "Pangle";
                            break;
                        }
                        case 9: {
                            networkName = "Sigmob";
                            break;
                        }
                        case 16: {
                            networkName = "TencentAd";
                            break;
                        }
                    }
                    String adKey = adInfo.getNetworkPlacementId();
                    // The eCPM string is parsed and divided by 100 before CommonUtils.div; a null
                    // or non-numeric string throws here, before any put, so the impression is
                    // logged with an empty object.
                    double ecpm = CommonUtils.div(BigDecimal.valueOf(Double.parseDouble(adInfo.geteCPM())).doubleValue() / 100);
                    jsonObject.put("ad_type", "reward");
                    jsonObject.put("network", networkName);
                    jsonObject.put("network_id", adKey);
                    jsonObject.put("ecpm", ecpm);
                } catch (Exception ignored) {
                }
            }
            jsonArray.put(jsonObject);
            QQSDKAnalytics.instance().logShowEventWithPage("ad",
                    "content", "impression", jsonArray.toString());
        }

        // Unlike a load failure, this leaves both status fields untouched, and it reports the
        // error code under the key errorcode instead of code.
        @Override
        public void onRewardVideoPlayFailed(WindMillError windMillError, String placementId) {
            //   视频播放失败;
            String msg = " code = " + windMillError.getErrorCode() + " msg = " + windMillError.getMessage();
            log("激励广告播放失败" + msg);
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_PLAY_ERROR", msg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter
                    .MethodName.Callback.toString(), "REWARD_PLAY_ERROR");

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "reward");
                jsonObject.put("tech", "1");
                jsonObject.put("errorcode", windMillError.getErrorCode());
                jsonObject.put("placement_id", placementId);
                jsonObject.put("msg", windMillError.getMessage());
                jsonObject.put("duration", 0);
                jsonArray.put(jsonObject);
            } catch (Exception e) {

            }
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content",
                    "error", false, jsonArray.toString());

        }

        @Override
        public void onRewardVideoClick() {
            log("激励广告点击");
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_CLICK", "");
            }
            QQSDKAnalytics.instance().logClickEventWithPage("ad", "content",
                    "adclick", thinkingTaskParams("", "", ""));
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter
                    .MethodName.Callback.toString(), "REWARD_CLICK");
        }

        @Override
        public void onRewardVideoClose() {
            log("激励广告中途关闭");
            // hasRewardVideo reports 3130 or 3131 from this point until the next request callback.
            mCurrentRvStatus = AdLoadStatus.AD_CLOSE;
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_CLOSE", "");
            }
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onClose();
            }
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content",
                    "adclose", true, thinkingTaskParams("", "", ""));

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter
                    .MethodName.Callback.toString(), "REWARD_CLOSE");
        }

        // Completion does not change the status; the ad stays AD_PLAYING until the close callback.
        @Override
        public void onRewardVideoComplete() {
            log("激励广告完成 ");
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_COMPLETE", "");
            }
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onComplete();
            }
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content",
                    "rewardcplete", true, thinkingTaskParams("", "", ""));
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter
                    .MethodName.Callback.toString(), "REWARD_COMPLETE");
        }
    };

    /**
     * Every message goes through Loggers.LogE; msg must not be null, since toString is called on
     * it.
     */
    private void log(Object msg) {
        Loggers.LogE(msg.toString());
    }
}
