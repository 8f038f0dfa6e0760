/*
 * Wraps an optional analytics backend that is found at runtime by reflection and used through the
 * IAnalytics interface. checkAnalytics() has to succeed first, because it loads
 * com.qq.analytics.ThinkingManager, takes its singleton and sets the static analyticsEnable flag.
 * Every public method forwards to iAnalytics only when that flag is set. Otherwise it logs an
 * error, and getters return 0 or an empty string. initThinkingData also keeps a
 * new-versus-old-user marker in Util_CommPrefers, and it does this whether or not the backend is
 * present.
 */
package com.qq.control;

import android.content.Context;

import com.qq.control.Interface.IAnalytics;
import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;

import org.json.JSONObject;

/**
 * 数据分析接口统一管理类
 *
 */
public class QQSDKAnalytics {
    /**
     * Constant version tag for the analytics facade; nothing here reads it.
     */
    public static final String analyticsVer = "2";
    private static QQSDKAnalytics QQSDKAnalyticsInstance = null;
    /**
     * Static and set only by a successful checkAnalytics(); every method below checks it before
     * touching iAnalytics.
     */
    private static boolean analyticsEnable = false;
    /**
     * Fully qualified name of the backend class; if the class is not on the classpath,
     * checkAnalytics() fails and all calls fall back to logging.
     */
    private static final String INVOKE_CLASS_NAME = "com.qq.analytics.ThinkingManager";

    /**
     * Both fields are filled only by checkAnalytics(); iAnalytics stays null until then, which is
     * why every call tests the flag first.
     */
    Class analyticsClass = null;
    IAnalytics iAnalytics = null;

    // 单例模式
    public static QQSDKAnalytics instance() {
        // Lazy singleton; because there is only one instance, the static flag and the instance
        // field iAnalytics stay in step.
        if (null == QQSDKAnalyticsInstance) {
            QQSDKAnalyticsInstance = new QQSDKAnalytics();
        }
        return QQSDKAnalyticsInstance;
    }

    // 初始化
    protected boolean checkAnalytics() {
        try {
            // Any failure here (class not found, no instance() method, or a result that is not an
            // IAnalytics) lands in the catch, returns false and leaves the flag unchanged.
            analyticsClass = Class.forName(INVOKE_CLASS_NAME);
            // Calls the backend's static instance() method; for a static method the receiver
            // passed to invoke is ignored.
            iAnalytics = (IAnalytics) analyticsClass.getMethod("instance").invoke(analyticsClass);
        } catch (Exception e) {
            Util_Loggers.LogE("ThinkingManager反射异常 Exception = " + e.toString());
            return false;
        }
        // Set only after both reflection steps succeed; nothing in this class sets it back to
        // false.
        analyticsEnable = true;
        return true;
    }

    /**
     * The user marker is handled before the backend check, so it is written even when analytics is
     * unavailable.
     */
    protected void initThinkingData(Context context, String appName, String appId, String url) {
        // 已有安装时间（或读取失败）时，不再视为新用户
        boolean oldUser = false;
        try {

            // A nonzero stored install time means the app has run before; the default 0 means no
            // value has been saved yet.
            if (0 != Util_CommPrefers.getLong("tb_installTime", 0)) {
                oldUser = true;
            }

        } catch (Exception e) {
            Util_Loggers.LogE(" initThinkingData Exception = " + e.getMessage());
            // A failed read is treated as an old user, so the marker is cleared rather than left
            // unknown.
            oldUser = true;
        }

        // Only writes false; for a new user (stored time 0) nothing is written and any earlier
        // value of IS_ABTEST_NEWUEER stays.
        if (oldUser) {
            Util_CommPrefers.putBoolean("IS_ABTEST_NEWUEER", false);
        }

        if (analyticsEnable) {
            iAnalytics.initThinkingData(context, appName, appId, url);
        } else {
            Util_Loggers.LogE("initThinkingData contentPackages  = false");
        }
    }

    public void applicationDidEnterBackground() {

        if (analyticsEnable) {
            // Lifecycle hooks: the host calls these when the app goes to the background or becomes
            // active, and they pass straight through to the backend.
            iAnalytics.applicationDidEnterBackground();
        } else {
            Util_Loggers.LogE("applicationDidEnterBackground contentPackages  = false");
        }
    }

