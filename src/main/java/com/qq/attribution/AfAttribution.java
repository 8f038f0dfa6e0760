/*
 * Wraps the AppsFlyer SDK as the app's attribution provider and turns its install-attribution
 * callback into analytics user properties, task events and a compact network/campaign summary.
 * initAttribution calls initAppsFlyer, which stores the context and key, may pass the stored oaId,
 * and hands off to initAF to register the conversion listener. startAttribution then calls
 * startAF, which starts the SDK with that stored context and key. In whitelist mode, where a key
 * event is set, initAttribution starts the SDK at once and startAttribution only logs that event.
 * The first successful conversion callback runs onDelayAF, which builds the summary and saves the
 * raw data for getAfConversionData.
 */
package com.qq.attribution;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.gson.Gson;
import com.qq.control.Interface.IAttribution;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.QQSDKAttribution;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.documentfile.Util_File;
import com.qq.tools.internal.Util_Time;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as a single shared object: the flags and stored context below link the separate init, start
 * and callback calls, so they must all run on the same instance.
 */
public class AfAttribution implements IAttribution {
    private final String TAG = "Analytics";
    /**
     * Set once the conversion callback has been handled, so later success callbacks to this
     * instance are ignored.
     */
    private boolean mIsAfDataStatus = false;
    /**
     * Set by initAF just before the SDK's init call; startAF refuses to start the SDK while it is
     * false.
     */
    private boolean mIsInitAf = false;
    private String mAFActiveEvent; //关键事件激活af
    /**
     * Both this and mAfKey are set only in initAppsFlyer and read later by startAF and its success
     * listener.
     */
    private Context mContext;
    private String mAfKey;
    /**
     * Holds milliseconds as a double; the conversion callback subtracts it from the current time
     * and divides by 1000 to get seconds.
     */
    private double startAFInitTime;//开始统计激活af的时间
    /**
     * Optional receiver of the summary JSON that onDelayAF builds; it stays null unless a caller
     * sets it.
     */
    private AFNetworkListener mAFNetworkListener;

    public static AfAttribution instance = null;

    /**
     * Created lazily on the first call with no locking; the public field can also be assigned
     * directly.
     */
    public static AfAttribution instance() {
        if (instance == null) instance = new AfAttribution();
        return instance;
    }

    @Override
    public void setAFActiveEvent(String event) {
        // Must be set before initAttribution and startAttribution run, because both pick their
        // path from whether this is empty.
        mAFActiveEvent = event;
    }

    public void setAFNetworkListener(AFNetworkListener listener) {
        mAFNetworkListener = listener;
    }

    public interface AFNetworkListener {
        void onAFResult(String result);
    }

    /**
     * Stays empty until the SDK's UID is read in initAF, in the start success listener or in
     * onDelayAF.
     */
    String mAfId = "";

    @Override
    public String getAfId() {
        return mAfId;
    }

    public void setAfId(String afId) {
        mAfId = afId;
    }

    @Override
    public void initAttribution(Context context, String afKey) {
        //白名单关键事件激活
        if (TextUtils.isEmpty(mAFActiveEvent)) {
            initAppsFlyer(context, afKey);
        } else {
            Util_Loggers.LogE("应用加白名单，initAF后直接startAF...");
            initAppsFlyer(context, afKey);
            startAF();
        }
    }

    @Override
    public void startAttribution(Activity activity) {
        //白名单关键事件激活
        if (TextUtils.isEmpty(mAFActiveEvent)) {
            Util_Loggers.LogE("应用正常start...");
            startAF();
        } else {
            Util_Loggers.LogE("应用设置关键事件...af激活");
            QQSDKAttribution.instance().logAppFlyerEvent(mAFActiveEvent);
        }
    }

    /*---------------------------------------- start : af 归因 ----------------------------------------*/

    /**
     * 初始化af
     */
    private void initAppsFlyer(Context context, String afKey) {
        Util_Loggers.LogE("AF归因开始初始化");
        // The debug log is turned on only when the manifest flag reads true.
        if (Util_File.readValueFromManifestForBool(context, "DEBUG_MODEL"))
            AppsFlyerLib.getInstance().setDebugLog(true);

        // Kept so startAF can pass the same context and key to the SDK's start call later.
        mContext = context;
        mAfKey = afKey;

        String oaId = Util_CommPrefers.getUserOaId();
        Util_Loggers.LogE(" 初始化AF...oaId = " + oaId);

        // The oaId is passed to the SDK only for the CN configuration, and only when it is
        // non-empty and does not begin with "00000".
        if (ConfigurationList.getJsonRootBean().isCn()) {
            if (!TextUtils.isEmpty(oaId) && !oaId.startsWith("00000"))
                AppsFlyerLib.getInstance().setOaidData(oaId);
        }

        initAF(context, afKey);
    }

