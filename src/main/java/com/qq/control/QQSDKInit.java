/*
 * Bootstraps the SDK from its loaded configuration. init reads the config and, on CN builds,
 * starts an OAID lookup. initAnalytics sets up event tracking and registers the OAID callback.
 * initAttribution and initAds each run at most once; on CN builds they defer themselves until that
 * callback fires, which then replays them. Static flags on the singleton record what has run and
 * what is waiting. Purchase verification posts purchase data over OkHttp and reports each outcome
 * both to a Java listener and as a JSON message through AdsCallbackCenter.
 */
package com.qq.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qq.control.Interface.InitOaidResult;
import com.qq.control.adsmanager.InitAdsResult;
import com.qq.control.http.HttpAfManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.CommonConstants;
import com.qq.tools.obtainconfig.configBean.Ads;
import com.qq.tools.obtainconfig.configBean.AdsList;
import com.qq.tools.obtainconfig.configBean.Attribution;
import com.qq.tools.obtainconfig.configBean.AttributionList;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.obtainconfig.configBean.Thinking;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class QQSDKInit {
    /**
     * Weak reference to the activity last passed to initAds. A deferred call stores it here so the
     * later replay can still reach it; get() returns null once the activity has been collected.
     */
    public WeakReference<Activity> mRefAct;
    private static final String TAG = "InitControl";

    public static final String coreVer = "3";
    private static QQSDKInit QQSDKInitInstance;
    /**
     * These flags are static and shared by every caller of the singleton. isInitAtt, isInitAds and
     * isInitAntic are set only after a step actually succeeds, so a call that failed its checks
     * can be retried later.
     */
    private static boolean isAfInit = false;
    private static boolean isDkInit = false;
    private static boolean isInitAtt = false;
    private static boolean isInitAds = false;
    private static boolean isInitAntic = false;
    private static boolean isDelayInitAtt = false;
    private static boolean isDelayInitAds = false;
    /**
     * Becomes true only inside onOaIdSuccess. Until then, CN builds defer attribution and ads.
     */
    private static boolean isOaidCallBack = false;

    /**
     * Keeps the last non-null context given to initAttribution, so a replay made with a null
     * context still has one.
     */
    private Context mContext;
    private WeakReference<Activity> mDelayStartAct;
    /**
     * Set by the two-argument initAds and kept for a deferred replay, which calls initAds(null).
     */
    private InitAdsResult mInitAdsResult;
    private PurchaseVerificationListener purchaseVerificationListener;

    /**
     * Creates the instance lazily on the first call; later calls return the same object.
     */
    public static QQSDKInit instance() {
        if (QQSDKInitInstance == null) {
            QQSDKInitInstance = new QQSDKInit();
        }
        return QQSDKInitInstance;
    }

    /**
     * init 配置文件
     */
    public void init(Context context) {
        ToolsUtil.initConfig(context);
        if (ConfigurationList.getJsonRootBean().isCn()) {
            //oaid
            QQSDKOaid.instance().loadMsaOaId();
        }
    }

    /**
     * init 数仓sdk
     */
    public void initAnalytics() {
        // The early return also skips initOaid, so the OAID callback is registered again only
        // while analytics has not yet succeeded.
        if (isInitAntic) {
            Util_Loggers.LogE(TAG, "数仓已初始化过，不再执行第二次");
            return;
        }
        Thinking thinking = ConfigurationList.getJsonRootBean().getThinking();
        if (ConfigurationList.checkEventTracking(thinking)) {
            if (QQSDKAnalytics.instance().checkAnalytics()) {
                QQSDKAnalytics.instance().setSdkVersion("2.3.4.3");
                // The attribution type comes from the first configured attribution entry, or is
                // empty when there is none.
                QQSDKAttribution.instance().setAttributionType(getDefaultAttributionType());
                // The app id and URL are trimmed, so surrounding whitespace in the config does not
                // reach the tracking SDK.
                QQSDKAnalytics.instance().initThinkingData(ToolsUtil.getApplication(), thinking.getAppName(), thinking.getAppId().trim(), thinking.getUrl().trim());
                isInitAntic = true;
            } else {
                Util_Loggers.LogE(TAG, "数仓sdk未接入或配置异常，请检查接入情况。");

            }
        } else {
            Util_Loggers.LogE(TAG, "数仓sdk未接入或配置异常，请检查接入情况。");
        }

        //init OAid
        initOaid();
    }

    /**
     * Returns the lower-cased type of the first list entry. For example, a first entry of type
     * "AF" gives "af". Returns "" when the config fails checkAttribution or the list is empty.
     */
    private String getDefaultAttributionType() {
        Attribution defaultAttribution = ConfigurationList.getJsonRootBean().getAttribution();
        if (ConfigurationList.checkAttribution(defaultAttribution)) {
            List<AttributionList> attributionList = defaultAttribution.getList();
            if (attributionList.size() > 0) {
                return attributionList.get(0).getType().toLowerCase(Locale.ROOT);
            }
        }
        return "";
    }

    /**
     * init oaid
     */
    private void initOaid() {
        if (ConfigurationList.getJsonRootBean().isCn()) {
            QQSDKOaid.instance().initOAID(new InitOaidResult() {
                @Override
                public void onOaIdSuccess() {
                    // Set before the replays so that initAttribution and initAds pass their
                    // deferral check instead of deferring again.
                    isOaidCallBack = true;
                    //Attribution
                    if (isDelayInitAtt) {
                        // A null context makes initAttribution reuse the mContext stored by the
                        // deferred call.
                        initAttribution(null);
                        if (mDelayStartAct != null) {
                            // startAttribution was called earlier while init was deferred; it is
                            // re-run here with the stored activity, which may already be null.
                            startAttribution(mDelayStartAct.get());
                        }
                    }
                    //Ads
                    if (isDelayInitAds) {
                        // The one-argument form with null keeps both mRefAct and mInitAdsResult
                        // from the deferred call.
                        initAds(null);
                    }
                }
            });
        }
    }

    /**
     * 初始化归因
     */
    public void initAttribution(Context context) {
        if (isInitAtt) {
            Util_Loggers.LogE(TAG, "归因已初始化过，不再执行第二次");
            return;
        }
        if (null != context) {
            mContext = context;
        }
        // 国内版本需等待 oaid 回调后再初始化
        if (!isOaidCallBack && ConfigurationList.getJsonRootBean().isCn()) {
            isDelayInitAtt = true;
            return;
        }
        Attribution att = ConfigurationList.getJsonRootBean().getAttribution();
        if (ConfigurationList.checkAttribution(att)) {
            List<AttributionList> list = att.getList();
            // Every entry is processed, so "af" and "dk" can both start in one call. isInitAtt
            // becomes true if either succeeds. For example, [{AF, appKey "k"}, {dk, empty domain}]
            // starts AF, logs a dk error and leaves isInitAtt true.
            for (int i = 0; i < list.size(); i++) {
                // Lower-casing with Locale.ROOT lets "AF" or "Dk" in the config match the cases.
                String attributionType = list.get(i).getType().toLowerCase(Locale.ROOT);
                switch (attributionType) {
                    case "af":
                        //AF归因 -> dev key
                        if (!TextUtils.isEmpty(list.get(i).getAppKey())) {
                            if (QQSDKAttribution.instance().checkAfAttribution()) {
                                QQSDKAttribution.instance().initAfAttribution(mContext, list.get(i).getAppKey().trim());
                                isAfInit = true;
                                isInitAtt = true;
                            } else {
                                Util_Loggers.LogE(TAG, "AF归因sdk未接入，请检查接入情况。");
                            }

                        } else {
                            Util_Loggers.LogE(TAG, "AF配置参数不正确，请检查重新配置再初始化。");
                        }
                        break;
                    case "dk":
                        //dk归因 -> DEK_DOMAIN
                        if (!TextUtils.isEmpty(list.get(i).getDkDomain())) {
                            if (QQSDKAttribution.instance().checkDkAttribution()) {
                                QQSDKAttribution.instance().initDkAttribution(mContext, list.get(i).getDkDomain().trim());
                                isDkInit = true;
                                isInitAtt = true;
                            } else {
                                Util_Loggers.LogE(TAG, "Dk归因sdk未接入，请检查接入情况。");
                            }

                        } else {
                            Util_Loggers.LogE(TAG, "Dk配置参数不正确，请检查重新配置再初始化。");
                        }
                        break;
                    default:
                        Util_Loggers.LogE(TAG, "归因配置参数不正确" + attributionType);
                        break;
                }
            }
        } else {
            Util_Loggers.LogE(TAG, "归因配置不接入，不进行初始化。");

        }
    }

    /**
     * 激活归因
     */
    public void startAttribution(Activity activity) {
        // Outside a CN deferral, the call is only logged and dropped. The caller must invoke it
        // again after initialization.
        if (!isInitAtt) {
            // CN: kept until the OAID lookup ends and attribution starts
            if (isDelayInitAtt) {
                // Held weakly until onOaIdSuccess replays attribution and calls startAttribution
                // with it.
                mDelayStartAct = new WeakReference<>(activity);
            }
            Util_Loggers.LogE(TAG, "未进行归因初始化，请先调用初始化归因再在适当时机调用激活。");
            return;
        }
        //激活归因
        if (isAfInit) {
            QQSDKAttribution.instance().startAfAttribution(activity);
        }
        if (isDkInit) {
            QQSDKAttribution.instance().startDkAttribution(activity);
        }
    }

    public void initAds(Activity activity, InitAdsResult initAdsResult) {
        // Stored before delegating, even when ads are already initialized, so a deferred call
        // keeps the callback for its replay.
        mInitAdsResult = initAdsResult;
        initAds(activity);
    }

    /**
     * 初始化广告
     */
    public void initAds(Activity activity) {
        if (isInitAds) {
            Util_Loggers.LogE(TAG, "广告已初始化过，不再执行第二次");
            return;
        }
        // A null activity keeps the earlier reference; the replay from onOaIdSuccess relies on
        // this.
        if (null != activity)
            mRefAct = new WeakReference<>(activity);
        if (!isOaidCallBack && ConfigurationList.getJsonRootBean().isCn()) {
            isDelayInitAds = true;
            return;
        }
        Ads adsEntity = ConfigurationList.getJsonRootBean().getAds();
        String abName;
        if (adsEntity != null && adsEntity.getIsEnable()) {
            //广告平台
            AdsList adsList = new AdsList();
            abName = adsEntity.getAbName();

            // Keyed by lower-cased type. When two entries share a type, the later one wins.
            Map<String, AdsList> adsByType = new HashMap<>();

            for (int i = 0; i < adsEntity.getList().size(); i++) {
                adsList = adsEntity.getList().get(i);
                adsByType.put(adsList.getType().toLowerCase(), adsList);
            }

            // With a "gromore" entry, an AB result of ABNums.b selects the "sigmob" entry instead.
            // get returns null if no "sigmob" entry exists, and that null goes on to checkAds.
            if (adsByType.containsKey("gromore")) {
                if (ABTest.instance().getAB(abName) == CommonConstants.ABNums.b) {
                    adsList = adsByType.get("sigmob");
                } else {
                    adsList = adsByType.get("gromore");
                }
            } else {
                // Picks the first entry whose channel equals the app's channel name. If none
                // matches, adsList keeps the last entry assigned by the map-building loop. For
                // example, entries with channels x and y and a channel name z select the y entry.
                if (ToolsUtil.getChannelOpen()) {
                    for (AdsList model : adsEntity.getList()) {
                        if (model.getChannel().equals(ToolsUtil.getChannelName())) {
                            adsList = model;
                            break;
                        }
                    }
                } else {
                    adsList = adsEntity.getList().get(0);
                }
            }
            //看看选择后的广告平台 -> 是否接入正常
            if (ConfigurationList.checkAds(adsList)) {
                //激励、插屏广告自动加载
                Map<String, Object> adData = new HashMap<>();
                // The auto-load flags are handed over before QQSDKAds.init runs.
                adData.put("isRvAutoLoaded", adsEntity.isRvAutoLoaded());
                adData.put("isInAutoLoaded", adsEntity.isInAutoLoaded());

                QQSDKAds.instance().setAdsDefaultLoaded(adData);

                // The activity comes from mRefAct, which may have been set by an earlier deferred
                // call.
                if (mInitAdsResult != null)
                    QQSDKAds.instance().init(mRefAct.get(), mInitAdsResult);
                else {
                    QQSDKAds.instance().init(mRefAct.get());
                }

                // Marked done only after checkAds passes, so a bad configuration can be retried.
                isInitAds = true;
                QQSDKAds.instance().setInitAds(true);
            } else {
                Util_Loggers.LogE(TAG, "读取配置异常，请检查配置文件。");
            }
        } else {
            Util_Loggers.LogE(TAG, "广告配置不接入，不进行初始化。");
        }
    }

    public void setUnityLogLevel(int logLevel) {
        // The log level is sent as its decimal string.
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.SetLogLevel.toString(), String.valueOf(logLevel));
    }

    /**
     * result is 0 in debug builds, -1 on network or HTTP failure and 1 on success. message carries
     * the response body or the exception text.
     */
    public interface PurchaseVerificationListener {
        void onPurchaseVerificationResult(String product_id, int result, String message);
    }

    public void setPurchaseVerificationListener(PurchaseVerificationListener purchaseVerificationListener) {
        this.purchaseVerificationListener = purchaseVerificationListener;
    }

    public void purchaseVerification(String product_id, String token, int order_type) {
        Util_Loggers.LogE("product_id===" + product_id + "，token" + token + "，order_type" + order_type);
        // Debug builds skip the server call. The listener gets 0 while the message state is -1, so
        // the two channels use different codes.
        if (com.priletec.tools.BuildConfig.DEBUG) {
            Util_Loggers.LogE("测试环境不生效，请切换到正式环境debug_model==" + com.priletec.tools.BuildConfig.DEBUG);
            if (purchaseVerificationListener != null) {
                purchaseVerificationListener.onPurchaseVerificationResult(product_id, 0, "");
            }
            sendPayResultMessage(product_id, -1, "");
            return;
        }
        // Attribution and analytics ids are read at call time, so they are only present once those
        // SDKs have produced them.
        Map<String, String> attributionMap = new HashMap<>();
        attributionMap.put("product_id", product_id);
        attributionMap.put("package_name", ToolsUtil.getPackageName());
        attributionMap.put("token", token);
        attributionMap.put("af_id", QQSDKAttribution.instance().getAfId());
        attributionMap.put("order_type", String.valueOf(order_type));
        attributionMap.put("af_attribution", QQSDKAttribution.instance().getAfConversionData());
        attributionMap.put("distinct_id", QQSDKAnalytics.instance().getDistinctId());
        attributionMap.put("app_version", ToolsUtil.getVersionName());
        Util_Loggers.LogE("attributionMap===" + attributionMap.toString());
        // enqueue is asynchronous. OkHttp runs these callbacks on a background thread, so the
        // listener may be called off the main thread.
        Call call = HttpAfManager.getSingleInstance().getApi(attributionMap);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Loggers.LogE("onFailure data===" + e + "error" + e.toString());
                if (purchaseVerificationListener != null) {
                    purchaseVerificationListener.onPurchaseVerificationResult(product_id, -1, e.toString());
                }
                // The failure codes differ by channel: -1 for the listener, -2 for the message.
                sendPayResultMessage(product_id, -2, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so that an error response can pass its
                // text on. string() consumes the body, so it can be read only once.
                String body = response.body().string();
                Util_Loggers.LogE("onResponse body ===" + body);
                if (!response.isSuccessful()) {
                    if (purchaseVerificationListener != null) {
                        purchaseVerificationListener.onPurchaseVerificationResult(product_id, -1, body);
                    }
                    sendPayResultMessage(product_id, -2, body);
                    return;
                }
                if (purchaseVerificationListener != null) {
                    purchaseVerificationListener.onPurchaseVerificationResult(product_id, 1, body);
                }
                // On success, both channels report state 1 with the raw response body.
                sendPayResultMessage(product_id, 1, body);
            }
        });
    }

    /**
     * Builds a JSON object of platform "android", product_id, state and message, and sends it as
     * an IapCallback message.
     */
    private static void sendPayResultMessage(String product_id, int iState, String message) {
        Map<String, String> mapPush = new HashMap<>();
        mapPush.put("platform", "android");
        mapPush.put("product_id", product_id);
        mapPush.put("state", String.valueOf(iState));
        mapPush.put("message", message);
        String pushString = new Gson().toJson(mapPush);
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.IapCallback.toString(), pushString);
    }

    /**
     * AB
     *
     * @param eXName ： AB参数名字
     */
    public String getAB(String eXName) {
        // Returns the string form of the AB value for the given parameter name.
        return ABTest.instance().getAB(eXName).toString();
    }

    /**
     * get  json 中对应的value
     *
     * @param key : key
     * @return :value
     */
    public String getRemoteValue(String key) {
        return ABTest.instance().getRemoteConfigValue(key);
    }

    public void changeAbResultNoset(String exList) {
        ABTest.instance().changeAbResultNoset(exList);
    }
}
