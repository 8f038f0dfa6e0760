/*
 * Shows one WindMill banner at a time inside a container view, using a lazily created single
 * instance. init stores the activity, the banner id from preferences and the listener.
 * showBanner(activity, top) builds or reuses a full-width FrameLayout, adds it to the activity
 * content when running under Unity, and passes it to showBanner(activity, container). That method,
 * on the main thread, either reloads the existing WMBannerView or creates one with a listener. The
 * mIsLoadAd flag blocks further placement-based shows until a load error, a failure placing the
 * view, a close or hideBanner releases it. After a load error the banner is hidden and shown again
 * five seconds later, up to ten times, and every event is reported to the listener,
 * AdsCallbackCenter and analytics.
 */
package com.qq.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.qq.control.AdsCallbackCenter;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerAdListener;
import com.windmill.sdk.banner.WMBannerAdRequest;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.models.AdInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerManager {
    /**
     * Replaced on every show. A retry reads it when it runs, so it uses the latest activity shown
     * with.
     */
    private WeakReference<Activity> mRefAct;
    private AdsManager.AdsStateChangeListener mAdsStateChangeListener;
    /**
     * Counts automatic retries after a load error. It is reset to zero on every show the app asks
     * for through AdsManager and on every load success; the retries' own shows keep it.
     */
    private int mCurrentRequestCount; // 重试请求次数统计

    /**
     * Set only in init. Before init, or when preferences hold no id, both shows log and return.
     */
    private String mBannerId;
    //是否显示在顶部
    private boolean mIsTop;
    /**
     * One view is reused across reloads. hideBanner destroys it and sets it to null, so the next
     * show builds a new view with a new listener.
     */
    private WMBannerView mBannerView;

    /**
     * The placement show creates this once and reuses it. The container show replaces it with
     * whatever the caller passes in.
     */
    private ViewGroup bannerContainer;

    /**
     * The JVM creates the instance on the first getInstance call, and class initialisation makes
     * that creation happen only once.
     */
    private static final class OmHolder {
        private static final BannerManager INSTANCE = new BannerManager();
    }

    public static BannerManager getInstance() {
        return BannerManager.OmHolder.INSTANCE;
    }

    /**
     * 是否允许加载广告，避免重复加载
     */
    private AtomicBoolean mIsLoadAd = new AtomicBoolean(true);


    public void init(Activity activity, AdsManager.AdsStateChangeListener adsStateChangeListener) {
        mRefAct = new WeakReference<>(activity);
        mBannerId = CommPrefersUtils.getAdBannerId();
        //初始化广告监听，后续调用和结果返回都通过此接口进行返回
        mAdsStateChangeListener = adsStateChangeListener;
    }


    void setmCurrentRequestCount(int mCurrentRequestCount) {
        this.mCurrentRequestCount = mCurrentRequestCount;
    }

    //5秒后重新加载广告
    void onTimeLoadBanner() {
        log("延迟7秒加载banner广告中...");
        //重试次数小于10
        if (mCurrentRequestCount >= 10) {
            return;
        }
        // The runnable is handed to WorkExecutor with a five-second delay. It hides the banner,
        // then shows it again.
        WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {

                mCurrentRequestCount++;
                hideBanner();
                // Uses the stored position, so a retry keeps the top or bottom placement of the
                // original request.
                showBanner(mRefAct.get(), mIsTop);
            }
        }, 5L, TimeUnit.SECONDS);
    }

    protected void showBanner(Activity activity, boolean top) {
        mRefAct = new WeakReference<>(activity);
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }
        // Stored before the gate, so a retry uses the latest requested position even when this
        // call is blocked.
        mIsTop = top;
        // The gate closes here and stays closed until a load error, a failed placement, a close or
        // hideBanner opens it, so repeated calls meanwhile do nothing.
        if (mIsLoadAd.get()) {
            mIsLoadAd.set(false);
            // Created only once: full width, with a height that follows the banner's content.
            if (bannerContainer == null) {
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                bannerContainer = new FrameLayout(mRefAct.get());
                bannerContainer.setLayoutParams(layoutParams);
            }
            LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // These gravity params are used only in the Unity branch below, where the container is
            // attached to the activity content.
            if (top) {
                bannerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            } else {
                bannerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            mRefAct.get().runOnUiThread(() -> {
                if (AdsCallbackCenter.isUnity()) {//unity 全屏适配
                    // A view that already has a parent cannot be added again, so it is detached
                    // first; otherwise Android throws IllegalStateException.
                    if (bannerContainer.getParent() != null)
                        ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                    mRefAct.get().addContentView(bannerContainer, bannerLayoutParams);
                }
                // Passes the same container on, so the container overload keeps this container as
                // the field.
                showBanner(mRefAct.get(), bannerContainer);

            });
        }
    }

    /**
     * Caller-supplied container version. It reuses the existing WMBannerView when there is one,
     * so listeners are registered only once per view.
     */
    protected void showBanner(Activity activity, ViewGroup bannerContainer) {
        mRefAct = new WeakReference<>(activity);
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }
        // Stored before loading. The success callback later adds the view to whichever container
        // is current at that time.
        BannerManager.this.bannerContainer = bannerContainer;
        log("banner  加载中...");
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The existing view already has its listener, so only a new request is made here.
                if (mBannerView != null) {
                    mBannerView.loadAd(new WMBannerAdRequest(mBannerId, null, null));
                    return;
                }
                mBannerView = new WMBannerView(mRefAct.get());
                mBannerView.setAdListener(new WMBannerAdListener() {
                    @Override
                    public void onAdLoadSuccess(String placementId) {
                        log("banner 广告加载成功...");
                        /**渠道回调监听*/
                        if (null != mAdsStateChangeListener)
                            mAdsStateChangeListener.onAdsStateChange("BANNER_LOADED", "");
                        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_LOADED");

                        /**Analytics 上报LoadSuccess*/
                        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", true, thinkingTaskParams("banner", "", "1"));
                        // A success resets the retry budget, so later errors get ten retries
                        // again.
                        mCurrentRequestCount = 0;
                        try {
                            // A view can have only one parent, so it is detached before being
                            // added to the container; otherwise addView would throw.
                            if (mBannerView.getParent() != null)
                                ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                            // With no container, the ad is loaded but not placed anywhere.
                            if (BannerManager.this.bannerContainer != null) {
                                //先移除上一条banner广告视图
                                BannerManager.this.bannerContainer.removeAllViews();
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                                mBannerView.setLayoutParams(layoutParams);
                                // 默认白色背景，用来隐藏刷新动画
                                mBannerView.setBackgroundColor(Color.parseColor("#ffffff"));
                                // 将广告View添加到容器中展示
                                BannerManager.this.bannerContainer.addView(mBannerView);
                            }

                        } catch (Exception e) {
                            // The failure reopens the gate but schedules no retry, unlike
                            // onAdLoadError.
                            mIsLoadAd.set(true);
                            log("banner" + e.getLocalizedMessage());
                            /**此处返回banner广告显示失败*/
                            log("banner加载失败" + e.getMessage());

                            /**渠道回调监听*/
                            if (null != mAdsStateChangeListener)
                                mAdsStateChangeListener.onAdsStateChange("BANNER_FAILED", e.getMessage());
                            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_FAILED");

                            /**Analytics 上报LoadError*/
                            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", false, thinkingTaskParams("banner", e.getMessage(), "1"));
                        }
                    }

                    @Override
                    public void onAdLoadError(WindMillError windMillError, String placementId) {
                        // Example text: "error code = 5 msg = timeout". The same string goes to
                        // the listener and to analytics.
                        String msg = "error code = " + windMillError.getErrorCode() + " msg = " + windMillError.getMessage();
                        log("banner加载失败" + msg);

                        /**此处返回banner广告加载失败*/
                        /**渠道回调监听*/
                        if (null != mAdsStateChangeListener)
                            mAdsStateChangeListener.onAdsStateChange("BANNER_FAILED", msg);

                        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_FAILED");

                        /**Analytics 上报LoadError*/
                        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", false, thinkingTaskParams("banner", msg, "1"));

                        // The gate reopens before the retry is scheduled, so the retried placement
                        // show can pass it.
                        mIsLoadAd.set(true);
                        onTimeLoadBanner();
                    }

                    @Override
                    public void onAdShown(AdInfo adInfo) {
                        mBannerView.setBackgroundColor(Color.parseColor("#ffffff"));
                        /**此处返回banner广告显示成功*/
                        /**渠道回调监听*/
                        if (null != mAdsStateChangeListener)
                            mAdsStateChangeListener.onAdsStateChange("BANNER_IMPRESSION", "");
                        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_IMPRESSION");

                        /**Analytics 上报Impression*/
                        QQSDKAnalytics.instance().logShowEventWithPage("ad", "content", "impression", thinkingTaskParams("banner", "", ""));

                        log("banner 广告展示...");
                        // The impression events above are sent even when adInfo is null; only the
                        // revenue report is skipped.
                        if (adInfo == null) return;
                        String networkName = "";//广告平台名称
                        // Ids not listed below leave the network name empty.
                        int id = adInfo.getNetworkId();//根据广告平台ID号判断平台
                        if (id == 9) {
                            networkName = "Sigmob";
                        } else if (id == 13) {
                            networkName = "Pangle";
                        } else if (id == 16) {
                            networkName = "TencentAd";
                        } else if (id == 19) {
                            networkName = "Kuaishou";
                        } else if (id == 1) {
                            networkName = "Mintegral";
                        } else if (id == 21) {
                            networkName = "Baidu";
                        }
                        String unit_id = adInfo.getNetworkPlacementId(); //拿到广告位id号
                        String ecpmString = adInfo.geteCPM(); //拿到广告每千次展示价格

                        // geteCPM should be a numeric string. A null or non-numeric value counts
                        // as 0.
                        double ecpm = 0;
                        try {
                            ecpm = BigDecimal.valueOf(Double.parseDouble(ecpmString)).doubleValue();
                        } catch (Exception ignored) {
                        }
                        //换算单位，除以100
                        double ecpmDouble = ecpm / 100;
                        // The result of CommonUtils.div is reported as the ecpm, and divided by
                        // 1000 as the revenue.
                        ecpmDouble = CommonUtils.div(ecpmDouble);
                        // An empty scene is left out of the JSON built by ThinkingTaskEvent and
                        // sendUnityAdImpressionData.
                        String scenename = adInfo.getScene();
                        // Revenue for one impression is ecpm / 1000; lifetimevalue is fixed at
                        // "0.00" for banners.
                        AdsManager.instance().ThinkingTaskEvent(networkName, unit_id, "banner", "banner", unit_id, ecpmDouble / 1000, scenename, ecpmDouble, "0.00");

                        log("banner" + "广告价值" + " networkName = " + networkName + "adUnitId  = "
                                + unit_id + "ecpm = " + ecpmDouble + " revenue = " + (ecpmDouble / 1000));
                    }

                    @Override
                    public void onAdAutoRefreshed(AdInfo adinfo) {

                    }

                    @Override
                    public void onAdAutoRefreshFail(WindMillError windMillError, String placementId) {
                        String msg = "banner onAdAutoRefreshFail..." + "msg = " + windMillError.getMessage();
                        log(msg);
                    }

                    @Override
                    public void onAdClicked(AdInfo adinfo) {
                        log("banner 广告点击...");

                        /**此处返回banner广告点击*/
                        log("banner点击");
                        /**渠道回调监听*/
                        if (null != mAdsStateChangeListener) {
                            mAdsStateChangeListener.onAdsStateChange("BANNER_CLICK", "");
                        }
                        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_CLICK");
                        /**Analytics 上报Click*/
                        QQSDKAnalytics.instance().logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("banner", "", ""));
                    }

                    @Override
                    public void onAdClosed(AdInfo adinfo) {
                        log("banner 广告关闭...");
                        // A close reopens the gate but keeps the view, so the next container show
                        // reloads this same view.
                        mIsLoadAd.set(true);
                        mBannerView.setBackgroundColor(Color.parseColor("#00000000"));
                    }
                });
                // The listener is attached before this first load, so the first request's
                // callbacks reach it.
                mBannerView.loadAd(new WMBannerAdRequest(mBannerId, null, null));
            }

        });
    }

    /**
     * Posted to the main thread. It reopens the gate, empties the container and destroys the view,
     * but the container stays attached to its parent.
     */
    public void hideBanner() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            mIsLoadAd.set(true);
            if (null != bannerContainer) {
                bannerContainer.removeAllViews();
            }
            if (null != mBannerView) {
                mBannerView.destroy();
                mBannerView = null;
            }
        });
    }

    /**
     * Example: ("banner", "", "1") gives an array holding one object with tech "1" and ad_type
     * "banner". errorcode and tech are left out when empty.
     */
    private String thinkingTaskParams(String adType, String error, String tech) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(error))
                jsonObject.put("errorcode", error);
            if (!TextUtils.isEmpty(tech))
                jsonObject.put("tech", tech);

            jsonObject.put("ad_type", adType);
        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }


    private void log(Object obj) {
        // Always logs at error level, whatever the debug flag in AdsManager says.
        Loggers.LogE(obj.toString());
    }

}
