/*
 * Starts the ad platform from a process-wide singleton. initAds loads an IInitAd implementation by
 * reflection, sets up lifetime-revenue tracking, reads the debug and channel values from the
 * manifest and logs the start events. onInitAdsEvent then reads the stored app key and hands it to
 * the platform. When the platform reports success through InitResult, the manager logs the elapsed
 * time, initialises the banner, splash (cn config only), native, interstitial and rewarded
 * managers, and starts the auto-loads. It then notifies the optional InitAdsResult and, one second
 * later, the message callback. setADNAppId must run before initAds for its ids to reach the
 * platform.
 */
package com.qq.control.adsmanager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.control.QQSDKAnalytics;
import com.qq.control.banner.SingleBannerManager;
import com.qq.control.interstitial.IsManager;
import com.qq.control.natives.NativeManager;
import com.qq.control.reward.SingleRvManager;
import com.qq.control.reward.WaterfallsFlowRvManager;
import com.qq.control.splash.SplashManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.Util_Loggers;
import com.qq.tools.documentfile.Util_File;
import com.qq.tools.encrypt.Util_LifetimeRevenue;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化广告平台类
 */
public class InitManager {

    /**
     * Null until the reflection in initAds succeeds; onInitAdsEvent is only reached after it is
     * set.
     */
    private IInitAd iInitAd;
    /**
     * Loaded at runtime: the class must be present, implement IInitAd and have a no-argument
     * constructor, or initAds logs and stops.
     */
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.InitAdsImpl";
    private Class initAdsClass = null;
    /**
     * Optional; set only by the two-argument overload and kept for later calls. It receives true
     * on platform success and false when the synchronous setup throws.
     */
    private InitAdsResult mInitAdsResult;
    public boolean mDebug;
    private boolean mIsInitAds;
    /**
     * Wall-clock milliseconds; initSuccess subtracts it to get the init duration.
     */
    private double startInitAdsTime;
    public AdImpressionListener mAdImpressionListener;
    private Util_LifetimeRevenue mUtilLifetimeRevenue;
    /**
     * Stays null until setADNAppId runs; it then always holds four ids in the order the setter
     * received them.
     */
    private String[] mAdnAppIds;

    // 单例模式 -- start

    public static InitManager getInstance() {
        // Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
        // initialisation guarantees one instance across threads.
        return OmHolder.INSTANCE;
    }

    private static final class OmHolder {
        private static final InitManager INSTANCE = new InitManager();
    }

    // 单例模式 -- over

    public void initAds(Activity activity, InitAdsResult initAdsResult) {
        // Stored before delegating so the success and failure paths in onInitAdsEvent can reach
        // it.
        mInitAdsResult = initAdsResult;
        initAds(activity);
    }

    public void initAds(Activity activity) {

        //反射获取广告平台的类，并转化成接口类型
        try {
            // A missing class, wrong type or failed construction is caught here and returns before
            // any analytics, so neither the result callback nor INIT_FAIL is sent.
            initAdsClass = Class.forName(INVOKE_CLASS_NAME);
            iInitAd = (IInitAd) initAdsClass.newInstance();
        } catch (Exception e) {
            Util_Loggers.LogE(" InitAdsImpl反射异常 Exception = " + e.toString());
            return;
        }
        //Lifetime 方案
        mUtilLifetimeRevenue = new Util_LifetimeRevenue();
        // Registered with AdsManager so revenue tracking elsewhere shares this instance.
        AdsManager.instance().setmLifetimeRevenueUtil(mUtilLifetimeRevenue);
        //读取当前是否为测试环境，true 表示测试模式，false 表示发布模式
        mDebug = Util_File.readValueFromManifestForBool(activity, "DEBUG_MODEL");

        //获取当前包在manifest配置的渠道名称
        String channelName = Util_File.readValueFromManifestToString(activity, "CHANNEL_NAME");

        startInitAdsTime = System.currentTimeMillis();
        //打点上传 广告初始化开始
        QQSDKAnalytics.instance().logTaskEvent("INIT_ADS", "");

        Util_Loggers.LogE("当前模式=" + (mDebug ? "测试模式" : "发布模式"));
        JSONArray jsonArray = new JSONArray();
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("channel", channelName);
        } catch (Exception ignored) {
        }
        jsonArray.put(parameters);

