/*
 * Starts AppsFlyer attribution and forwards its results to QQSDKAnalytics as task events.
 * initAppsFlyer first records the attribution type and an INIT_AF event. It then registers a
 * conversion listener through init and calls start. The conversion callback stores the AppsFlyer
 * uid as a user property. On a first launch it reports an "afresult" event: a one-element JSON
 * array of attribution fields plus the seconds elapsed since init. The start listener reports
 * "request_result" for success or error. The other listener callbacks do nothing.
 */
package com.qq.attribution;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.qq.analytics.ThinkingConstants;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.Loggers;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Analytics2 {

    public void initAppsFlyer(Context context,  String appsFlyerKey) {
        log(" 初始化AF...");
        QQSDKAnalytics.instance().setAttributionType(ThinkingConstants.Enumeration.AF);
        QQSDKAnalytics.instance().logThinkingDataEvent("INIT_AF");
        // The timestamp is captured before init, so the reported duration spans from SDK
        // initialisation to the arrival of conversion data.
        final long startTimeStamp = System.currentTimeMillis();
        AppsFlyerLib.getInstance().init(appsFlyerKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                String status = null;
                String firstLaunch = "";
                try {
                    JSONObject object = new JSONObject();
                    // The uid is saved and set as a user property on every conversion callback.
                    // This happens before af_status is checked, so it runs even when no event is
                    // reported.
                    String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                    QQSDKAnalytics.instance().setAfId(uid);
                    object.put(ThinkingConstants.Args.AFId, uid);
                    QQSDKAnalytics.instance().setUserProperty(object,false);
                    if (conversionData.containsKey("af_status")) {
                        // A value that is not a String throws ClassCastException here. That
                        // exception is caught below, and no event is sent.
                        status = (String) conversionData.get("af_status");
                        JSONObject json = new JSONObject();
                        JSONArray array = new JSONArray();
                        long endTimeStamp = System.currentTimeMillis();
                        // Elapsed milliseconds are converted to seconds as a double. For example,
                        // 2500 ms is recorded as 2.5.
                        json.put(ThinkingConstants.duration, ((double)(endTimeStamp - startTimeStamp)) / 1000.00);
                        json.put("tech", "1");
                        if (conversionData.containsKey("is_first_launch")) {
                            firstLaunch = String.valueOf(conversionData.get("is_first_launch"));
                        }
                        // Only the exact string "Non-organic" takes this branch. Any other status,
                        // including null, falls to the organic branch.
                        if (status != null && status.equals("Non-organic")) {
                            // is_first_launch is compared as the string "true", whether the SDK
                            // supplies it as a string or as a Boolean.
                            if (firstLaunch != null && firstLaunch.equals("true")) {
                                // Each field is copied only when its key is present. Several are
                                // renamed: af_sub1 becomes tracker, af_sub2 becomes
                                // activityPosition, and af_sub3 becomes keyActionPosition.
                                if (conversionData.containsKey("media_source")) {
                                    json.put("network", conversionData.get("media_source"));
                                }
                                if (conversionData.containsKey("af_sub1")) {
                                    json.put("tracker", conversionData.get("af_sub1"));
                                }
                                if (conversionData.containsKey("advertising_id")) {
                                    json.put("advertising_id", conversionData.get("advertising_id"));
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
                                //叠加af_sub2和af_sub3
                                if (conversionData.containsKey("af_sub2")) {
                                    json.put("activityPosition", conversionData.get("af_sub2"));
                                }
                                if (conversionData.containsKey("af_sub3")) {
                                    json.put("keyActionPosition", conversionData.get("af_sub3"));
                                }
                                // The array always holds exactly this one object. Its string form
                                // becomes the event payload.
                                array.put(json);
                                log("af 首次启动，msg = " + array.toString());
                                QQSDKAnalytics.instance().logTaskEventWithPage("ad", "af_content", "afresult", true, array.toString());
                            } else {
                                log("af 非首次启动，不上报任何信息...");
                            }
                        } else {
                            log("af 自然量用户首次启动...firstLaunch = " + firstLaunch);
                            // For organic users on a first launch, the payload is duration, tech
                            // and network "organic". Later launches report nothing.
                            if (firstLaunch != null && firstLaunch.equals("true")) {
                                json.put("network", "organic");
                                array.put(json);
                                QQSDKAnalytics.instance().logTaskEventWithPage("ad", "af_content", "afresult", true, array.toString());
                            }
                        }
                    } else {
                        // Without af_status nothing is reported, although the uid above has
                        // already been stored.
                        log("af_status是空，不做任何事件处理..");
                    }
                } catch (Exception e) {
                    log("af 归因数据处理异常 msg = " + e.getMessage());
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String err) {

            }

            @Override
            public void onConversionDataFail(String error) {

            }
        }, context);

        // start is called right after init, so the listener registered above is in place before
        // the SDK begins its request.
        AppsFlyerLib.getInstance().start(context,appsFlyerKey,new AppsFlyerRequestListener(){

            @Override
            public void onSuccess() {
                Loggers.LogE("af request onSuccess...");
                // The empty error code is skipped by thinkingTaskParams, so the success payload is
                // [{"tech":"1"}].
                QQSDKAnalytics.instance().logTaskEventWithPage("ad", "af_content", "request_result", true, thinkingTaskParams("", "1"));
            }

            @Override
            public void onError(int errorCode, String errorDesc) {
                Loggers.LogE("af request error ...");
                JSONArray array = new JSONArray();
                JSONObject object = new JSONObject();
                try{
                    object.put("tech", "1");
                    // The error payload uses the key error_code, with msg added only when the
                    // description is non-empty. If a put throws, the object is still sent with
                    // whatever fields it already holds.
                    object.put("error_code", errorCode);
                    if(!TextUtils.isEmpty(errorDesc)){
                        object.put("msg", errorDesc);
                    }
                }catch (Exception e){
                    log("thinkingTaskParams == 扩展参数异常");
                }
                array.put(object);
                QQSDKAnalytics.instance().logTaskEventWithPage("ad", "af_content", "request_result", true, array.toString());

            }
        });
    }

    //builds a one-element JSON array holding the non-empty errorcode/tech values
    public String thinkingTaskParams(String errorCode, String tech){
        // When both arguments are empty or null, the result is [{}].
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try{
            if(!TextUtils.isEmpty(errorCode)){
                object.put("errorcode", errorCode);
            }
            if(!TextUtils.isEmpty(tech)){
                object.put("tech", tech);
            }
        }catch (Exception e){
            log("thinkingTaskParams == 扩展参数异常");
        }
        array.put(object);
        return array.toString();
    }

    private void log(Object object) {
        // All messages from this class go through Loggers.LogE, at error level.
        Loggers.LogE(object.toString());
    }

}
