/*
 * Process-wide front end for interstitial ads: init builds one IsInstance from the stored
 * interstitial id and installs the inner listener, and the public load, show and has methods
 * delegate to it. The listener turns each IsInstance event into status changes, into calls to the
 * AdsStateChangeListener, the InterstitialAdStateListener and AdsCallbackCenter, and into
 * analytics events. Two status fields track the current phase and the last load outcome, and
 * hasInterstitial reads them to report a numeric reason when no ad is ready. init must run before
 * showInterstitial.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.ads.AdsManager;
import com.qq.ads.constant.AdLastStatus;
import com.qq.ads.constant.AdLoadStatus;
import com.qq.control.AdsCallbackCenter;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.adsInterface.InterstitialAdStateListener;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class IsManager {
    /**
     * Holder class: the JVM creates INSTANCE once, when getInstance first touches it.
     */
    private static final class OmHolder {
        private static final IsManager INSTANCE = new IsManager();
    }

    public static IsManager getInstance() {
        return IsManager.OmHolder.INSTANCE;
    }

    public void setInterstitialAdStateListener(InterstitialAdStateListener listener) {
        mInterstitialAdStateListener = listener;
    }

    /**
     * Optional; only open and close are reported to it, and a null value is skipped.
     */
    private InterstitialAdStateListener mInterstitialAdStateListener;

    private IsInstance mIsInstance;
    private String mScenes; // 触发类型
    private boolean mAdAutoLoaded = true;  // 是否自动预加载广告
    /**
     * Optional; each listener callback checks it for null before use.
     */
    private AdsManager.AdsStateChangeListener mAdsStateChangeListener;
    private boolean mInitSigMobAdStates;  // 聚合sdk sigmob 是否初始化状态

    /**
     * Replaces any previous IsInstance, so a second init drops the old cache and gate. The id is
     * read from preferences at this point; an empty id makes later loads return early and
     * hasInterstitial report false.
     */
    public void init(AdsManager.AdsStateChangeListener listener, boolean isAutoLoaded) {
        this.mAdsStateChangeListener = listener;
        String interId = CommPrefersUtils.getAdInterstitialId();
        this.mAdAutoLoaded = isAutoLoaded;
        // Set true here; together with mAdAutoLoaded it picks the not-ready code when nothing has
        // been requested.
        mInitSigMobAdStates = true;
        this.mIsInstance = new IsInstance(interId, isAutoLoaded);
        mIsInstance.setIsManagerListener(this.listener);
    }

    /**
     * Before init the call does nothing.
     */
    public void loadInterstitial(Activity act) {
        log("加载插屏广告...");
        if (null != mIsInstance) {
            mIsInstance.loadIs(act);
        }
    }

    public void showInterstitial(Activity act, final String scenes) {
        this.mScenes = scenes;
        log("插屏广告触发...");
        // Needs init first, since mIsInstance is used here without a null check.
        mIsInstance.showIs(act);
    }

    /**
     * Returns the result of IsInstance.hasIs and logs a ready event either way; on false the event
     * carries one JSON object with ad_type, tech and a code chosen from the two status fields,
     * plus msg for some codes.
     */
    public boolean hasInterstitial(Activity act) {
        boolean has = false;
        if (null != mIsInstance && mIsInstance.hasIs(act)) {
            has = true;
        }
        if (true == has) {
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "ready", true, thinkingTaskParams("", "", ""));
            return true;
        } else {

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "inter");
                jsonObject.put("tech", "1");
                // Nothing has been requested yet. Before init mAdAutoLoaded still holds its
                // default true, so a call at that point reports 3201.
                if (mCurrentInterStatus == AdLoadStatus.AD_DEFAULT) {

                    if (mAdAutoLoaded == true) {
                        jsonObject.put("code", 3201);
                        log("自动模式下，聚合尚未初始化完成");
                    } else {
                        if (mInitSigMobAdStates == true) {
                            jsonObject.put("code", 3202);
                            log("非自动模式下，插屏没有调用手动请求");
                        } else {
                            jsonObject.put("code", 3203);
                            log("非自动模式下，聚合尚未初始化完成");
                        }
                    }
                } else if (mCurrentInterStatus == AdLoadStatus.AD_REQUESTING) {

                    // A load is in flight, and the code tells whether it is the first one or what
                    // the previous load did. After a failed load in auto mode, the retry's
                    // onInterstitialRequest sets REQUESTING while the last status stays
                    // LAST_NO_FILL, so 3211 is sent with the earlier error text.
                    if (mAdLastInterStatus == AdLastStatus.LAST_DEFAULT) {
                        jsonObject.put("code", 3210);
                        log("首次插屏广告请求中");
                    } else if (mAdLastInterStatus == AdLastStatus.LAST_NO_FILL) {
                        jsonObject.put("code", 3211);
                        jsonObject.put("msg", mAdLastInterMsg);
                        log("上一次插屏广告加载失败 msg = " + mAdLastInterMsg);
                    } else if (mAdLastInterStatus == AdLastStatus.LAST_LOADED) {
                        jsonObject.put("code", 3212);
                        log("插屏广告请求中");
                    } else {
                        jsonObject.put("code", 3213);
                        jsonObject.put("msg", "当前状态异常 = " + mCurrentInterStatus + " 上一次状态 = " + mAdLastInterStatus);
                    }
                } else if (mCurrentInterStatus == AdLoadStatus.AD_PLAYING) {
                    jsonObject.put("code", 3220);
                    log("插屏广告正在播放中");
                } else if (mCurrentInterStatus == AdLoadStatus.AD_CLOSE) {
                    if (mAdAutoLoaded == true) {
                        jsonObject.put("code", 3230);
                        log("请求过于频繁，插屏广告间隔小于延迟时间");
                    } else {
                        jsonObject.put("code", 3231);
                        log("非自动请求广告模式下，插屏没有请求下一个广告");
                    }
                } else if (mCurrentInterStatus == AdLoadStatus.AD_LOADED) {
                    jsonObject.put("code", 3240);
                    log("聚合广告加载成功，实际isReady是false");
                } else if (mCurrentInterStatus == AdLoadStatus.AD_NO_FILL) {
                    jsonObject.put("code", 3250);
                    jsonObject.put("msg", mAdLastInterMsg);
                    log("聚合广告刚加载失败，状态请求广告之前过早调用has接口");
                } else {
                    jsonObject.put("code", 3290);
                    jsonObject.put("msg", "当前状态异常");
                }
                jsonArray.put(jsonObject);
                // Because the log call sits inside the try, a JSON error skips the event entirely.
                QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "ready", false,  jsonArray.toString());
            } catch (Exception ignore) { }
        }
        return false;
    }

    /**
     * Error text of the last failed load, cleared on success; sent as msg with codes 3211 and
     * 3250.
     */
    private String mAdLastInterMsg;
    /**
     * Current phase, moved to REQUESTING, LOADED, NO_FILL, PLAYING or CLOSE by the listener below;
     * starts at AD_DEFAULT.
     */
    private AdLoadStatus mCurrentInterStatus = AdLoadStatus.AD_DEFAULT;
    /**
     * Outcome of the most recent load; it survives the next request so codes 3211 and 3212 can
     * report it.
     */
    private AdLastStatus mAdLastInterStatus = AdLastStatus.LAST_DEFAULT;

    /**
     * Installed on the IsInstance by init; each callback updates status, notifies the listeners
     * and logs analytics.
     */
    IsManagerListener listener = new IsManagerListener() {

        @Override
        public void onInterstitialRequest() {
            log("插屏请求");
            mCurrentInterStatus = AdLoadStatus.AD_REQUESTING;
            // Every started load, including auto reloads, logs a request event with tech 1.
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "request", true,  thinkingTaskParams("", "", "1"));
        }

        @Override
        public void onInterstitialTrigger() {
            log("插屏触发");
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "trigger", true,  thinkingTaskParams("", "", "1"));
        }

        @Override
        public void onInterstitialLoaded() {
            log("插屏加载成功");
            mCurrentInterStatus = AdLoadStatus.AD_LOADED;
            mAdLastInterStatus = AdLastStatus.LAST_LOADED;
            mAdLastInterMsg = "";
            // The event name string is also sent through AdsCallbackCenter whether or not this
            // optional listener is set.
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_LOADED", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_LOADED");
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", true,  thinkingTaskParams("", "", "1"));
        }

        @Override
        public void onInterstitialLoadedFailed(WindMillError windMillAdError, String placementId) {
            log("插屏加载失败 " + windMillAdError.getErrorCode() + windMillAdError.getMessage());
            // Setting both fields makes hasInterstitial report 3250 now and 3211 once the retry is
            // requesting.
            mCurrentInterStatus = AdLoadStatus.AD_NO_FILL;
            mAdLastInterStatus = AdLastStatus.LAST_NO_FILL;
            mAdLastInterMsg = "code = " + windMillAdError.getErrorCode() + "" + "code" + windMillAdError.getMessage();
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_FAILED", mAdLastInterMsg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_FAILED");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "inter");
                jsonObject.put("tech", "1");
                jsonObject.put("placement_id", placementId);
                jsonObject.put("code", windMillAdError.getErrorCode());
                jsonObject.put("msg", windMillAdError.getMessage());
                jsonObject.put("duration", 0);
                jsonArray.put(jsonObject);
            } catch (Exception ignore) { }
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", false, jsonArray.toString());
        }

        @Override
        public void onInterstitialShow(AdInfo info) {
            log("插屏有效曝光");
            // PLAYING is set on the SDK's play-start event and holds until close.
            mCurrentInterStatus = AdLoadStatus.AD_PLAYING;
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_OPEN", "");
            }
            if (mInterstitialAdStateListener != null){
                mInterstitialAdStateListener.onOpen();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_OPEN");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                String adName = "";
                // A null info or a non-numeric eCPM throws inside this block and the catch
                // swallows it; since every put comes after the parse, an empty object is logged in
                // that case.
                if (info.getNetworkId() == 9) { // sigmob
                    adName = "Sigmob";
                } else if (info.getNetworkId() == 13) { // 穿山甲
                    adName = "Pangle";
                } else if (info.getNetworkId() == 16) { // 广点通
                    adName = "TencentAd";
                } else if (info.getNetworkId() == 19) { // 快手
                    adName = "Kuaishou";
                } else if (info.getNetworkId() == 1) {
                    adName = "Mintegral";
                } else if (info.getNetworkId() == 21) { // 百度
                    adName = "Baidu";
                }
                String adSource = info.getNetworkPlacementId();
                double ecpm = BigDecimal.valueOf(Double.parseDouble(info.geteCPM())).doubleValue() / 100;
                ecpm = CommonUtils.div(ecpm);
                jsonObject.put("ad_type", "inter");
                jsonObject.put("network", adName);
                jsonObject.put("network_id", adSource);
                jsonObject.put("ecpm", ecpm);
            } catch (Exception ignore) { }
            jsonArray.put(jsonObject);
            QQSDKAnalytics.instance().logShowEventWithPage("ad", "content", "impression", jsonArray.toString());
        }

        @Override
        public void onInterstitialPlayFailed(WindMillError windMillAdError, String placementId) {
            // A play failure leaves both status fields unchanged and does not call
            // mInterstitialAdStateListener.
            String errorMsg = " code = " + windMillAdError.getErrorCode() + " msg = " + windMillAdError.getMessage();
            log("插屏广告播放失败" + errorMsg);
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_PLAY_ERROR", errorMsg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_PLAY_ERROR");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "inter");
                jsonObject.put("tech", "1");
                jsonObject.put("errorcode", windMillAdError.getErrorCode());
                jsonObject.put("placement_id", placementId);
                jsonObject.put("msg", windMillAdError.getMessage());
                jsonObject.put("duration", 0);
                jsonArray.put(jsonObject);
            } catch (Exception ignore) { }
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "error", false, jsonArray.toString());
        }

        @Override
        public void onInterstitialClick() {
            log("插屏点击");
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLICK", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLICK");
            QQSDKAnalytics.instance().logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("", "", ""));
        }

        @Override
        public void onInterstitialClose() {
            log("插屏关闭");
            // CLOSE holds until the next request, which is the case hasInterstitial's codes 3230
            // and 3231 describe.
            mCurrentInterStatus = AdLoadStatus.AD_CLOSE;
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLOSE", "");
            }
            if (mInterstitialAdStateListener != null){
                mInterstitialAdStateListener.onClose();
            }
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adclose", true, thinkingTaskParams("", "", ""));
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLOSE");
        }
    };

    /**
     * Builds a one-element JSON array for analytics, omitting empty or null arguments and adding
     * ad_type inter. For example ("", "", "1") yields one object with tech "1" and ad_type
     * "inter".
     */
    public String thinkingTaskParams(String errorCode, String networkErrCode, String tech) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                jsonObject.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(networkErrCode)) {
                jsonObject.put("network_errorcode", networkErrCode);
            }
            if (!TextUtils.isEmpty(tech)) {
                jsonObject.put("tech", tech);
            }
            jsonObject.put("ad_type", "inter");
        } catch (Exception ignore) {
            log("thinkingTaskParams == 扩展参数异常");
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    private void log(Object message) {
        Loggers.LogE(message.toString());
    }
}