    public void applicationDidBecomeActive() {

        if (analyticsEnable) {
            iAnalytics.applicationDidBecomeActive();
        } else {
            Util_Loggers.LogE("applicationDidBecomeActive contentPackages  = false");
        }
    }

    public void logLaunchEventWithType(String type, String reason, String ext) {
        if (analyticsEnable) {
            iAnalytics.logLaunchEventWithType(type, reason, ext);
        } else {
            Util_Loggers.LogE("logLaunchEventWithType contentPackages  = false");
        }
    }

    public void logTaskEvent(String eventName, String ext) {

        if (analyticsEnable) {
            iAnalytics.logTaskEvent(eventName, ext);
        } else {
            Util_Loggers.LogE("logTaskEvent contentPackages  = false");
        }
    }

    public void logShowEvent(String eventName, String ext) {

        if (analyticsEnable) {
            iAnalytics.logShowEvent(eventName, ext);
        } else {
            Util_Loggers.LogE("logShowEvent contentPackages  = false");
        }
    }

    public void logClickEvent(String eventName, String ext) {

        if (analyticsEnable) {
            iAnalytics.logClickEvent(eventName, ext);
        } else {
            Util_Loggers.LogE("logClickEvent contentPackages  = false");
        }

    }

    public void logPageViewBeginEvent(String eventName, String ext) {

        if (analyticsEnable) {
            iAnalytics.logPageViewBeginEvent(eventName, ext);
        } else {
            Util_Loggers.LogE("logPageViewBeginEvent contentPackages  = false");
        }
    }

    // 手动上报
    public void onFlush() {
        if (analyticsEnable) {
            // Asks the backend to report queued events now instead of waiting for its own
            // schedule.
            iAnalytics.onFlush();
        } else {
            Util_Loggers.LogE("applicationDidEnterBackground contentPackages  = false");
        }
    }

    public void logPageViewEndEvent(String eventName, String ext) {

        if (analyticsEnable) {
            iAnalytics.logPageViewEndEvent(eventName, ext);
        } else {
            Util_Loggers.LogE("logPageViewEndEvent contentPackages  = false");
        }
    }

    public void logPageViewBeginEventWithPage(String page, String ext) {
        if (analyticsEnable) {
            iAnalytics.logPageViewBeginEventWithPage(page, ext);
        } else {
            Util_Loggers.LogE("logPageViewBeginEventWithPage contentPackages  = false");
        }
    }

    public void logPageViewEndEventWithPage(String page, String ext) {
        if (analyticsEnable) {
            iAnalytics.logPageViewEndEventWithPage(page, ext);
        } else {
            Util_Loggers.LogE("logPageViewEndEventWithPage contentPackages  = false");
        }
    }

    public long getFirstInstallDate() {

        // Returns 0 when analytics is off, so callers cannot tell that apart from a real zero
        // timestamp.
        long firstInstallDate = 0;

        if (analyticsEnable) {
            firstInstallDate = iAnalytics.getFirstInstallDate();
        } else {
            Util_Loggers.LogE("getFirstInstallDate contentPackages  = false");
        }

        return firstInstallDate;
    }

    public void logTaskEventWithPage(String page, String container, String eventName, boolean status, String ext) {
        if (analyticsEnable) {
            iAnalytics.logTaskEventWithPage(page, container, eventName, status, ext);
        } else {
            Util_Loggers.LogE("logTaskEventWithPage contentPackages  = false");
        }
    }

    public void logShowEventWithPage(String page, String container, String eventName, String ext) {
        if (analyticsEnable) {
            iAnalytics.logShowEventWithPage(page, container, eventName, ext);
        } else {
            Util_Loggers.LogE("logShowEventWithPage contentPackages  = false");
        }
    }

    public void logClickEventWithPage(String page, String container, String eventName, String ext) {
        if (analyticsEnable) {
            iAnalytics.logClickEventWithPage(page, container, eventName, ext);
        } else {
            Util_Loggers.LogE("logClickEventWithPage contentPackages  = false");
        }
    }