        // The same object is set as a user property and sent wrapped in a one-element array, e.g.
        // [{"channel":"..."}].
        QQSDKAnalytics.instance().setUserProperty(parameters, false);
        QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adstart", true, jsonArray.toString());
        onInitAdsEvent(activity);
    }

    private void onInitAdsEvent(Activity activity) {
        //获取广告微端的key
        String appKey = Util_CommPrefers.getStringByKey("ADS_APP_KEY");
        Util_Loggers.LogE("广告聚合/平台初始化开始");

        // An empty key returns after the start events were logged, without a result callback or
        // INIT_FAIL.
        if (TextUtils.isEmpty(appKey)) {
            Util_Loggers.LogE("app key 不能为空");
            return;
        }
        try {

            //设置接口回调，回调给InitManger类，进行类似于广告开屏，等等
            iInitAd.setInitResult(new InitResult() {
                @Override
                public void initSuccess() {
                    // success_time is a double, so 2500 ms elapsed becomes a duration of 2.5
                    // seconds.
                    double success_time = System.currentTimeMillis() - startInitAdsTime;

                    JSONArray jsonArray = new JSONArray();
                    JSONObject parameters = new JSONObject();
                    try {
                        parameters.put("duration", success_time / 1000);
                        jsonArray.put(parameters);
                    } catch (JSONException ignored) {
                    }

                    QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "adresult", true, jsonArray.toString());
                    QQSDKAnalytics.instance().logTaskEvent("INIT_SUCCEED", jsonArray.toString());

                    //加载聚合banner广告
                    SingleBannerManager.getInstance().init(activity);
                    if (ConfigurationList.getJsonRootBean().isCn()) {
                        //加载开屏广告
                        SplashManager.getInstance().init();
                    }
                    //加载原生广告，给unity 调用的原生广告接口
                    NativeManager.getInstance().init();
                    //加载聚合插屏广告
                    IsManager.getInstance().init();
                    //加载聚合激励广告: both managers, as a later remote sdk_adloadtype may switch
                    AdsManager.instance().LoadOnAdModel();
                    SingleRvManager.getInstance().init();
                    WaterfallsFlowRvManager.getInstance().init();
                    //进行激励广告的加载显示
                    if (AdsManager.instance().LoadOnAdModel().ismAdAutoLoaded()) {
                        AdsManager.instance().LoadOnAdModel().loadReward(activity, null);
                    }
                    //进行插屏广告的加载显示
                    if (IsManager.getInstance().ismAdAutoLoaded()) {
                        IsManager.getInstance().loadInterstitial(activity);
                    }

                    // Fires synchronously inside the success callback, before mIsInitAds is set
                    // and before the delayed message.
                    if (mInitAdsResult != null) {
                        mInitAdsResult.initAdResult(true);
                    }
                    mIsInitAds = true;
                    //回调给unity cs 告诉对方广告平台初始化试SUCCEED 成功
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INIT_SUCCEED");
                        }
                    }, 1000);
                }

            });
            // Applied only if setADNAppId ran earlier; ids set after initAds are stored but not
            // sent by this method.
            if (mAdnAppIds != null) {
                iInitAd.setADNAppId(mAdnAppIds[0], mAdnAppIds[1], mAdnAppIds[2], mAdnAppIds[3]);
            }
            //传入上下文和广告key，调用广告聚合的initAds进行初始化
            iInitAd.initAds(activity, appKey);

        } catch (Exception e) {
            // Reached only for exceptions thrown synchronously by the calls above; reports false
            // and sends INIT_FAIL.
            if (mInitAdsResult != null) {
                mInitAdsResult.initAdResult(false);
            }
            //回调给unity 告诉对方广告平台初始化失败
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INIT_FAIL");
        }


    }

    /**
     * 设置各广告网络的应用id
     */
    public void setADNAppId(String ttAppId, String gdtAppId, String ksAppId, String baiDuAppId) {
        // Kept for the platform, which takes them before it starts.
        mAdnAppIds = new String[]{ttAppId, gdtAppId, ksAppId, baiDuAppId};
    }
}
