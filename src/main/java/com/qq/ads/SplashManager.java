/*
 * Loads and shows a splash ad through the WindMill SDK, either into a full-screen layout added to
 * the activity or into a FrameLayout the caller supplies. loadSplash inflates and attaches the
 * layout, then requestSplash builds a WMSplashAd and only loads it. A successful load sends
 * SPLASH_LOADED to the listener and to AdsCallbackCenter, and a later showSplash displays the ad
 * in splashContainer. The fields hold the latest id, container, logo, ad object and listener, so
 * init should run first and each new request replaces what the previous one set. Every load
 * result, impression, click and close is also logged as an analytics event.
 */
package com.qq.ads;

import static com.qq.ads.constant.AdsState.SPLASH_CLICK;
import static com.qq.ads.constant.AdsState.SPLASH_FAILED;
import static com.qq.ads.constant.AdsState.SPLASH_LOADED;
import static com.qq.ads.constant.AdsState.SPLASH_SHOW;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitavio.sdk.mobileads.sigmobbid.R;
import com.qq.control.AdsCallbackCenter;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.splash.IWMSplashEyeAd;
import com.windmill.sdk.splash.WMSplashAd;
import com.windmill.sdk.splash.WMSplashAdListener;
import com.windmill.sdk.splash.WMSplashAdRequest;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashManager {

    /**
     * Read in init and read again on each request, so a changed stored id takes effect on the next
     * load.
     */
    private String mSplashId;
    /**
     * Replaced on each request; showSplash uses whichever ad was requested last.
     */
    private WMSplashAd mWMSplashAd;
    /**
     * Set by requestSplash to the parent of the latest request. showSplash draws into it, and the
     * fail and close callbacks empty it.
     */
    private FrameLayout splashContainer;
    /**
     * Logo view of the most recently inflated layout. It is hidden on failure, on close, and when
     * a newer layout replaces it.
     */
    private ImageView splashImage;
    /**
     * Stays null if init is never called. Every use checks for null, so in that case only
     * AdsCallbackCenter hears the states.
     */
    private AdsManager.AdsStateChangeListener mAdsStateChangeListener;

    /**
     * Holder idiom: the instance is created when OmHolder is first touched, and JVM class
     * initialisation makes that happen once, even across threads.
     */
    public static SplashManager getInstance() {
        return OmHolder.INSTANCE;
    }

    private static final class OmHolder {
        private static final SplashManager INSTANCE = new SplashManager();
    }

    /**
     * Must run before loadSplash(Activity, boolean), whose empty-id check reads the id stored
     * here; the activity argument is not used.
     */
    public void init(Activity activity, AdsManager.AdsStateChangeListener adsStateChangeListener) {
        mSplashId = CommPrefersUtils.getAdSplashId();
        mAdsStateChangeListener = adsStateChangeListener;
    }

    /**
     * Returns after a log when init stored no id. The view work below is queued to the UI thread
     * because it inflates and attaches views.
     */
    public void loadSplash(Activity activity, final boolean isLocalSet) {
        if (TextUtils.isEmpty(mSplashId)) {
            log("splash id 不能为空");
            return;
        }
        activity.runOnUiThread(() -> {
            //启动图的容器
            View splashLayout = LayoutInflater.from(activity).inflate(R.layout.open_mediation_splash, null, true);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            FrameLayout frameLayout = splashLayout.findViewById(R.id.sp_container);

            //设置开屏LOGO
            if (splashImage != null) {
                splashImage.setVisibility(View.GONE);
            }
            splashImage = splashLayout.findViewById(R.id.iv_logo);
            // Clears the views of the container from any earlier request before a new layout is
            // added. The old inflated layout stays in the activity, its logo hidden above, as a
            // closed splash leaves it.
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }

            // The logo is forced visible only when isLocalSet is false; when it is true, the logo
            // keeps whatever visibility the layout gives it.
            if (!isLocalSet) {
                splashImage.setVisibility(View.VISIBLE);
            }

            // The layout is attached before the request, so frameLayout is already in the activity
            // when showSplash later draws into it.
            activity.addContentView(splashLayout, linearParams);

            requestSplash(activity, frameLayout);
        });
    }


    /**
     * Variant for callers that supply their own parent. The parent is cast to FrameLayout in
     * requestSplash, so any other ViewGroup type ends in SPLASH_FAILED from the catch there.
     */
    protected void loadSplash(Activity activity, ViewGroup splashView) {
        if (splashView == null) {
            log("splashView 父view不能为空");
            return;
        }
        // Unlike the other overload, this one inflates no layout, sets no logo and checks no id;
        // requestSplash reads the id from storage itself.
        requestSplash(activity, splashView);

    }


    /**
     * open SplashAd
     */
    protected void showSplash() {
        // A null container is only logged here. The posted block checks again when it runs, so in
        // that case nothing is shown.
        if (splashContainer == null) {
            log("开屏 === showSplash  splashContainer 不能为空");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (null != splashContainer) {
                log("开屏展示 showSplash");

                // Display happens only here, separate from loadAdOnly in requestSplash, so call
                // this after SPLASH_LOADED has arrived.
                mWMSplashAd.showAd(splashContainer);
            }
        });
    }


    /**
     * load SplashAd
     *
     * @param activity activity
     * @param parent   container the splash is shown in
     */

    private void requestSplash(Activity activity, ViewGroup parent) {
        log("请求开屏广告");
        // thinkingTaskParams("", "1") gives a one-element array whose object holds tech "1" and
        // ad_type "splash" and has no errorcode.
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "request", true, thinkingTaskParams("", "1"));

        try {
            // The cast throws ClassCastException for a non-FrameLayout parent. The catch below
            // reports it as SPLASH_FAILED to the listener and the engine.
            splashContainer = (FrameLayout) parent;
            //1.加载配置参数
            mSplashId = CommPrefersUtils.getAdSplashId();
            //2.创建开屏请求对象
            WMSplashAdRequest request = new WMSplashAdRequest(mSplashId, null, null);
            //3.创建开屏接口类
            mWMSplashAd = new WMSplashAd(activity, request, new WMSplashAdListener() {
                @Override
                public void onSplashAdSuccessLoad(String placeId) {
                    log("splash 加载成功...");
                    QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", true, thinkingTaskParams("", "1"));

                    if (mAdsStateChangeListener != null) {
                        mAdsStateChangeListener.onAdsStateChange(SPLASH_LOADED, "");
                    }
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), SPLASH_LOADED);
                }

                @Override
                public void onSplashAdFailToLoad(WindMillError error, String placeId) {
                    log("开屏加载失败 msg = " + error.getMessage());
                    // View cleanup is posted to the main looper so it runs on the UI thread
                    // whatever thread delivers the callback. The listener and engine messages
                    // below are sent right away, possibly before the views are cleared.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (null != splashImage) {
                            splashImage.setVisibility(View.GONE);
                        }
                        if (null != splashContainer) {
                            splashContainer.removeAllViews();
                        }
                    });

                    if (null != mAdsStateChangeListener) {
                        // The reason is the SDK message with the error code appended directly
                        // after it, with no separator.
                        mAdsStateChangeListener.onAdsStateChange(SPLASH_FAILED, error.getMessage() + error.getErrorCode());
                    }

                    // The whole error text goes into errorcode, so this result event carries both
                    // errorcode and tech.
                    QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "result", false, thinkingTaskParams(error.toString(), "1"));
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), SPLASH_FAILED);
                }

                @Override
                public void onSplashAdSuccessPresent(AdInfo adInfo) {
                    log("splash 展示...");
                    QQSDKAnalytics.instance().logShowEventWithPage("ad", "content", "impression", thinkingTaskParams("", ""));

                    if (null != adInfo) {
                        // An id not listed in the switch leaves networkName empty, and the revenue
                        // event is still sent.
                        int networkFirmId = adInfo.getNetworkId();
                        String networkName = "";
                        switch (networkFirmId) {
                            case 1:
                                networkName = "Mintegral";
                                break;
                            case 9:
                                networkName = "Sigmob";
                                break;
                            case 13:
                                networkName = "Pangle";
                                break;
                            case 16:
                                networkName = "TencentAd";
                                break;
                            case 19:
                                networkName = "Kuaishou";
                                break;
                            case 21:
                                networkName = "Baidu";
                                break;
                        }
                        String adUnitId = adInfo.getNetworkPlacementId();
                        // geteCPM is parsed as a number and divided by 100 before CommonUtils.div.
                        // For example, "250" becomes 2.5 before div. A null or non-numeric value
                        // counts as 0.
                        double ecpm = 0;
                        try {
                            ecpm = CommonUtils.div(BigDecimal.valueOf(Double.parseDouble(adInfo.geteCPM())).doubleValue() / 100.0);
                        } catch (Exception ignored) {
                        }
                        // When parsing fails, ecpm is 0, so both value arguments are 0 and the
                        // event is still sent.
                        AdsManager.instance().ThinkingTaskEvent(networkName, adUnitId, "splash", "splash", adUnitId, ecpm / 1000, adInfo.getScene(), ecpm, "0.00");
                        // The revenue is ecpm / 1000, the value for one impression.
                        log("splash广告价值 networkName = " + networkName + "adUnitId  = " + adUnitId + "ecpm = " + ecpm + " revenue = " + ecpm / 1000);
                    }
                }

                @Override
                public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd iwmSplashEyeAd) {
                    log("开屏广告结束..");
                    // SPLASH_SHOW, whose value is SPLASH_IMPRESSION, is sent when the splash
                    // closes, not when onSplashAdSuccessPresent reports the impression.
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), SPLASH_SHOW);
                    QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adclose", true, thinkingTaskParams("", ""));

                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (null != splashImage) {
                            splashImage.setVisibility(View.GONE);
                        }
                        if (null != splashContainer) {
                            splashContainer.removeAllViews();
                        }
                    });

                    if (null != mAdsStateChangeListener) {
                        mAdsStateChangeListener.onAdsStateChange(SPLASH_SHOW, "");
                    }
                }

                @Override
                public void onSplashAdClicked(AdInfo adInfo) {
                    log("点击开屏广告");
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), SPLASH_CLICK);
                    QQSDKAnalytics.instance().logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("", ""));

                }
            });
            // Only loads. Success or failure arrives through the listener above, and nothing
            // appears until showSplash.
            mWMSplashAd.loadAdOnly();
        } catch (Exception e) {
            // Catches the container cast and any exception from building or loading the ad. Unlike
            // an SDK load failure, this path logs no analytics result event and leaves the views
            // as they are.
            if (null != mAdsStateChangeListener) {
                mAdsStateChangeListener.onAdsStateChange(SPLASH_FAILED, e.toString());
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), SPLASH_FAILED);
        }


    }


    /**
     * create ThinkingTask args
     *
     * @param errCode errCode
     * @param tech    tech
     * @return JSON array text holding the args
     */
    private String thinkingTaskParams(String errCode, String tech) {
        // Empty errCode or tech is left out, so thinkingTaskParams("", "") yields one object
        // holding only ad_type "splash", wrapped in an array.
        JSONArray jsArray = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errCode)) {
                object.put("errorcode", errCode);
            }

            if (!TextUtils.isEmpty(tech)) {
                object.put("tech", tech);
            }
            object.put("ad_type", "splash");

        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        jsArray.put(object);
        return jsArray.toString();
    }

    private void log(Object msg) {
        // Every message in this class goes to Loggers.LogE as text.
        Loggers.LogE(msg.toString());
    }

}