    public void setUserProperty(JSONObject properties, boolean isOnce) {
        if (analyticsEnable) {
            iAnalytics.setUserProperty(properties, isOnce);
        } else {
            Util_Loggers.LogE("setUserProperty contentPackages  = false");
        }
    }

    public void setUserProperty(String properties, boolean isOnce) {
        // Logs the raw string before the flag check, so it is logged even when the backend is
        // absent.
        Util_Loggers.LogE("jsonObject === " + properties);
        if (analyticsEnable) {
            iAnalytics.setUserProperty(properties, isOnce);
        } else {
            Util_Loggers.LogE("setUserProperty Unity用 contentPackages  = false");
        }
    }

    public void updateTrackerNetwork(String network, String campaign, String adGroup, String creative, String tracker, String installTime) {

        if (analyticsEnable) {
            iAnalytics.updateTrackerNetwork(network, campaign, adGroup, creative, tracker, installTime);
        } else {
            Util_Loggers.LogE("updateTrackerNetwork contentPackages  = false");
        }
    }

    public String getDistinctId() {
        // Falls back to an empty string; QQSDKAttribution.getAttributionId returns this value for
        // the "dk" type.
        String distinctId = "";

        if (analyticsEnable) {
            distinctId = iAnalytics.getDistinctId();
        } else {
            Util_Loggers.LogE("getDistinctId contentPackages  = false");
        }

        return distinctId;
    }

    public String getOaId() {

        // Empty string when analytics is off; the error log here reuses the getFirstInstallDate
        // label.
        String oaId = "";

        if (analyticsEnable) {
            oaId = iAnalytics.getOaId();
        } else {
            Util_Loggers.LogE("getFirstInstallDate contentPackages  = false");
        }

        return oaId;
    }

    public void setOaId(String id) {

        if (analyticsEnable) {
            iAnalytics.setOaId(id);
        } else {
            Util_Loggers.LogE("setUserProperty contentPackages  = false");
        }
    }

    public String getGAdId() {

        String gadid = "";

        if (analyticsEnable) {
            gadid = iAnalytics.getGAdId();
        } else {
            Util_Loggers.LogE("getGAdId contentPackages  = false");
        }

        return gadid;
    }

    public void subscribeAppContent(String productId, String time, double price, String currency, String source) {
        if (analyticsEnable) {
            iAnalytics.subscribeAppContent(productId, time, price, currency, source);
        } else {
            Util_Loggers.LogE("subscribeAppContent contentPackages  = false");
        }
    }

    public void purchaseAppContent(String productId, double price, String currency, String source) {
        if (analyticsEnable) {
            iAnalytics.purchaseAppContent(productId, price, currency, source);
        } else {
            Util_Loggers.LogE("purchaseAppContent contentPackages  = false");
        }
    }

    public void addUserProperty(JSONObject property) {

        if (analyticsEnable) {
            iAnalytics.addUserProperty(property);
        } else {
            Util_Loggers.LogE("addUserProperty contentPackages  = false");
        }
    }

    // 增加用户属性，Unity用接口
    public void addUserProperty(String property) {

        // String overload of addUserProperty; the backend parses the text, while the JSONObject
        // overload above passes an object.
        if (analyticsEnable) {
            iAnalytics.addUserProperty(property);
        } else {
            Util_Loggers.LogE("addUserProperty Unity使用 contentPackages  = false");
        }
    }

    // 开启调试日志，Unity用接口
    public void setThinkingDataDebugLog() {
        if (analyticsEnable) {
            iAnalytics.setThinkingDataDebugLog();
        } else {
            Util_Loggers.LogE("setThinkingDataDebugLog Unity使用 contentPackages  = false");
        }
    }

    public void setSdkVersion(String version) {
        if (analyticsEnable) {
            iAnalytics.setSdkVersion(version);
        } else {
            Util_Loggers.LogE("setSdkVersion contentPackages  = false");
        }
    }

    public String getSdkVersion() {

        // Empty string means the backend is absent, or it returned an empty version.
        String sdkVersion = "";

        if (analyticsEnable) {
            sdkVersion = iAnalytics.getSdkVersion();
        } else {
            Util_Loggers.LogE("getSdkVersion contentPackages  = false");
        }

        return sdkVersion;
    }

}
