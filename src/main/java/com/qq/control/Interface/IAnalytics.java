package com.qq.control.Interface;

import android.content.Context;

import org.json.JSONObject;

/**
 * Analytics contract. Events with a "WithPage" suffix carry a scene and product id in addition to
 * the network name.
 */
public interface IAnalytics {

    void setSdkVersion(String sdkVersion);

    String getSdkVersion();

    void purchaseAppContent(String currency, double price, String orderId, String root);

    void logShowEvent(String adnName, String sdkVersion);
    void logShowEventWithPage(String scene, String productId, String adnName, String sdkVersion);

    void logClickEvent(String adnName, String sdkVersion);
    void logClickEventWithPage(String scene, String productId, String adnName, String sdkVersion);

    void logPageViewBeginEvent(String adnName, String sdkVersion);
    void logPageViewBeginEventWithPage(String scene, String productId);

    void logPageViewEndEvent(String adnName, String sdkVersion);
    void logPageViewEndEventWithPage(String scene, String productId);

    void logLaunchEventWithType(String adnName, String type, String sdkVersion);

    void logTaskEvent(String adnName, String sdkVersion);
    /**
     * The result flag records whether the task succeeded, and it is forwarded unchanged.
     */
    void logTaskEventWithPage(String scene, String productId, String adnName, boolean result, String sdkVersion);
    void subscribeAppContent(String currency, String productId, double price, String receipt, String receiptType);
    void setUserProperty(String property, boolean value);

    void setOaId(String oaId);

    String getOaId();

    String getDistinctId();

    String getGAdId();

    void addUserProperty(JSONObject properties);

    /**
     * The flag selects the variant of the property write. Its exact meaning depends on the
     * implementation.
     */
    void setUserProperty(JSONObject properties, boolean flag);

    void addUserProperty(String key);
    /**
     * Must be called before any logging so the tracker has an account and a server to send to.
     */
    void initThinkingData(Context context,String accountid,String serverUrls,String debugLog);

    void applicationDidBecomeActive();

    void applicationDidEnterBackground();
    long getFirstInstallDate();

    void onFlush();

    void setThinkingDataDebugLog();

    void updateTrackerNetwork(String networkName, String adType, String adUnitId,String placementId, String currency, String tech);

}
