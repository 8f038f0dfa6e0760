/*
 * Collects analytics events and user properties for an app and sends them through one
 * ThinkingAnalyticsSDK instance. initThinkingData has to run first: it starts loading event-code
 * mappings on a background thread, caches device, app and attribution values into fields, creates
 * the SDK instance, pushes user properties and logs the install and launch events. Most event
 * methods bump the shared sessionStep counter, start from a fresh getArgs map of the cached
 * fields, add their own keys and send through logThinkingDataEvent or its Ads variant, which
 * attach an event code and convert the map to JSON. Activity lifecycle callbacks drive end, launch
 * and session-reset events, and user properties pass through setProperty, which merges attribution
 * values cached in ThinkingPrefers.
 */
package com.qq.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.dk.thinking.AsdLog;
import com.dk.thinking.DeviceUtil;
import com.dk.thinking.ThinkingPrefers;
import com.dk.thinking.ThinkingUtil;
import com.qq.control.Interface.IAnalytics;
import com.qq.control.QQSDKAttribution;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single collector for analytics events and user properties, sent through a ThinkingAnalyticsSDK
 * instance. Events are sent only after initThinkingData has created the SDK instance.
 */
public class ThinkingManager implements IAnalytics {

    /**
     * Created lazily by instance() on its first call; all state below lives on this one object.
     */
    public static ThinkingManager instance;
    private String mAppId;
    private String mAppName;
    private String mPackageName;
    /**
     * Session id from ThinkingUtil, sent as session_id with every event; resetSession replaces it
     * and initArgs only fills it while it is still empty.
     */
    private String userSession;
    private String mDeviceId;
    private String mImei;
    private String mUuId;
    private String mNetworkType;
    /**
     * Starts empty so initArgs can fill it from the id persisted by setUserId on an earlier run.
     */
    private String mUserId = "";
    private String mCarrier;
    private String mCurrentBattery;
    private String mScreenHeight;
    private String mScreenWidth;
    private String mScreenDensity;
    private String mAvailMemory;
    private String mTotalMemory;
    private String mAvailTotalSpace;
    private String mDiskSpace;
    private String mLanguage;
    private String mCpuType;
    private String mCpu64bits;
    private String mCpuCount;
    private String mAppVersion;
    private String mCountryCode;
    private String mInstallTime;
    private String mIsPowerSave;
    private String mAttrNetwork;
    /**
     * Sent as is_adlocaltime with each event, with "-1" until setIsAdLocalTime replaces it.
     */
    private String mIsAdLocalTime = "-1";
    private String mAttrCampaign;
    private String mAttrAdgroup;
    private String mAttrCreative;
    private String mUserAgent;
    /**
     * Sent as tbsdk_version both in event properties and in the user properties built by
     * setProperty.
     */
    private String mSdkVersion = "1.4.5";
    /**
     * Null until initThinkingData runs with a non-empty appId; every send path checks it and only
     * logs an error while it is null, so events sent earlier are dropped.
     */
    private ThinkingAnalyticsSDK mThinkingAnalyticsSDK;
    private String mOaId = "";
    /**
     * Number of events in the current session. Event methods increment it before building their
     * map, so the first event after resetSession carries session_step "1".
     */
    private int sessionStep;
    /**
     * Zero right after resetSession; logLaunchEventWithType reads it to tag the launch "new" and
     * then increments it, so later launches in the same session are tagged "old".
     */
    private int newSession;
    /**
     * Maps an eventName from the config's commonEvent array to its eventCode. Keys are matched
     * against event names with the "appName_" prefix removed. The map is synchronized because
     * initEventName fills it on a background thread while event methods may already read it.
     */
    Map<String, String> mCommonEventName = Collections.synchronizedMap(new HashMap<>());
    /**
     * Filled from the config's otherEvent array and matched against the full event name, prefix
     * included; consulted only when the common table has no match.
     */
    Map<String, String> mOtherEventName = Collections.synchronizedMap(new HashMap<>());
    /**
     * Both codes stay null until the config thread sets them; a null event_code is then left out
     * when the map is turned into JSON.
     */
    private String mLaunchEventCode;
    private String mEndEventCode;
    /**
     * Page currently open between a pvbegin and a pvend; the lifecycle handlers use it to close
     * the page on background and to begin it again on resume.
     */
    String mPageName;
    /**
     * Data of the open page, replayed with the pvbegin that applicationDidBecomeActive logs on
     * resume.
     */
    String mPageArgs;
    /**
     * Sent as ab_group with every event; updateUserType sets it.
     */
    String mAbGroup = "";
    /**
     * Read by initArgs: device id and IMEI are only collected while it is true, so it must be set
     * before initThinkingData.
     */
    public boolean isAliveStatus = false;//设备信息开关，上传移动设备传true
    /**
     * Optional; when set it receives a copy of custom and ads events through logThinkingUserEvent.
     */
    private ThinkingUserEventListener mThinkingUserEventListener;
    //付费用户渠道
    private String mAttributionType = "";
    /**
     * getArgs sends af_id from QQSDKAttribution, not from this field, which only this class's
     * getter and setter use.
     */
    String mAfId = "";
    //热云统计id
    private String mReYunId = "";
    //启动热云时的启动标识
    private int mReasonFlag = 1;//1:user（用户手动打开）;2:remote（服务器Push）;3:local（本地通知Push）;4:url（Deeplink/Universallink）;
    /**
     * True until closeRegisterLifeCycle is called or registerLifeCycle succeeds; initThinkingData
     * registers the lifecycle callbacks only while it is true.
     */
    private boolean isEnableRegister = true;
    /**
     * Time the app last went to the background; applicationDidBecomeActive measures the gap from
     * it.
     */
    private long mStartAppTime;
    /**
     * Set when the app goes to the background and cleared on the next resume, so a resume launch
     * event is only logged after a real background period, not on the first activity start.
     */
    boolean isBegin = false;
    /**
     * Zero until the initEventName thread has read or stored the first-install time.
     */
    private long mFirstInstallDate;
    /**
     * Persisting the id lets a later run pick it up in initArgs, which reads the stored id only
     * when mUserId is still empty.
     */
    public void setUserId(String userId) {
        mUserId = userId;
        ThinkingPrefers.setThinkUserId(userId);
    }

    public void setInstallTime(String installTime) {
        mInstallTime = installTime;
    }

    /**
     * Returns 0 until the background thread in initEventName has set the value.
     */
    public long getFirstInstallDate(){
        if(mFirstInstallDate <= 0){
            return 0;
        }else{
            return mFirstInstallDate;
        }
    }

    public void setSdkVersion(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return mSdkVersion;
    }

    public void setOaId(String oaId) {
        mOaId = oaId;
    }

    public String getOaId() {
        return mOaId;
    }

    public void setThinkingUserEventListener(ThinkingUserEventListener thinkingUserEventListener) {
        this.mThinkingUserEventListener = thinkingUserEventListener;
    }

    public void setAliveStatus(boolean aliveStatus) {
        isAliveStatus = aliveStatus;
    }

