package com.qq.control.Interface;

import android.content.Context;

import org.json.JSONObject;

/**
 * Analytics contract. Events with a "WithPage" suffix also carry the page they happen on, and
 * click, show and task events the view and description of the action.
 */
public interface IAnalytics {

    void setSdkVersion(String sdkVersion);

    String getSdkVersion();

    void purchaseAppContent(String iapId, double price, String currency, String pageSource);

    void logShowEvent(String name, String params);
    void logShowEventWithPage(String page, String view, String description, String params);

    void logClickEvent(String name, String params);
    void logClickEventWithPage(String page, String view, String description, String params);

    void logPageViewBeginEvent(String page, String params);
    void logPageViewBeginEventWithPage(String page, String data);

    void logPageViewEndEvent(String page, String params);
    void logPageViewEndEventWithPage(String page, String data);

    void logLaunchEventWithType(String type, String reason, String data);

    void logTaskEvent(String eventName, String params);
    /**
     * The isSuccess flag records whether the task succeeded, and it is forwarded unchanged.
     */
    void logTaskEventWithPage(String page, String view, String description, boolean isSuccess, String params);
    void subscribeAppContent(String iapId, String time, double price, String currency, String pageSource);
    void setUserProperty(String json, boolean isOnce);

    void setOaId(String oaId);

    String getOaId();

    String getDistinctId();

    String getGAdId();

    void addUserProperty(JSONObject properties);

    /**
     * isOnce sets the properties only where none is set yet (setOnce); false overwrites them.
     */
    void setUserProperty(JSONObject properties, boolean isOnce);

    void addUserProperty(String json);
    /**
     * Must be called before any logging so the tracker has an account and a server to send to.
     */
    void initThinkingData(Context context, String appName, String appId, String serverUrl);

    void applicationDidBecomeActive();

    void applicationDidEnterBackground();
    long getFirstInstallDate();

    void onFlush();

    void setThinkingDataDebugLog();

    void updateTrackerNetwork(String network, String campaign, String adgroup, String creative, String tracker, String installTime);

}
