/*
 * Runs two attribution SDKs, ReYun Tracking and AppsFlyer, and turns their results into a network,
 * campaign, ad group and creative tuple for QQSDKAnalytics and AdsCallbackCenter. On the ReYun
 * side, initReyun checks the assets, starts the SDK on the main thread, and after 5 s sends an
 * HTTP attribution query. Both the SDK listener and the HTTP responses feed onReYunCall. That
 * method parses the result, notifies the listeners, and stores keys in returnObject and in the
 * attribution preferences file. It can also schedule up to two retries through TimeRequestReYun
 * and onRequestReYunEvent2. On the AppsFlyer side, initAppsFlyer starts the SDK, and successful
 * conversion data is handled 10 s later on a background thread and saved as JSON. Listeners and
 * the ReYun key are fields of the shared instance, so they should be set on it before the init
 * methods run.
 */
package com.qq.attribution;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.qq.control.AdsCallbackCenter;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.FileUtils;
import com.qq.tools.Loggers;
import com.qq.tools.ToolsUtil;
import com.reyun.tracking.sdk.Tracking;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
    private final String TAG = "Analytics";
    /**
     * Backing field for instance(); it is public, so other code can read or replace the shared
     * object directly.
     */
    public static Analytics instance;
    private AdsReYunCallback mCallback;
    /**
     * Collects the attribution results that onReYunCall writes through setReturnObject, under the
     * keys network, channel, response and spreadname; a later result overwrites an earlier one
     * under the same key.
     */
    private JSONObject returnObject = new JSONObject();
    /**
     * Counts second-stage ReYun responses. It is incremented in onRequestReYunEvent2's onResponse
     * and checked before each second-stage request, which caps them at two answered attempts.
     */
    private int mRequestNumber;
    private ReYunNetworkListener mReYunNetworkListener;//热云回调
    /**
     * Stored by initReyun so that retries in onRequestReYunEvent2, which take no arguments, can
     * reuse the key.
     */
    private String mReYunAppKey;//热云key
    private AFNetworkListener mAFNetworkListener;//AF回调

    /**
     * Creates the object on the first call and returns that same object on later calls; listeners
     * and the ReYun key live on it, so setters and init methods must use this instance.
     */
    public static Analytics instance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * 设置热云监听
     */
    public interface AdsReYunCallback {
        /**
         * Receives the raw ReYun response body, but only when onReYunCall finds a non-empty
         * info.result channel.
         */
        void onReYunResult(String data);
    }

    public void setReYunCallback(AdsReYunCallback callback) {
        mCallback = callback;
    }

    public void reYunExitSdk() {
        Tracking.exitSdk();
    }

    //存储
    public JSONObject getReturnObject() {
        // Returns the live object rather than a snapshot, so later onReYunCall runs change what
        // callers already hold.
        return returnObject;
    }

    //存储
    private void setReturnObject(String key, String value) {
        // Each pair goes both to the in-memory returnObject and, through saveUserProperty, to the
        // attribution preferences file, where getUserProperty can read it later.
        try {
            returnObject.put(key, value);
            saveUserProperty(key, value);
        } catch (JSONException e) {
            Loggers.LogE(" setReturnObject Exception = " + e.getMessage());
        }
    }

    //热云归因重要数据存储
    public static SharedPreferences getSharedPreferences() {
        // Returns null when ToolsUtil has no application yet; the static helpers below check for
        // that and then write nothing or return "".
        Context context = ToolsUtil.getApplication();
        if (context == null) {
            return null;
        }
        return ToolsUtil.getApplication().getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Preferences file shared by the spread URL and every key written by saveUserProperty.
     */
    private static final String USER_PROPERTY_FILE = "attribution_user_property";
    private static final String RE_YUN_SPREAD_URL = "RE_YUN_SPREAD_URL";

    /**
     * 热云事件上报
     */
    public void setReYunEvent(String event, String param_3) {
        // Runs on the caller's thread, unlike the main-thread posts used by the other ReYun event
        // methods; the value is sent under the parameter name param3.
        HashMap<String, Object> params = new HashMap<>();
        params.put("param3", param_3);
        Tracking.setEvent(event, params);
    }


    public void initReyun(Context context, String re_yun_key, String attribution_channel) {
        Loggers.LogE(" 初始化热云...");
        // Without supplierconfig.json in the assets root nothing else runs, not even
        // setAttributionType or storing the key.
        if (!checkAccess(context)) {//每次都需要检查热云配置文件
            Log.e(TAG, "热云配置文件不存在，热云初始化失败！！！！！！");
            return;
        }
        QQSDKAnalytics.instance().setAttributionType("reyun");
        mReYunAppKey = re_yun_key;
        // SDK setup runs on the main thread and this method returns at once. The query listener is
        // set before init, so results the SDK reports after init reach onReYunCall.
        new Handler(Looper.getMainLooper()).post(() -> {
            Tracking.setAttributionQueryListener((code, result) -> this.onReYunCall(code, result));
            // Only an Activity or Application context initializes the SDK; with any other context
            // init is skipped, though the delayed query and the start event still run. The SDK
            // channel id is always "_default_", and the caller's channel only becomes a user
            // property.
            if (context instanceof Activity) {
                Tracking.initWithKeyAndChannelId(
                        ((Activity) context).getApplication(),
                        re_yun_key,
                        "_default_"
                );
            } else if (context instanceof Application) {
                Tracking.initWithKeyAndChannelId(
                        ((Application) context),
                        re_yun_key,
                        "_default_"
                );
            }
            //设置归因渠道
            if (!TextUtils.isEmpty(attribution_channel) && !attribution_channel.equals("_default_")) {
                JSONObject reyun_attribution_channel = new JSONObject();
                try {
                    reyun_attribution_channel.put("attribution_channel", attribution_channel);
                    QQSDKAnalytics.instance().setUserProperty(reyun_attribution_channel, false);
                } catch (Exception e) {
                }
            }

            // This Handler is created inside the main-thread task, so it binds to the main looper.
            // After 5000 ms the SDK device id is stored in QQSDKAnalytics and as the ry_id
            // property, then the first HTTP query is sent without waiting for the SDK listener.
            new Handler().postDelayed(() -> {
                //没有等待热云回调的情况，开始上报归因数据
                QQSDKAnalytics.instance().setReYunId(Tracking.getDeviceId());
                JSONObject reyun_attribution_method = new JSONObject();
                try {
                    reyun_attribution_method.put("ry_id", Tracking.getDeviceId());
                    QQSDKAnalytics.instance().setUserProperty(reyun_attribution_method, false);
                } catch (Exception e) {
                    Log.e("ads", "convertJsonStringToJsonObject  JSONException = " + e.getLocalizedMessage());
                }

                onRequestReYunEvent1(re_yun_key);//第一次请求
            }, 5000);


            // Logged right after init starts, about 5 s before the delayed query is sent.
            QQSDKAnalytics.instance().logTaskEventWithPage("reyun", "content", "reyunstart", true, "");

        });
    }

    private boolean checkAccess(Context context) {
        //获取context的资源管理
        AssetManager assetManager = context.getAssets();
        //定义一个字符串数组
        String[] list;
        try {
            list = assetManager.list("");
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals("supplierconfig.json")) {
                    Loggers.LogE("supplierconfig.json文件存在");
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "热云配置文件[supplierconfig.json]不存在，热云初始化失败！！！！！异常信息：" + e.getMessage());
            return false;
        }
        Log.e(TAG, "热云配置文件[supplierconfig.json]不存在，热云初始化失败！！！！！");
        return false;
    }

    /**
     * 热云第一次请求
     */
    private void onRequestReYunEvent1(final String appKey) {
        // Creates a new single-thread executor on every call and shuts it down once its one task
        // has run. The HTTP call itself is asynchronous through enqueue.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(appKey)) {
                        Loggers.LogE(" onRequestReYun1 热云服务器请求 appkey不能为空...");
                        return;
                    }
                    // The id parameter name defaults to imei and becomes oaid when the SDK device
                    // id contains '-'; an empty id keeps imei and is still sent.
                    String reYunIdKey = "imei";
                    String reYunID = Tracking.getDeviceId();
                    if (!TextUtils.isEmpty(reYunID) && reYunID.contains("-")) {
                        reYunIdKey = "oaid";
                        Loggers.LogE("onRequestReYunEvent1热云服务器请求参数1 value2 = oaid");
                    }
                    // Passes two name/value pairs to HttpReYun2Manager; enqueue is asynchronous,
                    // so the executor task ends as soon as the call is queued.
                    Call call = HttpReYun2Manager.getSingleInstance().getApi("appkey", appKey, reYunIdKey, reYunID);
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Loggers.LogE("onRequestReYunEvent1热云服务器请求参数1 msg == " + e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            try {
                                // Only a successful response with a body reaches onReYunCall. A
                                // failed status or a missing body is only logged, and, unlike the
                                // second-stage request, no retry is scheduled.
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        // An OkHttp body can be read only once, so each branch
                                        // reads it into result a single time and then uses that
                                        // string.
                                        String result = response.body().string();
                                        Loggers.LogE("onRequestReYunEvent1热云服务器请求成功 Response == " + result);
                                        onReYunCall(response.code(), result);
                                    } else {
                                        Loggers.LogE("onRequestReYunEvent1热云服务器请求成功 code == " + response.code());
                                    }

                                } else {
                                    if (response.body() != null) {
                                        String result = response.body().string();
                                        Loggers.LogE("onRequestReYunEvent1热云服务器请求成功 code == " + response.code() + " Response == " + result);
                                    }
                                }


                            } catch (Exception e) {
                                Loggers.LogE("热云服务器请求异常 msg == " + e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    Loggers.LogE("onRequestReYunEvent1 异常 msg == " + e.getMessage());

                }
            }
        });
        // shutdown still lets the submitted task finish; it only stops new submissions to this
        // executor.
        es.shutdown();
    }

    /**
     * 热云第二次请求
     */
    private void onRequestReYunEvent2() {
        // Stops once two second-stage responses have been counted. Trace: with the counter at 0, a
        // failed response raises it to 1 and a retry follows 3 s later; that response raises it to
        // 2, and the next retry returns here.
        if (mRequestNumber >= 2) {
            Loggers.LogE("热云服务器重试次数超限不在请求2...");
            return;
        }
        // The key comes from the field set by initReyun; if init never got past checkAccess, no
        // request is made.
        if (TextUtils.isEmpty(mReYunAppKey)) {
            Loggers.LogE("re_yun_key 热云服务器请求 appkey不能为空2");
            return;
        }
        String reYunIdKey = "imei";
        String reYunID = Tracking.getDeviceId();
        if (!TextUtils.isEmpty(reYunID) && reYunID.contains("-")) {
            reYunIdKey = "oaid";
            Loggers.LogE("热云服务器请求参数 value2 = oaid2");
        }
        Call call = HttpReYun2Manager.getSingleInstance().getApi("appkey", mReYunAppKey, reYunIdKey, reYunID);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is only logged: it neither increments mRequestNumber nor
                // schedules a retry, so the retry chain ends here.
                Loggers.LogE(TAG, "热云服务器请求失败2 msg == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Counted before the status is checked, so every received response, good or
                    // bad, uses up one of the two attempts.
                    mRequestNumber += 1;
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            String result = response.body().string();
                            Loggers.LogE(TAG, "热云服务器请求成功2 Response == " + result);
                            // If this body again yields an empty result, onReYunCall schedules
                            // another retry, which the counter still bounds.
                            onReYunCall(response.code(), result);
                        } else {
                            TimeRequestReYun();
                        }
                    } else {
                        if (response.body() != null) {
                            String result = response.body().string();
                            Loggers.LogE(TAG, "热云服务器请求失败2 code =" + response.code() + " Response == " + result);
                        }
                        TimeRequestReYun();
                    }


                } catch (Exception e) {
                    Loggers.LogE(TAG, "热云服务器请求异常 msg2 == " + e.getMessage());

                }
            }
        });
    }


    /**
     * Sleeps 3000 ms on its own thread so no caller blocks, then runs the second-stage request
     * from there; an interrupt skips that request.
     */
    private void TimeRequestReYun() {
        Loggers.LogE("延迟3秒请求热云服务器2...");
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    onRequestReYunEvent2();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * 热云监听
     */
    public interface ReYunNetworkListener {
        /**
         * Receives "organic" or the spreadname value; it can fire more than once because several
         * sources feed onReYunCall.
         */
        public void onReYunResult(String network);
    }

    public void setReYunNetworkListener(ReYunNetworkListener listener) {
        mReYunNetworkListener = listener;
    }

    /**
     * Fed by the SDK attribution listener, the first HTTP query and the second-stage retries, so
     * it can run several times, and each run overwrites stored keys. It expects a JSON object
     * holding an info object whose result field picks the branch.
     */
    private void onReYunCall(int code, String result) {
        Loggers.LogE(TAG, "热云回传结果 ==== " + result + "code = " + code);
        Date currentTime = new Date();
        String reyunRequestFinishTime = String.valueOf(currentTime.getTime());
        try {
            // An empty or "null" body is treated as a network failure: a retry is scheduled, and
            // organic is reported and stored meanwhile. A later successful retry overwrites these
            // values through the same calls.
            if (TextUtils.isEmpty(result) || result.equals("null")) {
                TimeRequestReYun();//因联网导致的失败，三秒后再次重试,只有2次机会
                if (mReYunNetworkListener != null) {
                    mReYunNetworkListener.onReYunResult("organic");
                }
                setReturnObject("network", "organic");
                QQSDKAnalytics.instance().updateTrackerNetwork("organic", null, null, null);
                return;
            }
            JSONArray jsonArray = new JSONArray();
            // Holds httpStatus and tech and is logged as the reyunresult event only on the organic
            // and named-network paths; both early returns skip it.
            JSONObject json = new JSONObject();
            json.put("httpStatus", code);//存储回调状态码
            json.put("tech", "1");
            // Returns null for empty, "null" or unparsable text. The getJSONObject call then
            // throws, and the outer catch logs and drops the whole result.
            JSONObject info = convertJsonStringToJsonObject(result).getJSONObject("info");
            String channel = info.optString("result");

            //所有返回数据原样回传
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.ReyunAttributionCallback.toString(), result);

            // An empty channel counts as organic for the listener and returnObject but, unlike the
            // empty-body case, does not call updateTrackerNetwork.
            if (TextUtils.isEmpty(channel) || channel.equals("null")) {
                if (mReYunNetworkListener != null) {
                    mReYunNetworkListener.onReYunResult("organic");
                }
                setReturnObject("network", "organic");
                return;
            }
            if (mCallback != null) {
                mCallback.onReYunResult(result);
            }
            setReturnObject("response", result);
            // Only these two spellings count as organic; any other non-empty value, such as
            // ORGANIC, is treated as a network name.
            if (channel.equals("organic") || channel.equals("Organic")) {
                if (mReYunNetworkListener != null) {
                    mReYunNetworkListener.onReYunResult("organic");
                }
                setReturnObject("channel", "organic");
                QQSDKAnalytics.instance().updateTrackerNetwork("organic", null, null, null);

                JSONObject data = new JSONObject();
                try {
                    data.put("att_network", "organic");
                    data.put("att_campaign", "");
                    data.put("att_adgroup", "");
                    data.put("att_creative", "");
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.AttributionObject.toString(), data.toString());
                } catch (Exception e) {
                }
            } else {
                // Each optString yields "" when its key is absent from info.
                String network = info.optString("spreadname");
                String campaignName = info.optString("groupname");
                String campaignId = info.optString("groupid");
                String adGroupId = info.optString("planid");
                String adGroupName = info.optString("planname");
                String creativeId = info.optString("creativeid");
                String creativeName = info.optString("creativename");
                String reYunSpreadUrl = info.optString("spreadurl");

                String campaign = "";
                String adGroup = "";
                String creative = "";
                // Name and id join as name(id): groupname Spring with groupid 12 gives Spring(12).
                // An empty name leaves the part "" even if an id exists, while name Spring with an
                // empty id gives Spring().
                if (!TextUtils.isEmpty(campaignName)) {
                    campaign = campaignName + "(" + campaignId + ")";
                }
                if (!TextUtils.isEmpty(adGroupName)) {
                    adGroup = adGroupName + "(" + adGroupId + ")";
                }
                if (!TextUtils.isEmpty(creativeName)) {
                    creative = creativeName + "(" + creativeId + ")";
                }
                QQSDKAnalytics.instance().updateTrackerNetwork(network, campaign, adGroup, creative);

                // Persisted in the attribution preferences file, where getReYunSpreadUrl reads it
                // back.
                setReYunSpreadUrl(reYunSpreadUrl);

                if (mReYunNetworkListener != null) {
                    mReYunNetworkListener.onReYunResult(network);
                }
                setReturnObject("spreadname", network);

                JSONObject data = new JSONObject();
                try {
                    data.put("att_network", network);
                    // Each att_ key is always written, with "" for an empty part, so receivers
                    // find all four keys in both the organic and named-network objects.
                    if (!TextUtils.isEmpty(campaign)) {
                        data.put("att_campaign", campaign);
                    } else {
                        data.put("att_campaign", "");
                    }

                    if (!TextUtils.isEmpty(adGroup)) {
                        data.put("att_adgroup", adGroup);
                    } else {
                        data.put("att_adgroup", "");
                    }
                    if (!TextUtils.isEmpty(creative)) {
                        data.put("att_creative", creative);
                    } else {
                        data.put("att_creative", "");
                    }
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.AttributionObject.toString(), data.toString());
                } catch (Exception e) {
                }
            }
            // Reached only from the organic and named-network branches; the logged payload is a
            // one-element array.
            jsonArray.put(json);
            QQSDKAnalytics.instance().logTaskEventWithPage("reyun", "content", "reyunresult", true, jsonArray.toString());
        } catch (Exception e) {
            Loggers.LogE(TAG, "热云回传结果解析异常 msg == " + e.getMessage());
        }
    }

    /**
     * 关键事件setTrackingEvent
     */
    public void setTrackingEvent(String eventName) {
        // Posted to the main thread, so the event reaches the SDK after this method has returned.
        new Handler(Looper.getMainLooper()).post(() -> Tracking.setEvent(eventName));
    }

    //热云关键事件
    public void logTBAction(String eventName) {
        Loggers.LogE("热云关键事件 无配表 eventName = " + eventName);
        long firstInstallTime = QQSDKAnalytics.instance().getFirstInstallDate();
        long currentTime = System.currentTimeMillis();
        // Minutes since first install, truncated by integer division: 7,260,000 ms apart gives
        // 7260 s and then 121 minutes.
        long convert_time = (currentTime - firstInstallTime) / 1000 / 60;
        JSONArray jsonArray = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("convert_time", convert_time);
            json.put("event_name", eventName);
            jsonArray.put(json);
            QQSDKAnalytics.instance().logTaskEventWithPage("ad", "content", "keyaction", true, jsonArray.toString());
        } catch (Exception e) {
        }
    }


    /**
     * 注册
     * <p>
     * 登录
     */
    public void logReYunRegister(final String user_account) {
        // Posted to the main thread like the other SDK calls; the account id is passed on
        // unchanged.
        new Handler(Looper.getMainLooper()).post(() -> Tracking.setRegisterWithAccountID(user_account));
    }

    /**
     * 内购
     */
    public void logReYunRevenue(final String user_account, final double paymentAmount, final String currencyType, final String orderId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The SDK call takes a float, so the double amount is narrowed and keeps only about
            // seven significant digits.
            float orderAmount = (float) paymentAmount;
            Tracking.setPayment(user_account, orderId, currencyType, orderAmount);
        });
    }

    /**
     * 获取热云id
     */
    public String getRenYunId() {
        // Read from QQSDKAnalytics, where initReyun's delayed task stores the SDK device id;
        // before that task runs, it is whatever QQSDKAnalytics already held.
        return QQSDKAnalytics.instance().getReYunId();
    }

    /**
     * 通过反射向Unity发送消息
     */
    private void sendUnityMsg(String objectName, String methodName, String value) {
        // Empty object or method names send nothing; this check runs outside the try.
        if (objectName.length() == 0 || methodName.length() == 0) {
            return;
        }
        try {
            // Reflection avoids a compile-time link to Unity; if the class is absent, the
            // exception is caught and only logged. invoke gets a null receiver because
            // UnitySendMessage is a static method.
            Class<?> clsM = Class.forName("com.unity3d.player.UnityPlayer");
            Method m = clsM.getMethod("UnitySendMessage", String.class, String.class, String.class);
            m.invoke(null, objectName, methodName, value);
        } catch (Exception e) {
            Log.e(TAG, "sendUnityMessage: 异常");
        }
    }

    /**
     * Yields null for null, empty, "null" or malformed text, so every caller must check the result
     * before use.
     */
    public JSONObject convertJsonStringToJsonObject(String jsonString) {
        JSONObject jsonObject = null;
        try {
            if (jsonString != null && !TextUtils.isEmpty(jsonString) && !jsonString.equals("null")) {
                jsonObject = new JSONObject(jsonString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    //新增存储，用于事件跟踪

    public static void setReYunSpreadUrl(String reYunSpreadUrl) {
        if (getSharedPreferences() != null) {
            // apply queues the write asynchronously, so the method returns before the value
            // reaches disk.
            getSharedPreferences().edit().putString(RE_YUN_SPREAD_URL, reYunSpreadUrl).apply();
        }
    }

    public static String getReYunSpreadUrl() {
        if (getSharedPreferences() != null) {
            // Returns "" when nothing was stored or no application is available.
            return getSharedPreferences().getString(RE_YUN_SPREAD_URL, "");
        }
        return "";
    }

    public static void saveUserProperty(String key, String value) {
        // setReturnObject uses this for every key it stores, so keys such as network and response
        // also live in the attribution file.
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(key, value).apply();
        }
    }

    public static String getUserProperty(String key) {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(key, "");
        }
        return "";
    }

    /**
     * AF监听
     */
    public interface AFNetworkListener {
        /**
         * Receives the AppsFlyer campaign name, not the media source, and only for Non-organic
         * data that contains a campaign key.
         */
        public void onAFResult(String network);
    }

    public void setAFNetworkListener(AFNetworkListener listener) {
        mAFNetworkListener = listener;
    }


    /**
     * AF初始化
     */
    public void initAppsFlyer(Context context, String devKey) {
        Loggers.LogE(" 初始化AF...");
        QQSDKAnalytics.instance().logThinkingDataEvent("INIT_AF");
        // debugModel and startTimeStamp are captured here for the delayed handler. Only successful
        // conversion data is processed; failures are just logged, and no organic fallback is
        // reported for them.
        boolean debugModel = FileUtils.readValueFromManifestForBool(context, "DEBUG_MODEL");
        long startTimeStamp = System.currentTimeMillis();
        AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                onDelayAF(context, debugModel, startTimeStamp, map);

            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Loggers.LogE("AF onConversionDataFail========" + errorMessage);

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Loggers.LogE("AF onAttributionFailure ========" + errorMessage);
            }
        }, context);
        AppsFlyerLib.getInstance().start(context);


        //设置用户属性，用户ID
        JSONObject attribution_uid = new JSONObject();
        try {
            // The UID is read right after start and again in onDelayAF. setUserProperty runs even
            // if put failed, in which case it receives an empty object.
            String af_uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            QQSDKAnalytics.instance().setAfId(af_uid);
            attribution_uid.put("af_id", af_uid);
        } catch (JSONException e) {
        }
        QQSDKAnalytics.instance().setUserProperty(attribution_uid, false);
        if (debugModel) {
            Log.e(TAG, "initAppsFlyer:用户id" + AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        }
    }

    private void onDelayAF(Context context, boolean debugModel, long startTimeStamp, Map<String, Object> conversionData) {
        // A new thread waits 10000 ms before doing anything, so nothing is reported earlier than
        // that after data arrives. Any exception, such as a non-String af_status value, drops the
        // whole report.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                    //设置用户属性，用户ID

                    JSONObject attribution_uid = new JSONObject();
                    try {
                        String af_uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                        QQSDKAnalytics.instance().setAfId(af_uid);
                        attribution_uid.put("af_id", af_uid);
                    } catch (JSONException e) {
                    }
                    QQSDKAnalytics.instance().setUserProperty(attribution_uid, false);
                    long endTimeStamp = System.currentTimeMillis();
                    // Measured from initAppsFlyer to after the sleep, so it includes the 10 s
                    // wait: data arriving 2.5 s after init gives about 12500 ms, reported as 12.5
                    // s.
                    float duration = endTimeStamp - startTimeStamp;
                    //设置渠道
                    String network = "organic";
                    String campaign = "";
                    String adgroup = "";
                    String adset = "";
                    // Without af_status everything stays organic and "" is saved. With af_status
                    // the whole map is saved as JSON, even when the status is not Non-organic.
                    if (conversionData.containsKey("af_status")) {
                        // Only the exact string Non-organic counts as paid; any other status keeps
                        // the organic defaults.
                        if (((String) conversionData.get("af_status")).equals("Non-organic")) {
                            if (conversionData.containsKey("media_source")) {
                                network = (String) conversionData.get("media_source");
                            } else {
                                // A missing media_source leaves the network empty rather than
                                // organic.
                                network = "";
                            }
                            String campaignName = "";
                            if (conversionData.containsKey("campaign")) {
                                campaignName = (String) conversionData.get("campaign");
                                if (mAFNetworkListener != null) {
                                    mAFNetworkListener.onAFResult(campaignName);
                                }
                            }

                            String campaignId = "";
                            if (conversionData.containsKey("campaign_id")) {
                                campaignId = (String) conversionData.get("campaign_id");
                            }

                            String adgroupName = "";
                            if (conversionData.containsKey("af_adset")) {
                                adgroupName = (String) conversionData.get("af_adset");
                            }
                            String adgroupID = "";
                            if (conversionData.containsKey("af_adset_id")) {
                                adgroupID = (String) conversionData.get("af_adset_id");
                            }

                            String adsetName = "";
                            if (conversionData.containsKey("af_ad")) {
                                adsetName = (String) conversionData.get("af_ad");
                            }
                            String adsetID = "";
                            if (conversionData.containsKey("af_ad_id")) {
                                adsetID = (String) conversionData.get("af_ad_id");
                            }
                            // Same name(id) rule as the ReYun path: campaign Summer with
                            // campaign_id 77 gives Summer(77). The af_adset pair fills the ad
                            // group slot and the af_ad pair fills the creative slot.
                            if (!TextUtils.isEmpty(campaignName)) {
                                campaign = campaignName + "(" + campaignId + ")";
                            }
                            if (!TextUtils.isEmpty(adgroupName)) {
                                adgroup = adgroupName + "(" + adgroupID + ")";
                            }
                            if (!TextUtils.isEmpty(adsetName)) {
                                adset = adsetName + "(" + adsetID + ")";
                            }
                        }
                        // Gson serializes the full conversion map, including keys not read above.
                        String conversionDataJson = new Gson().toJson(conversionData);
                        saveAfConversionData(conversionDataJson);
                    } else {
                        saveAfConversionData("");
                    }
                    QQSDKAnalytics.instance().updateTrackerNetwork(network, campaign, adgroup, adset);

                    JSONObject network_json = new JSONObject();
                    try {
                        //AF渠道 归因对象传入
                        network_json.put("att_network", network);
                        network_json.put("att_campaign", campaign);
                        network_json.put("att_adgroup", adgroup);
                        network_json.put("att_creative", adset);
                        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.AttributionObject.toString(), network_json.toString());
                    } catch (Exception e) {

                    }

                    // Raw keys are copied only when present. Its adgroup and adset entries are
                    // read under those exact names, separate from the af_adset and af_ad keys used
                    // for the tracker tuple.
                    JSONObject json = new JSONObject();
                    try {
                        // Reported in seconds as a float.
                        json.put("duration", duration / 1000.0f);
                        if (conversionData.containsKey("is_first_launch")) {
                            json.put("is_first_launch", conversionData.get("is_first_launch"));
                        }
                        if (conversionData.containsKey("af_status")) {
                            json.put("af_status", conversionData.get("af_status"));
                        }
                        if (conversionData.containsKey("af_message")) {
                            json.put("af_message", conversionData.get("af_message"));
                        }
                        if (conversionData.containsKey("campaign")) {
                            json.put("campaign", conversionData.get("campaign"));
                        }
                        if (conversionData.containsKey("campaign_id")) {
                            json.put("campaign_id", conversionData.get("campaign_id"));
                        }
                        if (conversionData.containsKey("adgroup")) {
                            json.put("adgroup", conversionData.get("adgroup"));
                        }
                        if (conversionData.containsKey("adgroup_id")) {
                            json.put("adgroup_id", conversionData.get("adgroup_id"));
                        }
                        if (conversionData.containsKey("adset")) {
                            json.put("adset", conversionData.get("adset"));
                        }
                        if (conversionData.containsKey("adset_id")) {
                            json.put("adset_id", conversionData.get("adset_id"));
                        }
                        if (conversionData.containsKey("af_cpi")) {
                            json.put("af_cpi", conversionData.get("af_cpi"));
                        }
                        if (conversionData.containsKey("match_type")) {
                            json.put("match_type", conversionData.get("match_type"));
                        }
                        if (conversionData.containsKey("advertising_id")) {
                            json.put("advertising_id", conversionData.get("advertising_id"));
                        }
                        if (conversionData.containsKey("media_source")) {
                            json.put("media_source", conversionData.get("media_source"));
                        }
                    } catch (JSONException e) {
                    }
                    // In debug mode every conversion key and value is logged, along with the
                    // duration.
                    if (debugModel) {
                        Log.e(TAG, "用户数据回传成功: " + duration / 1000.0f);
                        Set<String> set = conversionData.keySet();
                        for (String key : set) {
                            Log.e(TAG, "键：" + key + "===值:" + conversionData.get(key));
                        }
                    }

                    QQSDKAnalytics.instance().logThinkingDataEvent("INIT_AF_RESULT", json);
                } catch (Exception e) {
                    Log.e("ads", "初始化AF.....异常" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 上报AF事件，参数以字符串形式传入
     */
    public void logAppFlyerEvent(String eventName, String eventValuesJson) {
        try {
            // The string is parsed by getValue, not as JSON; a null string throws there and is
            // caught, so no event is sent.
            Map<String, Object> eventValues = getValue(eventValuesJson);
            AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, eventValues);
        } catch (Exception e) {
            Log.e("ads", "logAppFlyerEvent.....异常" + e.getMessage());
        }

    }

    public void logAppFlyerEvent(String eventName, Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, eventValues);
    }

    public void logAppFlyerEvent(String eventName) {
        // Sends the event with a null value map.
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, null);
    }

    public void logAppFlyerRevenue(String eventName, String card_type, double card_money_amount, String card_money_account) {
        // Builds the three revenue parameters; the amount is boxed as a Double, without the float
        // narrowing used in logReYunRevenue.
        Map<String, Object> map = new HashMap<>();
        map.put("af_content_id", card_type);
        map.put("af_revenue", card_money_amount);
        map.put("af_currency", card_money_account);
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, map);
    }

    //存储AF原始参数信息 AF_CONVERSION_DATA
    private static final String AF_CONVERSION_DATA = "af_conversion_data";

    private void saveAfConversionData(String value) {
        // Stored in the common preferences from CommPrefersUtils, not in the attribution file used
        // by saveUserProperty.
        if (CommPrefersUtils.getSharedPreferences() != null) {
            CommPrefersUtils.getSharedPreferences().edit().putString(AF_CONVERSION_DATA, value).apply();
        }
    }

    public String getAfConversionData() {
        if (CommPrefersUtils.getSharedPreferences() != null) {
            // Returns "" when nothing was saved, when the last data had no af_status, or when no
            // preferences exist.
            return CommPrefersUtils.getSharedPreferences().getString(AF_CONVERSION_DATA, "");
        }
        return "";
    }

    public static Map<String, Object> getValue(String text) {
        // Parses Map.toString-style text such as {a=1, b=2}, not JSON, and keeps every value as a
        // String. Trace: the leading { is skipped, a= sets key a, 1 builds the value, the comma
        // stores a=1, and the closing } stores b=2 and returns.
        Map<String, Object> result = new HashMap<>();
        String key = "";
        String value = "";
        Object nested = "";
        char[] json = text.toCharArray();
        String str = "";
        boolean valueFlag = false;
        // Spaces are dropped everywhere, including inside keys and values.
        for (int i = 0; i < json.length; i++) {
            //若是是{则进行递归
            if (json[i] == '{') {
                //未遇到'='时忽略'{'
                if (valueFlag) {
                    // Recurses on the rest of the text, where the nested map ends at the first }.
                    // i jumps past that }, and the loop's i++ also skips the next character, which
                    // is the comma in a list.
                    nested = getValue(text.substring(i, text.length()));
                    i = text.indexOf('}', i) + 1;
                    result.put(key, nested);
                }
            } else if (json[i] == '=') {
                // Starts a value; value is reset to the same "" object as str.
                key = str;
                valueFlag = true;
                str = "";
                value = str;
            } else if (json[i] == ',') {
                // A pair is stored only when a comma or a closing } follows it, so the input must
                // end with }.
                result.put(key, value);
                nested = str;
                valueFlag = false;
                str = "";
                value = str;
            } else if (json[i] == '}') {
                // Identity check: value is still the "" set at the last = or comma only when no
                // value character came after, as after a nested map, so nested is stored instead.
                if (value == "") {
                    result.put(key, nested);
                } else {
                    result.put(key, value);
                }
                return result;
            } else if (json[i] != ' ') {
                str += json[i];
                value = str;
            }
        }
        return result;
    }
}