    /**
     * 初始化af
     */
    public void initAF(final Context context, String afKey) {
        Util_Loggers.LogE(" 初始化AF.. oaid = " + QQSDKAnalytics.instance().getOaId());
        // Marks the start of the wait measured by the conversion callback.
        startAFInitTime = System.currentTimeMillis();
        QQSDKAnalytics.instance().logTaskEvent("INIT_AF", "");

        // A stored value of 0 means no date has been saved, so the date is written once and kept
        // on later launches.
        if (Util_CommPrefers.getFirstInstallDate() == 0) {
            //如果安装时间戳为空则把今天的时间戳保存到本地
            long timestamp = System.currentTimeMillis();
            Util_Loggers.LogE("首次安装保存时间戳到本地...time = " + timestamp);
            Util_CommPrefers.saveFirstInstallDate(timestamp);//首次安装App保存时间戳到本地
        }

        // These collection settings apply only to the CN configuration and are set before init so
        // init can use them.
        if (ConfigurationList.getJsonRootBean().isCn()) {
            //强制使用af上报IMEI数据
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            //强制使用af上报安卓ID数据
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(2);//设置Session上报最小间隔
        }

        // Set before init so that a startAF call made straight after this method passes its guard.
        mIsInitAf = true;
        AppsFlyerLib.getInstance().init(afKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {//af激活成功
                //只获取一次归因激活回调数据
                if (!mIsAfDataStatus && QQSDKAttribution.attrType.equals("af")) {
                    JSONObject properties = new JSONObject();
                    try {
                        if (conversionData.containsKey("install_time")) {
                            // The install time is added as a user property only when the SDK
                            // reports it; the conversion to a date is left to Util_Time.
                            properties.put("install_timestamp", Util_Time.getString2Date(conversionData.get("install_time").toString()));
                            QQSDKAnalytics.instance().setUserProperty(properties, false); //设置用户信息一次性
                        }
                    } catch (JSONException ignored) {
                    }

                    // The flag is set before onDelayAF runs, so a repeat callback is ignored even
                    // if onDelayAF throws.
                    mIsAfDataStatus = true;
                    double endTime = System.currentTimeMillis();
                    // Example: a callback 2500 ms after initAF gives a duration of 2500, passed on
                    // as 2.5 seconds.
                    double duration = endTime - startAFInitTime;
                    onDelayAF(context, duration / 1000, conversionData);
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Util_Loggers.LogE("AF归因初始化失败========" + errorMessage);
                // The failure is logged under the same afresult event as a success, with false and
                // the error text prefixed by the callback name.
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "onConversionDataFail" + errorMessage);
                } catch (Exception e) {
                }
                jsonArray.put(jsonObject);
                QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "afresult", false, jsonArray.toString());//打点AF初始化结果
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Util_Loggers.LogE("AF onAppOpenAttribution========" + attributionData.toString());
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                // Same afresult failure event as onConversionDataFail, told apart only by the
                // prefix in msg.
                Util_Loggers.LogE("AF归因初始化失败========" + errorMessage);
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "onAttributionFailure" + errorMessage);
                } catch (Exception e) {
                }
                jsonArray.put(jsonObject);
                QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "afresult", false, jsonArray.toString());//打点AF初始化结果
            }
        }, context);
        // The UID is read right after init and sent as af_id; attribution_id and attribution_type
        // are added only when AF is the chosen attribution type.
        String id = "";
        JSONObject properties = new JSONObject();
        try {
            id = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            setAfId(id);
            properties.put("af_id", id);
            if (QQSDKAttribution.attrType.equals("af")) {
                properties.put("attribution_id", id);
                properties.put("attribution_type", "af");
            }
        } catch (JSONException ignored) {
        }

        QQSDKAnalytics.instance().setUserProperty(properties, false);
        Util_Loggers.LogE("initAppsFlyer:用户id" + id);
        Util_Loggers.LogE("AF归因初始化成功");
    }

    /**
     * 启动af
     */
    private void startAF() {
        Util_Loggers.LogE("AF归因激活开始");
        // Without a prior init the SDK is not started and only an error is logged.
        if (mIsInitAf) {
            //打点启动af
            QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "afstart", true, "");
            // Uses the context and key saved by initAppsFlyer, not any argument.
            AppsFlyerLib.getInstance().start(mContext, mAfKey, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Util_Loggers.LogE("AF归因激活成功");
                    //用户id设置
                    JSONObject properties = new JSONObject();
                    try {
                        // Refreshes the stored id and the af_id property after a successful start;
                        // attribution_id is not touched here.
                        String id = AppsFlyerLib.getInstance().getAppsFlyerUID(mContext);
                        setAfId(id);
                        properties.put("af_id", id);
                    } catch (JSONException ignored) {
                    }
                    QQSDKAnalytics.instance().setUserProperty(properties, false);
                    Util_Loggers.LogE("onSuccess -- initAppsFlyer:用户id" + AppsFlyerLib.getInstance().getAppsFlyerUID(mContext));
                    // thinkingTaskParams("") yields the payload [{}], so a successful request is
                    // logged with an empty detail object.
                    QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "request_result", true, thinkingTaskParams(""));//发起AF请求结果
                }

                @Override
                public void onError(int errorCode, String errorDesc) {
                    Util_Loggers.LogE("AF归因激活失败 ... === " + errorDesc);
                    // Failures log the SDK error code and description as a one-element array under
                    // request_result with false.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("error_code", errorCode);
                        jsonObject.put("msg", errorDesc);
                    } catch (Exception e) {
                        Util_Loggers.LogE("af request error == 扩展参数异常");
                    }
                    jsonArray.put(jsonObject);
                    QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "request_result", false, jsonArray.toString());//发起AF请求结果
                }
            });
        } else {
            Util_Loggers.LogE("af 尚未初始化，请先初始化AF");
        }
    }

    /**
     * af归因结果回调
     *
     * @param context   上下文
     * @param duration  从初始化到回调的耗时(秒)
     * @param resultMap af归因结果参数
     */
    private void onDelayAF(Context context, double duration, Map<String, Object> resultMap) {
        try {
            // These defaults stand when af_status is missing or is anything other than
            // Non-organic, giving network organic and empty campaign fields.
            String att_network = "organic";//媒体来源
            String att_campaign = "";
            String att_adgroup = "";
            String att_creative = "";
            String att_tracker = "";

            if (resultMap.containsKey("af_status")) {
                // Only the exact value Non-organic selects the paid path.
                String af_status = (String) resultMap.get("af_status");
                if (af_status.equals("Non-organic")) {//判断是否为自然量
                    //非自然量, 得到媒体来源等归因数据
                    if (resultMap.containsKey("media_source")) {//媒体来源
                        att_network = (String) resultMap.get("media_source");
                    } else {
                        // A non-organic result with no media source clears the network to empty
                        // instead of leaving organic.
                        att_network = "";
                    }
                    if (resultMap.containsKey("campaign")) {//活动名称
                        att_campaign = (String) resultMap.get("campaign");
                    }
                    String att_campaign_id = "";
                    if (resultMap.containsKey("campaign_id")) {//活动ID
                        att_campaign_id = (String) resultMap.get("campaign_id");
                    }
                    if (resultMap.containsKey("af_adset")) {
                        att_adgroup = (String) resultMap.get("af_adset");//广告组名称
                    }
                    String att_adgroup_id = "";
                    if (resultMap.containsKey("af_adset_id")) {
                        att_adgroup_id = (String) resultMap.get("af_adset_id");//广告组ID
                    }
                    if (resultMap.containsKey("af_ad")) {
                        att_creative = (String) resultMap.get("af_ad");//广告名称
                    }
                    String att_creative_id = "";
                    if (resultMap.containsKey("af_ad_id")) {
                        att_creative_id = (String) resultMap.get("af_ad_id");//广告ID
                    }
                    if (resultMap.containsKey("af_sub1")) {//子渠道获取
                        att_tracker = (String) resultMap.get("af_sub1");
                    }
                    // Names gain their id in brackets only when the name is non-empty. Example:
                    // campaign Spring with campaign_id 42 gives Spring(42), while an empty name
                    // drops the id.
                    if (!TextUtils.isEmpty(att_campaign)) {
                        att_campaign = att_campaign + "(" + att_campaign_id + ")";//活动名称(活动ID)
                    }
                    if (!TextUtils.isEmpty(att_adgroup)) {
                        att_adgroup = att_adgroup + "(" + att_adgroup_id + ")";//广告组名称(广告组ID)
                    }
                    if (!TextUtils.isEmpty(att_creative)) {
                        att_creative = att_creative + "(" + att_creative_id + ")";//广告名称(广告ID)
                    }
                    // For a network containing Facebook, the adgroup and adgroup_id keys replace
                    // whatever af_adset gave, whether or not they are present.
                    if (att_network != null && att_network.contains("Facebook")) {//如果渠道来源包含有Facebook就取adgroup和adgroup_id命名
                        String adgroup_id = (String) resultMap.get("adgroup_id");
                        String adgroup = (String) resultMap.get("adgroup");
                        att_adgroup = adgroup + "(" + adgroup_id + ")";
                    }
                }
                //本地保存一次conversionData
                saveAfConversionData(new Gson().toJson(resultMap));
            } else {
                //保存conversionData
                saveAfConversionData("");
            }

            //是否已获取过af归因数据
            if (!Util_CommPrefers.getConversiondataSuccess()) {
                //只执行一次
                //保存归因数据是否成功
                Util_CommPrefers.saveConversiondataSuccess();

                //打点af激活结果
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    // Duration is in seconds, and the result is the map's toString form, not JSON.
                    jsonObject.put("duration", duration);
                    jsonObject.put("result", resultMap.toString());
                } catch (Exception e) {
                }
                jsonArray.put(jsonObject);
                QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "afresult", true, jsonArray.toString());//AF初始化结果

                //用户id设置
                JSONObject properties = new JSONObject();
                try {
                    String id = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                    // When the UID read is empty it is read once more, and an af_id_result failure
                    // is logged whatever the second read returns.
                    if (TextUtils.isEmpty(id)) {
                        id = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                        QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "af_id_result", false, thinkingTaskParams("af conversionData取值为空"));//参数情况-af的用户ID
                    }

                    setAfId(id);

                    //扩展属性
                    properties.put("af_id", id);
                    properties.put("attribution_id", id);
                } catch (JSONException ignored) {
                }
                QQSDKAnalytics.instance().setUserProperty(properties, false);//设置用户ID等信息

                // Sends the network and the bracketed campaign, adgroup and creative names built
                // above; the last argument is always empty here.
                QQSDKAnalytics.instance().updateTrackerNetwork(att_network, att_campaign, att_adgroup, att_creative, att_tracker, "");//更新单渠道归因数据

                JSONArray resultJsonArray = new JSONArray();
                JSONObject resultJsonObject = new JSONObject();
                try {
                    resultJsonObject.put("duration", duration);
                    // Only the listed keys are copied, and each only when present, so the
                    // INIT_AF_RESULT payload lacks absent fields instead of holding nulls.
                    if (resultMap.containsKey("is_first_launch")) {
                        resultJsonObject.put("is_first_launch", resultMap.get("is_first_launch"));//是否为首次归因数据
                    }
                    if (resultMap.containsKey("af_status")) {
                        resultJsonObject.put("af_status", resultMap.get("af_status"));//是否是自然量
                    }
                    if (resultMap.containsKey("af_message")) {
                        resultJsonObject.put("af_message", resultMap.get("af_message"));
                    }
                    if (resultMap.containsKey("campaign")) {//活动名称
                        resultJsonObject.put("campaign", resultMap.get("campaign"));
                    }
                    if (resultMap.containsKey("campaign_id")) {//活动id
                        resultJsonObject.put("campaign_id", resultMap.get("campaign_id"));
                    }
                    if (resultMap.containsKey("adgroup")) {
                        resultJsonObject.put("adgroup", resultMap.get("adgroup"));
                    }
                    if (resultMap.containsKey("adgroup_id")) {
                        resultJsonObject.put("adgroup_id", resultMap.get("adgroup_id"));
                    }
                    if (resultMap.containsKey("adset")) {
                        resultJsonObject.put("adset", resultMap.get("adset"));
                    }
                    if (resultMap.containsKey("adset_id")) {
                        resultJsonObject.put("adset_id", resultMap.get("adset_id"));
                    }
                    if (resultMap.containsKey("af_cpi")) {
                        resultJsonObject.put("af_cpi", resultMap.get("af_cpi"));
                    }
                    if (resultMap.containsKey("match_type")) {
                        resultJsonObject.put("match_type", resultMap.get("match_type"));
                    }
                    if (resultMap.containsKey("advertising_id")) {
                        resultJsonObject.put("advertising_id", resultMap.get("advertising_id"));
                    }
                    if (resultMap.containsKey("media_source")) {
                        resultJsonObject.put("media_source", resultMap.get("media_source"));
                    }
                } catch (JSONException ignored) {
                }
                // Every key is logged, including ones left out of the payload above.
                for (String key : resultMap.keySet()) {
                    Util_Loggers.LogE("键：" + key + "===值:" + resultMap.get(key));
                }
                //打点af出参结果
                resultJsonArray.put(resultJsonObject);
                QQSDKAnalytics.instance().logTaskEvent("INIT_AF_RESULT", resultJsonArray.toString());
            }
            // The summary is built on every call, even when the once-only block was skipped, so
            // the listener and the callback center hear about each handled conversion.
            JSONObject attJson = new JSONObject();
            attJson.put("att_network", att_network);
            attJson.put("att_campaign", att_campaign);
            attJson.put("att_adgroup", att_adgroup);
            attJson.put("att_creative", att_creative);
            attJson.put("att_tracker", att_tracker);

            //af激活信息
            if (mAFNetworkListener != null) mAFNetworkListener.onAFResult(attJson.toString());

            //游戏接入方关联使用
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.AttributionObject.toString(), attJson.toString());
        } catch (Exception e) {
            // Any exception here, including from the casts to String above, stops the remaining
            // steps; it is logged, and the success log below still prints.
            Util_Loggers.LogE("激活AF归因异常" + e.getMessage());
        }
        Util_Loggers.LogE("AF归因激活回调成功");
    }

    @Override
    public void logAppFlyerEvent(String eventName) {
        //在这里上报归因数据
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, null);
    }

    @Override
    public void logAppFlyerEvent(String eventName, String eventValueJson) {
        //在这里上报归因数据
        try {
            // A string that does not parse yields an empty map, so the event is still logged, just
            // with no values.
            Map<String, Object> eventValue = getMapForJson(eventValueJson);
            AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, eventValue);
        } catch (Exception e) {
            Util_Loggers.LogE("logAppFlyerEvent.....异常" + e.getMessage());
        }
    }

    @Override
    public void logAppFlyerEvent(String eventName, Map<String, Object> eventValue) {
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, eventValue);
    }

    /**
     * 上报支付成功事件到AF中。
     */
    @Override
    public void logAppFlyerRevenue(String event, String contentId, double payAmount, String currency) {
        // Uses the SDK's standard revenue keys; payAmount is stored as a number, not formatted
        // text.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_content_id", contentId);
        eventValue.put("af_revenue", payAmount);
        eventValue.put("af_currency", currency);
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), event, eventValue);
    }

    @Override
    public void logAppFlyerRevenue(String event, String contentId, String orderId, boolean offer, double payAmount, String currency) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_content_id", contentId);
        eventValue.put("af_order_id", orderId);
        // The offer flag is sent under the af_is_price_above_six key along with the order id.
        eventValue.put("af_is_price_above_six", offer);
        eventValue.put("af_revenue", payAmount);
        eventValue.put("af_currency", currency);
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), event, eventValue);
    }

    //打点af请求参数
    private String thinkingTaskParams(String errorMessage) {
        // Returns a one-element array: for example "x" gives [{"errorcode":"x"}], and an empty
        // message gives [{}].
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorMessage)) {
                jsonObject.put("errorcode", errorMessage);
            }
        } catch (Exception e) {
            Log.e(TAG, "thinkingTaskParams == 扩展参数异常");
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }


    /**
     * 保存激活归因数据
     */
    private void saveAfConversionData(String conversionData) {
        // With no preferences object the data is dropped without any error.
        SharedPreferences sharedPref = Util_CommPrefers.getSharedPreferences();
        if (sharedPref != null) {
            sharedPref.edit().putString("af_conversion_data", conversionData).apply();
        }
    }

    /**
     * 获取激活归因数据
     *
     * @return 激活归因数据
     */
    @Override
    public String getAfConversionData() {
        // Returns an empty string when nothing was saved, when af_status was absent, or when the
        // preferences object is null.
        String conversionData = "";
        SharedPreferences sharedPref = Util_CommPrefers.getSharedPreferences();
        if (sharedPref != null) {
            conversionData = sharedPref.getString("af_conversion_data", "");
        }
        return conversionData;
    }

    /**
     * Json数据转换成map集合
     */
    public static Map<String, Object> getMapForJson(String jsonStr) {
        JSONObject jsonObject;
        // Copies only top-level keys; nested objects and arrays remain JSONObject and JSONArray
        // values in the map.
        Map<String, Object> jsonMap = new HashMap<>();
        try {
            jsonObject = new JSONObject(jsonStr);
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                Object valueObject = jsonObject.get(key);
                jsonMap.put(key, valueObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util_Loggers.LogE(e.toString());
        }
        return jsonMap;
    }
    /*---------------------------------------- end : af 归因 ----------------------------------------*/
}