    public void setAttributionType(String attributionType) {
        mAttributionType = attributionType;
    }

    public String getAfId() {
        return mAfId;
    }

    public void setAfId(String afId) {
        mAfId = afId;
    }

    public void setReYunId(String id) {
        mReYunId = id;
    }

    public String getReYunId() {
        return mReYunId;
    }

    public void setReasonFlag(int flag) {
        mReasonFlag = flag;
    }

    public int getReasonFlag(){
        return mReasonFlag;
    }

    String mGAdId = "";
    public void setGAdId(String gAdId) {
        mGAdId = gAdId;
    }

    public String getGAdId() {
        return mGAdId;
    }

    public void setCountryCode(String code) {
        mCountryCode = code;
    }

    public void setIsAdLocalTime(String time) {
        mIsAdLocalTime = time;
    }

    /**
     * Lazy creation on first call; every later call returns the same object.
     */
    public static ThinkingManager instance() {
        if (instance == null)
            instance = new ThinkingManager();
        return instance;
    }

    //关闭默认监听生命周期
    public void closeRegisterLifeCycle(){
        // Only has effect when called before initThinkingData, which checks the flag.
        this.isEnableRegister = false;
    }

    /**
     * Runs on a new thread, so initThinkingData returns before the mappings are loaded; events
     * logged before the thread finishes go out without an event_code, and the launch event gets a
     * null code.
     */
    private void initEventName(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The first-install time is read back if stored; a stored 0 means none, so the
                // current time is used and stored, giving the same value on every later run.
                long firstInstallDate = AnalyticsUtils.getFirstInstallDate("tb_installTime");
                if(firstInstallDate != 0){
                    mFirstInstallDate = firstInstallDate;
                }else{
                    mFirstInstallDate = System.currentTimeMillis();
                    AnalyticsUtils.setFirstInstallDate("tb_installTime",mFirstInstallDate);
                }

                // An empty or missing eventconfig.json leaves all mappings empty and both launch
                // and end codes null.
                String str = DeviceUtil.getJsonStr("eventconfig.json", context);
                if (TextUtils.isEmpty(str)) return;
                try {
                    JSONObject event;
                    JSONObject jsonObject = new JSONObject(str);
                    // The file is expected to hold launchEvent and endEvent objects, each with an
                    // eventCode.
                    JSONObject launchEvent = jsonObject.optJSONObject("launchEvent");
                    JSONObject endEvent = jsonObject.optJSONObject("endEvent");
                    mLaunchEventCode = launchEvent.optString("eventCode");
                    mEndEventCode = endEvent.optString("eventCode");
                    JSONArray commonEvent = jsonObject.optJSONArray("commonEvent");
                    // Each entry maps eventName to eventCode; a name that appears twice keeps the
                    // code of its last entry, since put overwrites.
                    for (int i = 0; i < commonEvent.length(); i++) {
                        event = (JSONObject) commonEvent.get(i);
                        String eventName = event.optString("eventName");
                        String eventCode = event.optString("eventCode");
                        mCommonEventName.put(eventName, eventCode);
                    }
                    JSONArray otherEvent = jsonObject.optJSONArray("otherEvent");
                    // Same layout as commonEvent, stored in the table that is matched by full
                    // event name.
                    for (int i = 0; i < otherEvent.length(); i++) {
                        event = (JSONObject) otherEvent.get(i);
                        String eventName = event.optString("eventName");
                        String eventCode = event.optString("eventCode");
                        mOtherEventName.put(eventName, eventCode);
                    }

                } catch (JSONException e) {
                }
            }
        }).start();

    }

    /**
     * Creates the SDK instance for appId (sent as "tb_" + appId) on the given server URL before it
     * returns, installs the crash handler, and logs the install (first start only) and launch
     * events. initArgs creates a WebView, which needs a thread with a Looper (normally the main
     * thread); if that throws, the exception is caught inside initArgs.
     */
    public void initThinkingData(final Context context, final String appName, final String appId, final String serverUrl) {
        // Lifecycle callbacks are registered first, once, unless closeRegisterLifeCycle was called
        // before.
        if(this.isEnableRegister){
            registerLifeCycle();
        }
        initEventName(context);
        mAppName = appName;
        // The prefixed id is what the SDK, events and user properties all see; an appId "123"
        // becomes "tb_123".
        mAppId = "tb_" + appId;
        // Device and app fields are filled before the SDK exists so that updateUserProperty below
        // can send package and user agent.
        initArgs(context);
        // On a second call, or with an empty appId, no SDK is created and no install or launch
        // event is logged; lifecycle registration and config loading above still run each time.
        if (mThinkingAnalyticsSDK == null && !TextUtils.isEmpty(appId)) {
            mThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, mAppId, serverUrl);
            CrashHandler.getInstance().init(context);
            ThinkingUtil.updateCountryCodeByService();//updateUserProperty之前
            updateUserProperty();
            // Starts a fresh session id with sessionStep and newSession at zero, so the launch
            // below is tagged "new" with session_step "1".
            resetSession();
            // The first-install flag is saved before the install event is logged, so only the
            // first run that gets here logs it.
            if (ThinkingUtil.getFirstInstall()) {
                ThinkingUtil.saveFirstInstall();
                logInstallEvent();
            }
            // The reason is picked from mReasonFlag: 2 gives "remote", 3 "local", 4 "url"; 1 and
            // any other value give "user".
            String reason = "user";
            if(mReasonFlag == 1){
                reason = "user";
            }else if(mReasonFlag == 2){
                reason = "remote";
            } else if(mReasonFlag == 3){
                reason = "local";
            }else if(mReasonFlag == 4){
                reason = "url";
            }
            // This launch also starts the timer for the "_end" event, which logEndEventWithArgs
            // tracks when the app goes to the background.
            logLaunchEventWithType("launch", reason,null);
        } else {
            AsdLog.LogE("请先初始化数数");
        }
    }

    /**
     * Needs the Application from DeviceUtil; when it is null this returns with isEnableRegister
     * still true, so a later initThinkingData call tries again.
     */
    private void registerLifeCycle(){
        Application application = DeviceUtil.getApplication();
        if(application == null){
            AsdLog.LogE("registerLifeCycle app Context 不能为空");
            return;
        }
        // Registered once; a later initThinkingData call adds no second callback.
        this.isEnableRegister = false;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only activities whose class name contains "UnityPlayerActivity" count; resume
                // and stop of any other activity do nothing here.
                if(activity.getClass().getName().contains("UnityPlayerActivity")){
                    AsdLog.LogE("registerLifeCycle Resumed 事件...");
                    applicationDidBecomeActive();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stop of that activity is taken as the whole app going to the background.
                if(activity.getClass().getName().contains("UnityPlayerActivity")){
                    AsdLog.LogE("registerLifeCycle Stopped 事件...");
                    applicationDidEnterBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    //数数日志调试
    public void setThinkingDataDebugLog() {
        // enableTrackLog is static on the SDK class, but it is only switched on once the instance
        // exists.
        if (mThinkingAnalyticsSDK != null) {
            ThinkingAnalyticsSDK.enableTrackLog(true);
        }
    }


    /**
     * 设置公共属性
     */
    private void initArgs(Context context) {
        // Each field is filled only while it is empty, so repeated calls keep the first values,
        // and values set earlier through setters such as setInstallTime or setCountryCode win over
        // the defaults read here.
        if (TextUtils.isEmpty(userSession)) {
            userSession = ThinkingUtil.getSessionId();
        }
        if (TextUtils.isEmpty(mPackageName)) {
            mPackageName = ThinkingUtil.getPackageName(context);
        }
        if (TextUtils.isEmpty(mDeviceId) && isAliveStatus) {
            mDeviceId = ThinkingUtil.getDeviceId(context);
        }
        if (TextUtils.isEmpty(mCarrier)) {
            mCarrier = ThinkingUtil.getNetworkOperatorName(context);
        }
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = ThinkingUtil.getThinkUserId();
        }
        // An exception in any step below skips the remaining steps; the fields it skips stay null,
        // and null values are dropped from the JSON that events are sent with.
        try {

            if (TextUtils.isEmpty(mUserAgent)) {
                mUserAgent = new WebView(context).getSettings().getUserAgentString();
            }
            if (TextUtils.isEmpty(mUserAgent)) {
                mUserAgent = new WebView(context).getSettings().getUserAgentString();
            }
            if (TextUtils.isEmpty(mScreenWidth)) {
                mScreenWidth = ThinkingUtil.getScreenWidth(context) + "";
            }
            if (TextUtils.isEmpty(mScreenHeight)) {
                mScreenHeight = ThinkingUtil.getScreenHeight(context) + "";
            }
            if (TextUtils.isEmpty(mScreenDensity)) {
                mScreenDensity = ThinkingUtil.getScreenDensity(context) + "";
            }
            if (TextUtils.isEmpty(mCurrentBattery)) {
                mCurrentBattery = ThinkingUtil.getBatteryLevel(context);
            }
            if (TextUtils.isEmpty(mImei) && isAliveStatus) {
                mImei = ThinkingUtil.getIMEI(context);
            }
            if (TextUtils.isEmpty(mUuId)) {
                mUuId = ThinkingUtil.generateUid();
            }
            if (TextUtils.isEmpty(mNetworkType)) {
                mNetworkType = ThinkingUtil.getAPNType(context);
            }
            if (TextUtils.isEmpty(mIsPowerSave)) {
                // Booleans are stored as "1" or "0" strings, as sent in the event properties.
                mIsPowerSave = ThinkingUtil.isPowerSave(context) ? "1" : "0";

            }
            if (TextUtils.isEmpty(mAvailTotalSpace)) {
                mAvailTotalSpace = ThinkingUtil.getAvailTotalSpace(context);
            }
            if (TextUtils.isEmpty(mDiskSpace)) {
                mDiskSpace = ThinkingUtil.getAvailSpace(context);
            }
            if (TextUtils.isEmpty(mTotalMemory)) {
                mTotalMemory = ThinkingUtil.getTotalMemory(context);
            }
            if (TextUtils.isEmpty(mAvailMemory)) {
                mAvailMemory = ThinkingUtil.getAvailMemory(context);
            }
            if (TextUtils.isEmpty(mLanguage)) {
                mLanguage = ThinkingUtil.getSystemLanguage();
            }
            if (TextUtils.isEmpty(mAppVersion)) {
                mAppVersion = ThinkingUtil.getVersionName(context);
            }
            if (TextUtils.isEmpty(mCpu64bits)) {
                mCpu64bits = ThinkingUtil.is64bit() ? "1" : "0";
            }
            if (TextUtils.isEmpty(mCpuCount)) {
                mCpuCount = ThinkingUtil.getNumberOfCPUCores() + "";
            }
            if (TextUtils.isEmpty(mCpuType)) {
                mCpuType = ThinkingUtil.getCpuType();
            }
            if (TextUtils.isEmpty(mCountryCode)) {
                mCountryCode = ThinkingUtil.getSystemCountry();
            }
            // Attribution values persisted by setProperty under the tb_ keys are restored here, so
            // events after a restart carry the last known network, campaign, adgroup and creative.
            if (TextUtils.isEmpty(mInstallTime)) {
                mInstallTime = ThinkingPrefers.getUserProperty("tb_installTime");
            }
            if (TextUtils.isEmpty(mAttrNetwork)) {
                mAttrNetwork = ThinkingPrefers.getUserProperty("tb_network");
            }
            if (TextUtils.isEmpty(mAttrCampaign)) {
                mAttrCampaign = ThinkingPrefers.getUserProperty("tb_campaign");
            }
            if (TextUtils.isEmpty(mAttrAdgroup)) {
                mAttrAdgroup = ThinkingPrefers.getUserProperty("tb_adgroup");
            }
            if (TextUtils.isEmpty(mAttrCreative)) {
                mAttrCreative = ThinkingPrefers.getUserProperty("tb_creative");
            }
        } catch (Exception e) {
            AsdLog.LogE("initArgs 异常");
        }
    }


    /**
     * A null JSON object tracks the event with no properties; this overload does not notify the
     * user-event listener.
     */
    public void logThinkingDataEvent(String eventName, JSONObject jsonObject) {
        if (mThinkingAnalyticsSDK != null) {
            if (jsonObject != null) {
                mThinkingAnalyticsSDK.track(eventName, jsonObject);
            } else {
                mThinkingAnalyticsSDK.track(eventName);
            }
        } else {
            AsdLog.LogE("请先初始化数数");
        }
    }

    /**
     * Listener type "1" is used for map-based custom events and "2" for ads events; nothing
     * happens when no listener is set.
     */
    private void logThinkingUserEvent(String eventType, String eventName, JSONObject jsonObject, Map<String, Object> args) {
        if (this.mThinkingUserEventListener != null) {
            mThinkingUserEventListener.onUserDataEvent(eventType, eventName, jsonObject, args);
        }
    }

    /**
     * Same sending as logThinkingDataEvent, but the listener is then told of the event with type
     * "2" and the JSON data; before initialization neither happens.
     */
    public void logThinkingDataEventAds(String eventName, JSONObject jsonObject) {
        if (mThinkingAnalyticsSDK != null) {
            if (jsonObject != null) {
                mThinkingAnalyticsSDK.track(eventName, jsonObject);
            } else {
                mThinkingAnalyticsSDK.track(eventName);
            }
            logThinkingUserEvent("2", eventName, jsonObject, null);
        } else {
            AsdLog.LogE("请先初始化数数");
        }
    }

    /**
     * 自定义事件
     */
    public void logThinkingDataEvent(String eventName, Map<String, Object> args) {
        // The "appName_" prefix is removed everywhere in the name before the common-table lookup:
        // with mAppName "game", "game_click_home_btn__tap" becomes "click_home_btn__tap". Before
        // initialization mAppName is null and the prefix looked for is "null_".
        String shortEventName = eventName.replace(mAppName + "_", "");
        boolean isAdd = true;
        // The listener gets the caller's map before event_code is added to it.
        logThinkingUserEvent("1", eventName, null, args);
        // A common-table match sets event_code and skips the other table; otherwise the other
        // table is checked by the full name, and with no match no event_code is added.
        if (mCommonEventName.containsKey(shortEventName)) {
            isAdd = false;
            AsdLog.LogE(" EventName = " + mCommonEventName.get(shortEventName));
            // event_code is written into the caller's own map, so the caller sees it after this
            // returns.
            args.put("event_code", mCommonEventName.get(shortEventName));
        }
        if (isAdd && mOtherEventName.containsKey(eventName)) {
            AsdLog.LogE(" EventName other = " + mOtherEventName.get(eventName));
            args.put("event_code", mOtherEventName.get(eventName));
        }
        // A value that JSONObject refuses, such as a NaN double, throws and stops the copy; the
        // entries copied before it are still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : args.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            AsdLog.LogE("打点异常 EventName = " + eventName);
        }
        logThinkingDataEvent(eventName, jsonObject);
    }

    /**
     * Starts the SDK's timer for that name so it can attach the elapsed time when an event of the
     * same name is tracked; an empty name is ignored.
     */
    public void logThinkingDataEventTime(String eventName) {
        if (mThinkingAnalyticsSDK != null) {
            if (!TextUtils.isEmpty(eventName)) {
                mThinkingAnalyticsSDK.timeEvent(eventName);
            }
        } else {
            AsdLog.LogE("请先初始化数数");
        }
    }

    /**
     * 自定义事件
     */
    public void logThinkingDataEventAds(String eventName, Map<String, Object> args) {
        // Same code lookup as the custom-event overload, but the listener is notified later, by
        // the JSON Ads overload, with type "2" and the converted JSON instead of the map.
        String shortEventName = eventName.replace(mAppName + "_", "");
        boolean isAdd = true;
        if (mCommonEventName.containsKey(shortEventName)) {
            isAdd = false;
            AsdLog.LogE(" EventName = " + mCommonEventName.get(shortEventName));
            args.put("event_code", mCommonEventName.get(shortEventName));
        }
        if (isAdd && mOtherEventName.containsKey(eventName)) {
            AsdLog.LogE(" EventName  other = " + mOtherEventName.get(eventName));
            args.put("event_code", mOtherEventName.get(eventName));
        }
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : args.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            AsdLog.LogE("打点异常 EventName = " + eventName);
        }
        logThinkingDataEventAds(eventName, jsonObject);
    }

    /**
     * Unlike the other events, this one does not touch sessionStep, so it carries no session_step
     * key.
     */
    public void logInstallEvent() {

        Map<String, Object> map = getArgs();
        map.put("event_type", "install");
        logThinkingDataEvent(mAppName + "_install", map);
    }


    /**
     * Example: initThinkingData resets the session and logs launch with step 1 and "new"; going to
     * the background logs end with step 2; a resume within the gap limit logs launch with step 3
     * and "old".
     */
    public void logLaunchEventWithType(String type, String reason, String data) {
        AsdLog.LogE("logLaunchEventWithType reason = "+reason);
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", "launch");
        map.put("e_type", type);
        map.put("reason", reason);
        map.put("event_code", mLaunchEventCode);
        if (newSession == 0) {
            map.put("is_newsession", "new");
            if (mThinkingAnalyticsSDK != null) {
                // On a new session the events queued so far are flushed before this launch is
                // tracked.
                mThinkingAnalyticsSDK.flush();
            }
        } else {
            map.put("is_newsession", "old");
        }
        map.put("session_step", sessionStep + "");
        if (!TextUtils.isEmpty(data)) {
            map.put("params", data);
        }
        logThinkingDataEvent(mAppName + "_launch", map);
        // Starts the timer that the next "_end" event reports on.
        logThinkingDataEventTime(mAppName + "_end");
        //更新数据
        newSession++;
    }

    /**
     * Tracked under the same "_end" name that logLaunchEventWithType started timing; its
     * event_code is null until the config thread has loaded.
     */
    public void logEndEventWithArgs(String data) {
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", "end");
        map.put("e_type", "background");
        map.put("session_step", sessionStep + "");
        map.put("event_code", mEndEventCode);
        if (!TextUtils.isEmpty(data)) {
            map.put("params", data);
        }
        logThinkingDataEvent(mAppName + "_end", map);

    }

    public void logPageViewBeginEventWithPage(String page, String data) {
        // Page name and data are kept so that applicationDidBecomeActive can begin the same page
        // again after a return from the background.
        mPageName = page;
        JSONArray jsonArray = ThinkingUtil.stringToJsonArray(data);
        if(jsonArray != null){
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if(jsonObject.has("access_type")){
                        jsonObject.put("access_type","other");
                        mPageArgs = jsonArray.toString();
                        return;
                    }else{
                        mPageArgs = data;
                    }
                } catch (Exception e) {
                    mPageArgs = data;
                }
            }
        }else{
            mPageArgs = data;
        }

        // The params key carries the data argument as given, not the value kept in mPageArgs.
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", "pvbegin");
        map.put("page", page);
        map.put("session_step", sessionStep + "");
        if (!TextUtils.isEmpty(data)) {
            map.put("params", data);
        }
        logThinkingDataEvent(mAppName + "_pvbegin_" + page, map);
        // Starts timing the matching "_pvend_" event for the same page.
        logThinkingDataEventTime(mAppName + "_pvend_" + page);
    }

    public void logPageViewEndEventWithPage(String page, String data) {
        // Clearing the open page stops the lifecycle handlers from closing or reopening it.
        mPageName = null;
        mPageArgs = null;
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", "pvend");
        map.put("page", page);
        map.put("session_step", sessionStep + "");
        if (!TextUtils.isEmpty(data)) {
            map.put("params", data);
        }
        logThinkingDataEvent(mAppName + "_pvend_" + page, map);

    }

    /**
     * Unlike logPageViewEndEventWithPage, this leaves mPageName and mPageArgs set, so the page is
     * begun again on resume.
     */
    public void logPageViewEndEventWithPageBack(String page, String data) {
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", "pvend");
        map.put("page", page);
        map.put("session_step", sessionStep + "");
        if (!TextUtils.isEmpty(data)) {
            map.put("params", data);
        }
        logThinkingDataEvent(mAppName + "_pvend_" + page, map);

    }

    /**
     * Order on background: the open page gets its pvend, then the end event, then the time is
     * recorded; each event takes the next session step.
     */
    public void applicationDidEnterBackground() {
        isBegin = true;
        if (!TextUtils.isEmpty(mPageName)) {
            logPageViewEndEventWithPageBack(mPageName,null);
        }
        AsdLog.LogE("applicationDidEnterBackground isBegin = "+isBegin);
        this.logEndEventWithArgs(null);
        mStartAppTime = System.currentTimeMillis();

    }

    public void applicationDidBecomeActive() {
        if (!TextUtils.isEmpty(mPageName)) {
            // The page is begun again on every resume while a page is open, before the session
            // check below, so this pvbegin still carries the old session id and step.
            logPageViewBeginEventWithPage(mPageName,mPageArgs);
        }
        AsdLog.LogE("applicationDidBecomeActive isBegin = "+isBegin);
        if (isBegin) {
            isBegin = false;
            // A gap above 60, as measured by ThinkingUtil.getTimeExpend between the background
            // time and now, starts a new session, so the resume launch gets step 1 and "new"; a
            // shorter gap keeps the session and tags it "old".
            if (ThinkingUtil.getTimeExpend(mStartAppTime, System.currentTimeMillis()) > 60) {
                resetSession();
            }
            this.logLaunchEventWithType("resume", "user",null);
        }
    }

    /**
     * The event name joins the parts: app "game", page "home", view "btn", description "tap" gives
     * "game_click_home_btn__tap" with action "btn__tap".
     */
    public void logClickEventWithPage(String page, String view, String description, String params) {
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", "click");
        map.put("page", page);
        map.put("action", view + "__" + description);
        map.put("session_step", sessionStep + "");
        if (!TextUtils.isEmpty(params)) {
            map.put("params", params);
        }
        logThinkingDataEvent(mAppName + "_click_" + page + "_" + view + "__" + description, map);
    }

    /**
     * Same name and keys as logClickEventWithPage, but params go under "args" and the event takes
     * the Ads path, which notifies the listener with type "2".
     */
    public void logClickEventWithPageAds(String page, String view, String description, String params) {
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", "click");
        map.put("page", page);
        map.put("action", view + "__" + description);
        map.put("session_step", sessionStep + "");
        if (!TextUtils.isEmpty(params)) {
            map.put("args", params);
        }
        logThinkingDataEventAds(mAppName + "_click_" + page + "_" + view + "__" + description, map);
    }

    public void logShowEventWithPage(String page, String view, String description, String params) {
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", "show");
        map.put("page", page);
        map.put("action", view + "__" + description);
        map.put("session_step", sessionStep + "");
        if (!TextUtils.isEmpty(params)) {
            map.put("params", params);
        }
        logThinkingDataEvent(mAppName + "_show_" + page + "_" + view + "__" + description, map);
    }

    public void logShowEventWithPageAds(String page, String view, String description, String params) {
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", "show");
        map.put("page", page);
        map.put("action", view + "__" + description);
        map.put("session_step", sessionStep + "");
        if (!TextUtils.isEmpty(params)) {
            map.put("args", params);
        }
        logThinkingDataEventAds(mAppName + "_show_" + page + "_" + view + "__" + description, map);
    }

    /**
     * isSuccess becomes status "1" or "-1"; the name follows the click pattern with "_task_".
     */
    public void logTaskEventWithPage(String page, String view, String description, boolean isSuccess, String params) {
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", "task");
        map.put("page", page);
        map.put("action", view + "__" + description);
        map.put("status", isSuccess ? "1" : "-1");
        map.put("session_step", sessionStep + "");
        if (!TextUtils.isEmpty(params)) {
            map.put("params", params);
        }
        logThinkingDataEvent(mAppName + "_task_" + page + "_" + view + "__" + description, map);
    }

    /**
     * A task event tracked under its own name, e.g. "INIT_AF" or "crash".
     */
    public void logTaskEvent(String eventName, String params) {
        // The name is used exactly as given, with no app prefix, and status is always "1".
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", "task");
        map.put("action", eventName);
        map.put("status", "1");
        map.put("session_step", sessionStep + "");
        if (!TextUtils.isEmpty(params)) {
            map.put("params", params);
        }
        logThinkingDataEvent(eventName, map);
    }

    /**
     * Sent as "appName_show_name" with action set to the name and no page key.
     */
    public void logShowEvent(String name, String params) {
        logPageLessEvent("show", name, params);
    }

    public void logClickEvent(String name, String params) {
        logPageLessEvent("click", name, params);
    }

    /**
     * Shared by logShowEvent and logClickEvent; with app "game", type "click" and name "close" the
     * event is "game_click_close".
     */
    private void logPageLessEvent(String type, String name, String params) {
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", type);
        map.put("action", name);
        map.put("session_step", sessionStep + "");
        if (!TextUtils.isEmpty(params)) {
            map.put("params", params);
        }
        logThinkingDataEvent(mAppName + "_" + type + "_" + name, map);
    }

    public void logPageViewBeginEvent(String page, String params) {
        logPageViewBeginEventWithPage(page, params);
    }

    public void logPageViewEndEvent(String page, String params) {
        logPageViewEndEventWithPage(page, params);
    }

    /**
     * Asks the SDK to send queued data now; does nothing before initialization.
     */
    public void onFlush() {
        if (mThinkingAnalyticsSDK != null) {
            mThinkingAnalyticsSDK.flush();
        }
    }

    /**
     * Ads counterpart of logTaskEventWithPage: params go under "args" and the listener is notified
     * with type "2".
     */
    public void logTaskEventWithPageAds(String page, String view, String description, boolean isSuccess, String params) {
        sessionStep++;
        Map<String, Object> map = getArgs();
        map.put("event_type", "task");
        map.put("page", page);
        map.put("action", view + "__" + description);
        map.put("status", isSuccess ? "1" : "-1");
        map.put("session_step", sessionStep + "");
        if (!TextUtils.isEmpty(params)) {
            map.put("args", params);
        }
        logThinkingDataEventAds(mAppName + "_task_" + page + "_" + view + "__" + description, map);
    }

    /**
     * The first-open time is stored on the first run and read back on later ones, while last_open
     * is always now. A stored value that does not parse as a long throws, and the keys after it
     * are not added, but the object built so far is still sent.
     */
    public void updateUserProperty() {
        JSONObject jsonObject = new JSONObject();
        String timeStamp = ThinkingPrefers.getUserProperty("FIRST_OPEN_APP_TIME_PROPERTY");
        try {
            if (TextUtils.isEmpty(timeStamp)) {
                String time = String.valueOf(System.currentTimeMillis());
                jsonObject.put("first_open_timestamp", System.currentTimeMillis());
                ThinkingPrefers.saveUserProperty("FIRST_OPEN_APP_TIME_PROPERTY", time);
                jsonObject.put("last_open_timestamp", System.currentTimeMillis());
            } else {
                jsonObject.put("first_open_timestamp", Long.parseLong(timeStamp));
                jsonObject.put("last_open_timestamp", System.currentTimeMillis());
            }
            jsonObject.put("zone_offset", ThinkingUtil.getTimeZoneOffset());
            jsonObject.put("appid", mAppId);
            jsonObject.put("app_name", mAppName);
            jsonObject.put("package", mPackageName);
            jsonObject.put("useragent", mUserAgent);
        } catch (Exception e) {
            AsdLog.LogE("打点异常 updateUserProperty Exception = "+e.getMessage());
        }
        // Goes through setProperty, which also stores both timestamps under the tb_ keys for later
        // calls.
        setUserProperty(jsonObject, false);
    }


    /**
     * After this the next launch is tagged "new" and the next event carries session_step "1".
     */
    public void resetSession() {
        ThinkingUtil.setSessionId();
        userSession = ThinkingUtil.getSessionId();
        sessionStep = 0;
        newSession = 0;
    }

    //奖励视频展示次数
    public void increaseRewardShowCount() {
        // user_add adds to the user's numeric property, so each call raises the count by 1 rather
        // than setting it.
        JSONObject jo = new JSONObject();
        try {
            jo.put("ad_reward_show", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserProperty(jo);
    }

    //插屏展示次数
    public void increaseInterstitialShowCount() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ad_inters_show", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserProperty(jo);
    }

    //原生模板广告展示次数
    public void increaseNativeShowCount() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ad_native_show", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserProperty(jo);
    }

    //banner广告展示次数
    public void increaseBannerShowCount() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ad_banner_show", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserProperty(jo);
    }

    //开屏广告展示次数
    public void increaseSplashShowCount() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ad_splash_show", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserProperty(jo);
    }

    //平台广告展示次数
    public void sdkAdShowCount(String key) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(key, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserProperty(jo);
    }

    //平台广告展示次数
    public void sdkAdShowCountAds(String key) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(key, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserPropertyAds(jo);
    }


    /**
     * Non-empty network, campaign, adgroup and creative are sent and cached; a non-empty tracker
     * is only sent, a non-empty installTime only cached. Empty ones keep their earlier values. The
     * flush pushes the update without waiting for the next batch.
     */
    public void updateTrackerNetwork(String network, String campaign, String adgroup, String creative, String tracker, String installTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(network)) {
                jsonObject.put("network", network);
                mAttrNetwork = network;
            }
            if (!TextUtils.isEmpty(campaign)) {
                jsonObject.put("campaign", campaign);
                mAttrCampaign = campaign;
            }
            if (!TextUtils.isEmpty(adgroup)) {
                jsonObject.put("adgroup", adgroup);
                mAttrAdgroup = adgroup;
            }
            if (!TextUtils.isEmpty(creative)) {
                jsonObject.put("creative", creative);
                mAttrCreative = creative;
            }
            if (!TextUtils.isEmpty(tracker)) {
                jsonObject.put("tracker", tracker);
            }
            if (!TextUtils.isEmpty(installTime)) {
                mInstallTime = installTime;
            }
            // setProperty stores network, campaign, adgroup and creative under their tb_ keys for
            // initArgs on the next run; tracker has no stored copy there.
            setUserProperty(jsonObject, false);
            if (mThinkingAnalyticsSDK != null) {
                mThinkingAnalyticsSDK.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A new map is built on each call, so callers can add their own keys. Attribution type, id and
     * af_id are read from QQSDKAttribution at call time; all other values are the cached fields.
     */
    public Map<String, Object> getArgs() {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", mUserId);
        map.put("appid", mAppId);
        map.put("app_name", mAppName);//应用名称
        map.put("package", mPackageName);//应用包名
        map.put("session_id", userSession);
        // Milliseconds since the epoch, sent as a string.
        map.put("event_timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("device_id", mDeviceId);
        map.put("imei", mImei);
        map.put("oaid", mOaId);
        map.put("caid", "");
        map.put("os", "android");
        map.put("os_version", Build.VERSION.RELEASE + "");
        map.put("manufacturer", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("device_model", mUuId);
        map.put("carrier", mCarrier);
        map.put("network_type", mNetworkType);
        map.put("screen_height", mScreenHeight);
        map.put("screen_width", mScreenWidth);
        map.put("screen_scale", mScreenDensity);
        map.put("battery", mCurrentBattery);
        map.put("is_powersave", mIsPowerSave);
        map.put("tdisk_space", mAvailTotalSpace);
        map.put("disk_space", mDiskSpace);
        map.put("t_memory", mTotalMemory);
        map.put("memory", mAvailMemory);
        map.put("cpu_64bits", mCpu64bits);
        map.put("cpu_count", mCpuCount);
        map.put("cpu_type", mCpuType);
        map.put("language_code", mLanguage);//语言
        // language_code and language_name both carry the same value.
        map.put("language_name", mLanguage);
        map.put("country_code", mCountryCode);
        map.put("tbsdk_version", this.mSdkVersion);
        map.put("af_id", QQSDKAttribution.instance().getAfId());
        map.put("ab_group", mAbGroup);
        map.put("is_adlocaltime", mIsAdLocalTime);
        map.put("attribution_type", QQSDKAttribution.instance().getAttributionType());
        map.put("ry_id", mReYunId);
        map.put("adid", mGAdId);
        map.put("attribution_id", QQSDKAttribution.instance().getAttributionId());
        map.put("tb_install_time", mInstallTime);
        map.put("install_time", mInstallTime);
        map.put("attr_network", mAttrNetwork);
        map.put("attr_campaign", mAttrCampaign);
        map.put("attr_adgroup", mAttrAdgroup);
        map.put("attr_creative", mAttrCreative);
        // The only integer value in the map; all the others are strings or cached string fields.
        map.put("sdk_source", 0);
        return map;
    }

    /**
     * Accumulates the attributes merged by getUserAttribute across calls.
     */
    private JSONObject mUserAttribute;

    /**
     * Merges every key of the given object into the shared object as a string value and returns
     * that same shared object; a null argument only returns what has been merged so far. An
     * exception stops the merge partway, keeping the keys already copied.
     */
    public JSONObject getUserAttribute(JSONObject jsonObject) {
        if (mUserAttribute == null) {
            mUserAttribute = new JSONObject();
        }
        if (jsonObject == null) {
            return mUserAttribute;
        }
        try {
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObject.getString(key);
                mUserAttribute.put(key, value);
            }
        } catch (Exception e) {
            Log.e("ads", "getUserAttribute 异常");
        }
        return mUserAttribute;
    }

    /**
     * An empty string is ignored; otherwise it is parsed by ThinkingUtil and handled as the JSON
     * overload.
     */
    public void setUserProperty(String json, boolean isOnce) {
        AsdLog.LogE("jsonObject === " + json);
        if (TextUtils.isEmpty(json)) return;
        setUserProperty(ThinkingUtil.stringToJsonObject(json), isOnce);
    }

    /**
     * 用户属性
     *
     * @param isOnce 是否只设置一次
     */
    public void setUserProperty(JSONObject jsonObject, boolean isOnce) {
        // With isOnce, package and app_version are added and the data goes to user_setOnce;
        // otherwise setProperty merges in the common and cached fields and calls user_set.
        if (mThinkingAnalyticsSDK != null) {
            if (isOnce) {
                if (jsonObject != null) {
                    try {
                        jsonObject.put("package", mPackageName);
                        jsonObject.put("app_version", mAppVersion);
                    } catch (JSONException e) {
                    }
                }
                mThinkingAnalyticsSDK.user_setOnce(jsonObject);
            } else {
                setProperty(jsonObject);
            }
        } else {
            AsdLog.LogE("请先初始化数数");
        }
    }

    /**
     * Same behavior as setUserProperty(JSONObject, boolean).
     */
    public void setUserPropertyAds(JSONObject jsonObject, boolean isOnce) {
        if (mThinkingAnalyticsSDK != null) {
            if (isOnce) {
                if (jsonObject != null) {
                    try {
                        jsonObject.put("package", mPackageName);
                        jsonObject.put("app_version", mAppVersion);
                    } catch (JSONException e) {
                    }
                }
                mThinkingAnalyticsSDK.user_setOnce(jsonObject);
            } else {
                setProperty(jsonObject);
            }
        } else {
            AsdLog.LogE("请先初始化数数");
        }
    }

    /**
     * Every input key is copied with getString, so numbers become strings. For each cached key
     * below, a value present in the input is saved to ThinkingPrefers under "tb_" plus the key,
     * and an absent one is filled from that saved value when non-empty. Example: {"network":"x"}
     * saves tb_network, and a later call with only {"channel":"y"} still sends network "x".
     */
    private void setProperty(JSONObject jsonObject) {
        JSONObject properties = new JSONObject();
        if(jsonObject == null){
            return;
        }
        try {
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObject.getString(key);
                properties.put(key, value);
            }
            // The SDK's distinct id is added only when it is non-empty.
            if(!TextUtils.isEmpty(mThinkingAnalyticsSDK.getDistinctId())){
                properties.put("distinct_id",mThinkingAnalyticsSDK.getDistinctId());
            }
            properties.put("appid", mAppId);
            properties.put("app_name", mAppName);
            properties.put("package", mPackageName);
            properties.put("user_id", mUserId);
            properties.put("app_version", mAppVersion);
            properties.put("tbsdk_version", mSdkVersion);
            String time = "";
            if (jsonObject.has("first_open_timestamp")) {
                time = jsonObject.optString("first_open_timestamp");
                ThinkingPrefers.saveUserProperty("tb_first_open_timestamp", time);
            } else {
                time = ThinkingPrefers.getUserProperty("tb_first_open_timestamp");
                if (!TextUtils.isEmpty(time)) {
                    // A timestamp restored from the cache is sent as a long.
                    properties.put("first_open_timestamp", Long.parseLong(time));
                }
            }
            if (jsonObject.has("last_open_timestamp")) {
                time = jsonObject.optString("last_open_timestamp");
                ThinkingPrefers.saveUserProperty("tb_last_open_timestamp", time);
            } else {
                time = ThinkingPrefers.getUserProperty("tb_last_open_timestamp");
                if (!TextUtils.isEmpty(time)) {
                    properties.put("last_open_timestamp", Long.parseLong(time));
                }
            }
            String network = "";
            if (jsonObject.has("network")) {
                network = jsonObject.optString("network");
                ThinkingPrefers.saveUserProperty("tb_network", network);
            } else {
                network = ThinkingPrefers.getUserProperty("tb_network");
                if (!TextUtils.isEmpty(network)) {
                    properties.put("network", network);
                }
            }
            String campaign = "";
            if (jsonObject.has("campaign")) {
                campaign = jsonObject.optString("campaign");
                ThinkingPrefers.saveUserProperty("tb_campaign", campaign);
            } else {
                campaign = ThinkingPrefers.getUserProperty("tb_campaign");
                if (!TextUtils.isEmpty(campaign)) {
                    properties.put("campaign", campaign);
                }
            }
            String adgroup = "";
            if (jsonObject.has("adgroup")) {
                adgroup = jsonObject.optString("adgroup");
                ThinkingPrefers.saveUserProperty("tb_adgroup", adgroup);
            } else {
                adgroup = ThinkingPrefers.getUserProperty("tb_adgroup");
                if (!TextUtils.isEmpty(adgroup)) {
                    properties.put("adgroup", adgroup);
                }
            }
            String creative = "";
            if (jsonObject.has("creative")) {
                creative = jsonObject.optString("creative");
                ThinkingPrefers.saveUserProperty("tb_creative", creative);
            } else {
                creative = ThinkingPrefers.getUserProperty("tb_creative");
                if (!TextUtils.isEmpty(creative)) {
                    properties.put("creative", creative);
                }
            }
            String pushToken = "";
            if (jsonObject.has("pushtoken")) {
                pushToken = jsonObject.optString("pushtoken");
                ThinkingPrefers.saveUserProperty("tb_pushtoken", pushToken);
            } else {
                pushToken = ThinkingPrefers.getUserProperty("tb_pushtoken");
                if (!TextUtils.isEmpty(pushToken)) {
                    properties.put("pushtoken", pushToken);
                }
            }
            String attributionId = "";
            if (jsonObject.has("attribution_id")) {
                attributionId = jsonObject.optString("attribution_id");
                ThinkingPrefers.saveUserProperty("tb_attribution_id", attributionId);
            } else {
                attributionId = ThinkingPrefers.getUserProperty("tb_attribution_id");
                if (!TextUtils.isEmpty(attributionId)) {
                    properties.put("attribution_id", attributionId);
                }
            }
            // attribution_type is only set when QQSDKAttribution reports "reyun" or "af"; any
            // other type adds no key.
            if(QQSDKAttribution.instance().getAttributionType().equals("reyun")){
                properties.put("attribution_type","reyun");
            }
            String ryId = "";
            if (jsonObject.has("ry_id")) {
                ryId = jsonObject.optString("ry_id");
                ThinkingPrefers.saveUserProperty("tb_ry_id", ryId);
            } else {
                ryId = ThinkingPrefers.getUserProperty("tb_ry_id");
                if (!TextUtils.isEmpty(ryId)) {
                    properties.put("ry_id", ryId);
                }
            }
            if(QQSDKAttribution.instance().getAttributionType().equals("af")){
                properties.put("attribution_type","af");
            }
            String afId = "";
            if (jsonObject.has("af_id")) {
                afId = jsonObject.optString("af_id");
                ThinkingPrefers.saveUserProperty("tb_af_id", afId);
            } else {
                afId = ThinkingPrefers.getUserProperty("tb_af_id");
                if (!TextUtils.isEmpty(afId)) {
                    properties.put("af_id", afId);
                }
            }

            String notify_status = ""; //通知权限
            if (jsonObject.has("notify_status")) {
                notify_status = jsonObject.optString("notify_status");
                ThinkingPrefers.saveUserProperty("tb_notify_status", notify_status);
            } else {
                notify_status = ThinkingPrefers.getUserProperty("tb_notify_status");
                if (!TextUtils.isEmpty(notify_status)) {
                    properties.put("notify_status", notify_status);
                }
            }

            String network_new = "";
            if (jsonObject.has("network_new")) {
                network_new = jsonObject.optString("network_new");
                ThinkingPrefers.saveUserProperty("tb_network_new", network_new);
            } else {
                network_new = ThinkingPrefers.getUserProperty("tb_network_new");
                if (!TextUtils.isEmpty(network_new)) {
                    properties.put("network_new", network_new);
                }
            }
            String mediation_id = "";
            if (jsonObject.has("mediation_id")) {
                mediation_id = jsonObject.optString("mediation_id");
                ThinkingPrefers.saveUserProperty("tb_mediation_id", mediation_id);
            } else {
                mediation_id = ThinkingPrefers.getUserProperty("tb_mediation_id");
                if (!TextUtils.isEmpty(mediation_id)) {
                    properties.put("mediation_id", mediation_id);
                }
            }

            String channel = "";
            if (jsonObject.has("channel")) {
                channel = jsonObject.optString("channel");
                ThinkingPrefers.saveUserProperty("tb_channel", channel);
            } else {
                channel = ThinkingPrefers.getUserProperty("tb_channel");
                if (!TextUtils.isEmpty(channel)) {
                    properties.put("channel", channel);
                }
            }
            String attribution_channel = "";
            if (jsonObject.has("attribution_channel")) {
                attribution_channel = jsonObject.optString("attribution_channel");
                ThinkingPrefers.saveUserProperty("tb_attribution_channel", attribution_channel);
            } else {
                attribution_channel = ThinkingPrefers.getUserProperty("tb_attribution_channel");
                if (!TextUtils.isEmpty(attribution_channel)) {
                    properties.put("attribution_channel", attribution_channel);
                }
            }
            // All properties, input and restored alike, go out in one user_set call.
            mThinkingAnalyticsSDK.user_set(properties);
            AsdLog.LogE("setProperty  Attribute = " + properties.toString());
        } catch (Exception e) {
            AsdLog.LogE("setProperty  mThinkingAnalyticsSDK 异常");
        }
    }

    /**
     * Only events logged after this call carry the new ab_group.
     */
    public void updateUserType(String type) {
        AsdLog.LogE("ab_group = " + type);
        this.mAbGroup = type;
    }

    /**
     * Returns an empty string before initialization.
     */
    public String getDistinctId() {
        String distinctId = "";
        if (this.mThinkingAnalyticsSDK != null) {
            distinctId = mThinkingAnalyticsSDK.getDistinctId();
        }
        return distinctId;
    }

    /**
     * user_add adds the given numeric values to the user's properties; before initialization only
     * an error is logged.
     */
    public void addUserProperty(JSONObject jsonObject) {
        if (mThinkingAnalyticsSDK != null) {
            mThinkingAnalyticsSDK.user_add(jsonObject);
        } else {
            AsdLog.LogE("收仓请先初始化数数");
        }
    }

    /**
     * The string is parsed by ThinkingUtil before it is passed to user_add.
     */
    public void addUserProperty(String json) {
        JSONObject jsonObject = ThinkingUtil.stringToJsonObject(json);
        if (mThinkingAnalyticsSDK != null) {
            mThinkingAnalyticsSDK.user_add(jsonObject);
        } else {
            AsdLog.LogE("收仓请先初始化数数");
        }
    }

    public void addUserPropertyAds(JSONObject jsonObject) {
        if (mThinkingAnalyticsSDK != null) {
            mThinkingAnalyticsSDK.user_add(jsonObject);
        } else {
            AsdLog.LogE("收仓请先初始化数数");
        }
    }

    /**
     * 数仓订阅上报
     *
     * @param iapId      IAP ID
     * @param time       IAP 订阅的时间
     * @param price      IAP 订阅的金额
     * @param currency   IAP 货币
     * @param pageSource IAP 订阅的来源
     */
    public void subscribeAppContent(String iapId, String time, double price, String currency, String pageSource) {
        // Sent as a successful task event whose params are a one-element JSON array; with app
        // "game" the name is "game_task_store_content__subscribe". A price JSONObject rejects,
        // such as NaN, is caught and nothing is logged.
        try {
            JSONArray params = new JSONArray();

            JSONObject param = new JSONObject();
            param.put("sub_iap_id", iapId);
            param.put("sub_time", time);
            param.put("sub_price", price);
            param.put("sub_currency", currency);
            param.put("sub_page_source", pageSource);

            params.put(param);

            logTaskEventWithPage("store", "content", "subscribe", true, params.toString());
        } catch (Exception e) {
            AsdLog.LogE("数仓订阅上报异常 msg = " + e.getMessage());
        }
    }

    /**
     * 数仓购买上报
     *
     * @param iapId      IAP ID
     * @param price      IAP 价格
     * @param currency   IAP 货币
     * @param pageSource IAP 来源
     */
    public void purchaseAppContent(String iapId, double price, String currency, String pageSource) {
        // Same layout as subscribeAppContent, under the name "appName_task_store_content__iap".
        try {
            JSONArray params = new JSONArray();

            JSONObject param = new JSONObject();
            param.put("store_iap_id", iapId);
            param.put("com_iap_price", price);
            param.put("iap_currency", currency);
            param.put("iap_page_source", pageSource);

            params.put(param);

            logTaskEventWithPage("store", "content", "iap", true, params.toString());
        } catch (Exception e) {
            AsdLog.LogE("数仓内购上报异常 msg = " + e.getMessage());
        }
    }

    //实名认证
    public void setUserRealName(String realName) {
        // Calls user_set directly, so none of the common or cached fields from setProperty are
        // added; before initialization nothing is sent and nothing is logged.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("is_fcm_realname", realName);
            if (this.mThinkingAnalyticsSDK != null) {
                this.mThinkingAnalyticsSDK.user_set(jsonObject);
            }
        } catch (Exception e) {
            AsdLog.LogE("数仓上报异常 msg = " + e.getMessage());
        }

    }

    //通关关卡
    public void setUserLevelCount(int count) {
        // Sets the level count as given, replacing the previous value rather than adding to it.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("level_count", count);
            if (this.mThinkingAnalyticsSDK != null) {
                this.mThinkingAnalyticsSDK.user_set(jsonObject);
            }
        } catch (Exception e) {
            AsdLog.LogE("数仓上报异常 msg = " + e.getMessage());
        }

    }

    //任务完成
    public void setUserTaskCount(int count) {
        // Sets task_count as given; before initialization nothing is sent.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("task_count", count);
            if (this.mThinkingAnalyticsSDK != null) {
                this.mThinkingAnalyticsSDK.user_set(jsonObject);
            }
        } catch (Exception e) {
            AsdLog.LogE("数仓上报异常 msg = " + e.getMessage());
        }

    }

    /**
     * Sets works_count as given, through the same direct user_set path.
     */
    public void setUserWorkCount(int count) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("works_count", count);
            if (this.mThinkingAnalyticsSDK != null) {
                this.mThinkingAnalyticsSDK.user_set(jsonObject);
            }
        } catch (Exception e) {
            AsdLog.LogE("数仓上报异常 msg = " + e.getMessage());
        }

    }

    /**
     * type is "1" for map-based custom events, with args set and data null, and "2" for ads
     * events, with data set and args null.
     */
    public interface ThinkingUserEventListener {
        public void onUserDataEvent(String type, String eventName, JSONObject data, Map<String, Object> args);
    }

}
