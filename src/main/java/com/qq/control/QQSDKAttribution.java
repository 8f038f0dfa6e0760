/*
 * Manages two optional attribution backends, "af" and "dk". Each is loaded by reflection and used
 * through IAttribution. checkAfAttribution() gets the af backend from a static instance() method,
 * and checkDkAttribution() builds the dk backend with its no-argument constructor. Each success
 * sets its own static flag. Every init, start, log and get method checks the matching flag, and
 * when it is unset it only logs an error. The static attrType string, set through
 * setAttributionType, decides where getAttributionId reads the id from.
 */
package com.qq.control;

import android.app.Activity;
import android.content.Context;

import com.qq.control.Interface.IAttribution;
import com.qq.tools.Util_Loggers;

import java.util.Map;

/**
 * 统一归因统计管理类
 *
 */
public class QQSDKAttribution {
    public static final String attributionVer = "3";
    /**
     * Public and static, so any code can read or replace it; it must not be null, because
     * getAttributionId calls equals on it.
     */
    public static String attrType = "";

    private static QQSDKAttribution QQSDKAttributionInstance = null;
    /**
     * Each flag is set only after its own check method succeeds and is never cleared, so one
     * backend can be active while the other is not.
     */
    private static boolean afEnable = false;
    private static boolean dkEnable = false;
    /**
     * Backend class names; if either class is absent, its check returns false and its calls only
     * log.
     */
    private static final String INVOKE_AF_CLASS_NAME = "com.qq.attribution.AfAttribution";
    private static final String INVOKE_DK_CLASS_NAME = "com.qq.attribution.DkAttribution";

    Class afClass = null;
    Class dkClass = null;

    IAttribution iAttributionaf = null;
    IAttribution iAttributiondk = null;

    // 单例模式
    public static QQSDKAttribution instance() {
        if (null == QQSDKAttributionInstance) {
            QQSDKAttributionInstance = new QQSDKAttribution();
        }
        return QQSDKAttributionInstance;
    }

    // 初始化
    protected boolean checkAfAttribution() {
        try {
            afClass = Class.forName(INVOKE_AF_CLASS_NAME);
            // Same pattern as analytics: the static instance() method is invoked and its result
            // cast to IAttribution, and any failure is caught and gives false.
            iAttributionaf = (IAttribution) afClass.getMethod("instance").invoke(afClass);
        } catch (Exception e) {
            Util_Loggers.LogE("iAttributionaf反射异常 Exception = " + e.toString());
            return false;
        }
        afEnable = true;
        return true;
    }

    protected boolean checkDkAttribution() {
        try {
            dkClass = Class.forName(INVOKE_DK_CLASS_NAME);
            // The dk backend is created directly, so it needs an accessible no-argument
            // constructor; each successful call replaces the previous object.
            iAttributiondk = (IAttribution) dkClass.newInstance();
        } catch (Exception e) {
            Util_Loggers.LogE("iAttributiondk反射异常 Exception = " + e.toString());
            return false;
        }
        dkEnable = true;
        return true;
    }

    /**
     * Both init methods should run after their check method and before the matching start method,
     * which takes an Activity.
     */
    protected void initDkAttribution(Context appContext, String domain) {
        if (true == dkEnable) {
            iAttributiondk.initAttribution(appContext, domain);
        } else {
            Util_Loggers.LogE("intAttribution failed ,归因依赖未接入！");
        }
    }

    protected void startDkAttribution(Activity activity) {
        if (true == dkEnable) {
            iAttributiondk.startAttribution(activity);
        } else {
            Util_Loggers.LogE("startAttribution failed ,归因依赖未接入！");
        }
    }

    protected void setAttributionType(String type) {
        // Only stores and logs the value; it neither checks it nor loads a backend.
        attrType = type;
        Util_Loggers.LogE("setAttributionType f====" + attrType);
    }

    public String getAttributionType() {
        return attrType;
    }

    public String getAttributionId() {

        String attributionId = "";

        // For "af" the id comes from the af backend, or is "" if af is disabled; "dk" uses the
        // analytics distinct id rather than the dk backend; any other value, including the default
        // "", gives "".
        if (attrType.equals("af")) {
            attributionId = instance().getAfId();

        } else if (attrType.equals("dk")) {
            attributionId = QQSDKAnalytics.instance().getDistinctId();

        } else {
            attributionId = "";
        }

        return attributionId;
    }

    public void setAFActiveEvent(String activeEvent) {

        if (true == afEnable) {
            iAttributionaf.setAFActiveEvent(activeEvent);
        } else {
            Util_Loggers.LogE("setAFActiveEvent failed ,归因依赖未接入！");
        }
    }

    protected void initAfAttribution(Context appContext, String appsFlyerKey) {

        if (true == afEnable) {
            iAttributionaf.initAttribution(appContext, appsFlyerKey);
        } else {
            Util_Loggers.LogE("intAttribution failed ,归因依赖未接入！");
        }
    }

    protected void startAfAttribution(Activity activity) {
        if (true == afEnable) {
            iAttributionaf.startAttribution(activity);
        } else {
            Util_Loggers.LogE("startAttribution failed ,归因依赖未接入！");
        }
    }

    /**
     * The three logAppFlyerEvent overloads differ only in payload (a key and value, a map, or the
     * name alone), and each is forwarded unchanged.
     */
    public void logAppFlyerEvent(String key, String value) {
        if (true == afEnable) {
            iAttributionaf.logAppFlyerEvent(key, value);
        } else {
            Util_Loggers.LogE("logAppFlyerEvent failed ,归因依赖未接入！");
        }
    }

    public void logAppFlyerEvent(String eventName, Map<String, Object> eventValues) {

        if (true == afEnable) {
            iAttributionaf.logAppFlyerEvent(eventName, eventValues);
        } else {
            Util_Loggers.LogE("logAppFlyerEvent failed ,归因依赖未接入！");
        }
    }

    public void logAppFlyerEvent(String eventName) {

        if (true == afEnable) {
            iAttributionaf.logAppFlyerEvent(eventName);
        } else {
            Util_Loggers.LogE("logAppFlyerEvent failed ,归因依赖未接入！");
        }
    }

    public void logAppFlyerRevenue(String eventName, String id, double price, String currency) {

        if (true == afEnable) {
            iAttributionaf.logAppFlyerRevenue(eventName, id, price, currency);
        } else {
            Util_Loggers.LogE("logAppFlyerRevenue failed ,归因依赖未接入！");
        }
    }

    public void logAppFlyerRevenue(String eventName, String id, String orderId, boolean priceStatus, double price, String currency) {

        if (true == afEnable) {
            iAttributionaf.logAppFlyerRevenue(eventName, id, orderId, priceStatus, price, currency);
        } else {
            Util_Loggers.LogE("logAppFlyerRevenue failed ,归因依赖未接入！");
        }
    }

    public String getAfConversionData() {

        // Returns "" when af is disabled, so an empty result also means the backend is missing.
        String conversionData = "";

        if (true == afEnable) {
            conversionData = iAttributionaf.getAfConversionData();
        } else {
            Util_Loggers.LogE("getAfConversionData failed ,归因依赖未接入！");
        }

        return conversionData;
    }

    public String getAfId() {

        // Also used by getAttributionId when attrType is "af".
        String afId = "";

        if (true == afEnable) {
            afId = iAttributionaf.getAfId();
        } else {
            Util_Loggers.LogE("getAfId contentPackages  = false");
        }

        return afId;
    }

}
