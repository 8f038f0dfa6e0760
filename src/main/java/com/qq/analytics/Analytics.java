/*
 * Wraps the AppsFlyer SDK: it starts the SDK after a delay, turns its conversion data into
 * attribution fields, and forwards custom and purchase events to it. initAppsFlyer schedules the
 * setup on a Handler. On success, the conversion callback logs a task event and passes the raw map
 * to onDelayAF. On a new thread, onDelayAF waits five seconds, re-reads the AppsFlyer ID and
 * derives the network, campaign, adgroup, creative and tracker strings. It pushes these to
 * QQSDKAnalytics, the optional AFNetworkListener and AdsCallbackCenter, and stores the raw map as
 * JSON in shared preferences, which getAfConversionData reads back.
 */
package com.qq.analytics;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.gson.Gson;
import com.qq.control.AdsCallbackCenter;
import com.qq.control.ConfigurationList;
import com.qq.control.QQSDKAnalytics;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.Loggers;
import com.qq.tools.ToolsUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

	private final String TAG = "Analytics";

	/**
	 * Shared instance, null until instance() first runs; being public, it can also be read or
	 * replaced directly.
	 */
	public static Analytics instance;


	/**
	 * Read on the onDelayAF worker thread at the moment attribution is ready, so a listener set
	 * after that point misses that result; null means only AdsCallbackCenter is told.
	 */
	private AFNetworkListener mAFNetworkListener;

	public interface AFNetworkListener {
		void onAFResult(String result);
	}

	/**
	 * Creates the single instance lazily on the first call and returns the same object afterwards.
	 */
	public static Analytics instance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public void setAFNetworkListener(AFNetworkListener listener) {
		this.mAFNetworkListener = listener;
	}

	/**
	 * AF初始化 延迟3秒初始化
	 */
	public void initAppsFlyer(final Context context, final String afDevKey) {
		// The no-argument Handler binds to the calling thread's Looper, so initAppsFlyer must be
		// called from a thread that has one; the body runs on that thread 3000 ms later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Loggers.LogE(" 初始化AF...");
				// The attribution type is set before any AF event is logged or the SDK is started.
				QQSDKAnalytics.instance().setAttributionType("af");
				//初始化 AF
				QQSDKAnalytics.instance().logThinkingDataEventArgs("INIT_AF", "");
				QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "afstart", true, "");
				// Captured before init so both callbacks measure time from SDK setup, not from the
				// 3-second delay.
				final long startTimeStamp = System.currentTimeMillis();
				AppsFlyerLib.getInstance().setCollectOaid(true);
				// Only when the configured country is "cn" (any case) are IMEI and Android ID
				// collection switched on and the minimum session gap set to 2.
				if (ConfigurationList.getJsonRootBean().getCountry().toLowerCase(Locale.ROOT).equals("cn")) {
					AppsFlyerLib.getInstance().setCollectIMEI(true);
					AppsFlyerLib.getInstance().setCollectAndroidID(true);
					AppsFlyerLib.getInstance().setMinTimeBetweenSessions(2);
				}

				AppsFlyerLib.getInstance().init(afDevKey, new AppsFlyerConversionListener() {
					@Override
					public void onConversionDataSuccess(Map<String, Object> conversionData) {
						// Milliseconds as a double; for example, 4250 ms becomes 4.25 in the
						// "duration" field below.
						double duration = System.currentTimeMillis() - startTimeStamp;

						JSONArray jsonArray = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						double seconds = duration / 1000.0;
						try {
							jsonObject.put("duration", seconds);
							jsonObject.put("tech", "1");
							jsonObject.put("result", conversionData.toString());
						} catch (Exception e) {

						}
						jsonArray.put(jsonObject);
						//输出归因成功标识
						QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "afresult", true, jsonArray.toString());
						// Only the success path reaches onDelayAF, so a failed conversion never
						// updates the tracker network or the stored conversion data.
						onDelayAF(context, startTimeStamp, conversionData);
					}

					@Override
					public void onConversionDataFail(String errorMessage) {
						Loggers.LogE("AF " + "onConversionDataFail" + "========" + errorMessage);
						JSONArray jsonArray = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						try {
							// The failure report carries only the message, with no duration or
							// tech field.
							jsonObject.put("msg", errorMessage);
						} catch (Exception e) {

						}
						jsonArray.put(jsonObject);
						//输出归因失败标识
						QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "afresult", false, jsonArray.toString());

					}

					@Override
					public void onAppOpenAttribution(Map<String, String> attributionData) {
						Loggers.LogE("AF " + "onAppOpenAttribution" + "========" + attributionData.toString());
					}

					@Override
					public void onAttributionFailure(String errorMessage) {
						Loggers.LogE("AF " + "onAttributionFailure" + " ========" + errorMessage);
					}
				}, context);
				//监听归因地址请求结果
				AppsFlyerLib.getInstance().start(context, afDevKey, new AppsFlyerRequestListener() {
					@Override
					public void onSuccess() {
						Loggers.LogE("af request onSuccess...");
						//第三方归因sdk请求归因结果成功
						QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "request_result", true, thinkingTaskParams("", "1"));

					}

					@Override
					public void onError(int errorCode, String errorDesc) {
						Loggers.LogE("af request error ... === " + errorDesc);
						JSONArray jsonArray = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("tech", "1");
							jsonObject.put("error_code", errorCode);
							jsonObject.put("msg", errorDesc);
						} catch (Exception e) {
							Loggers.LogE("thinkingTaskParams == 扩展参数异常");
						}
						jsonArray.put(jsonObject);
						//第三方归因sdk请求归因结果失败
						QQSDKAnalytics.instance().logTaskEventWithPage("af", "content", "request_result", false, jsonArray.toString());
					}
				});

				// The UID is read right after start and set as a user property; onDelayAF repeats
				// this read and update after its five-second wait.
				JSONObject setJsonObject = new JSONObject();
				try {
					String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
					QQSDKAnalytics.instance().setAfId(afId);
					setJsonObject.put("af_id", afId);
				} catch (JSONException ignored) {
				}
				//设置 af id
				QQSDKAnalytics.instance().setUserProperty(setJsonObject, false);
				Loggers.LogE("initAppsFlyer:用户id" + AppsFlyerLib.getInstance().getAppsFlyerUID(context));
			}
		}, 3000L);

	}

	//AF数据解析
	private void onDelayAF(final Context context, final long startTimeStamp, final Map<String, Object> conversionData) {
		// A plain thread keeps the five-second sleep off the callback thread; any exception in the
		// body, including a failed cast or JSON put, lands in the outer catch and skips every
		// remaining step.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//延迟5秒
					Thread.sleep(5 * 1000);
					JSONObject setJsonObject = new JSONObject();
					try {
						String afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
						QQSDKAnalytics.instance().setAfId(afId);
						setJsonObject.put("af_id", afId);
					} catch (JSONException ignored) {
					}
					//设置 af id
					QQSDKAnalytics.instance().setUserProperty(setJsonObject, false);

					// Measured after the sleep, so it includes the five seconds; a callback at 2 s
					// gives roughly 7000 ms.
					float duration = System.currentTimeMillis() - startTimeStamp;

					// These defaults stay in place unless af_status is exactly "Non-organic", so
					// an organic install or a missing status reports network "organic" and empty
					// other fields.
					String att_network = "organic";
					String att_campaign = "";
					String att_adgroup = "";
					String att_creative = "";
					String att_tracker = "";
					if (conversionData.containsKey("af_status")) {

						// The value is cast to String; a non-String or null value ends the run in
						// the outer catch before anything is saved or sent.
						String installType = (String) conversionData.get("af_status");

						if (installType.equals("Non-organic")) {
							if (conversionData.containsKey("media_source")) {
								att_network = (String) conversionData.get("media_source");
							} else {
								// A non-organic install without media_source reports an empty
								// network rather than "organic".
								att_network = "";
							}

							String campaign_name = "";
							if (conversionData.containsKey("campaign")) {
								campaign_name = (String) conversionData.get("campaign");
							}
							String campaign_id = "";
							if (conversionData.containsKey("campaign_id")) {
								campaign_id = (String) conversionData.get("campaign_id");
							}
							String adset_name = "";
							if (conversionData.containsKey("af_adset")) {
								adset_name = (String) conversionData.get("af_adset");
							}

							String adset_id = "";
							if (conversionData.containsKey("af_adset_id")) {
								adset_id = (String) conversionData.get("af_adset_id");
							}
							String ad_group_name = "";
							if (conversionData.containsKey("af_ad")) {
								ad_group_name = (String) conversionData.get("af_ad");
							}
							String ad_group_id = "";
							if (conversionData.containsKey("af_ad_id")) {
								ad_group_id = (String) conversionData.get("af_ad_id");
							}

							String af_sub1 = "";
							if (conversionData.containsKey("af_sub1")) {
								af_sub1 = (String) conversionData.get("af_sub1");
							}

							// Each field pairs a name with its id, so campaign "Spring" with
							// campaign_id "123" gives "Spring(123)", a missing id gives
							// "Spring()", and a missing name leaves the field empty even if an id
							// exists.
							if (!TextUtils.isEmpty(campaign_name)) {
								att_campaign = campaign_name + "(" + campaign_id + ")";
							}
							if (!TextUtils.isEmpty(adset_name)) {
								att_adgroup = adset_name + "(" + adset_id + ")";
							}
							if (!TextUtils.isEmpty(ad_group_name)) {
								att_creative = ad_group_name + "(" + ad_group_id + ")";
							}
							att_tracker = af_sub1;
						}

						// The whole map is saved whenever af_status is present, organic or not;
						// without af_status an empty string is stored, so readers cannot tell that
						// case from never having saved.
						String af_conversion_data = new Gson().toJson(conversionData);
						saveAfConversionData(af_conversion_data);

					} else {
						saveAfConversionData("");
					}

					// QQSDKAnalytics is updated before the listener and AdsCallbackCenter are
					// notified.
					QQSDKAnalytics.instance().updateTrackerNetwork(att_network, att_campaign, att_adgroup, att_creative, att_tracker);

					/**
					 * 通知归因结果
					 */
					JSONObject attribution = new JSONObject();
					attribution.put("att_network", att_network);
					attribution.put("att_campaign", att_campaign);
					attribution.put("att_adgroup", att_adgroup);
					attribution.put("att_creative", att_creative);
					attribution.put("att_tracker", att_tracker);
					// Runs on the worker thread, not the main thread, so the listener must hand UI
					// work off itself.
					if (mAFNetworkListener != null) {
						mAFNetworkListener.onAFResult(attribution.toString());
					}
					// Sent whether or not a listener is set, with the same JSON string.
					AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.AttributionObject.toString(), attribution.toString());

					JSONArray jsonArray = new JSONArray();
					JSONObject jsonObject = new JSONObject();
					// For example, 7300 ms becomes 7.3.
					float seconds = duration / 1000f;
					try {
						jsonObject.put("duration", seconds);
						// Only the listed keys are copied, each only when present, with its value
						// passed through unchanged.
						if (conversionData.containsKey("is_first_launch")) {
							jsonObject.put("is_first_launch", conversionData.get("is_first_launch"));
						}
						if (conversionData.containsKey("af_status")) {
							jsonObject.put("af_status", conversionData.get("af_status"));
						}
						if (conversionData.containsKey("af_message")) {
							jsonObject.put("af_message", conversionData.get("af_message"));
						}
						if (conversionData.containsKey("campaign")) {
							jsonObject.put("campaign", conversionData.get("campaign"));
						}
						if (conversionData.containsKey("campaign_id")) {
							jsonObject.put("campaign_id", conversionData.get("campaign_id"));
						}
						if (conversionData.containsKey("adgroup")) {
							jsonObject.put("adgroup", conversionData.get("adgroup"));
						}
						if (conversionData.containsKey("adgroup_id")) {
							jsonObject.put("adgroup_id", conversionData.get("adgroup_id"));
						}
						if (conversionData.containsKey("adset")) {
							jsonObject.put("adset", conversionData.get("adset"));
						}
						if (conversionData.containsKey("adset_id")) {
							jsonObject.put("adset_id", conversionData.get("adset_id"));
						}
						if (conversionData.containsKey("af_cpi")) {
							jsonObject.put("af_cpi", conversionData.get("af_cpi"));
						}
						if (conversionData.containsKey("match_type")) {
							jsonObject.put("match_type", conversionData.get("match_type"));
						}
						if (conversionData.containsKey("advertising_id")) {
							jsonObject.put("advertising_id", conversionData.get("advertising_id"));
						}
						if (conversionData.containsKey("media_source")) {
							jsonObject.put("media_source", conversionData.get("media_source"));
						}

					} catch (JSONException e) {

					}

					// Logs every key and value of the raw map, not just the copied subset.
					Set<String> set = conversionData.keySet();
					for (String str : set) {
						Loggers.LogE("键：" + str + "===值:" + conversionData.get(str));
					}

					jsonArray.put(jsonObject);
					// Logged as a one-element array holding the summary object.
					QQSDKAnalytics.instance().logThinkingDataEventArgs("INIT_AF_RESULT", jsonArray.toString());
				} catch (Exception e) {
					Loggers.LogE("初始化AF.....异常" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * appflyer   固定事件点
	 */
	public void logAppFlyerEvent(String eventName) {
		// Sends the event with a null value map.
		AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, null);

	}

	/**
	 * appflyer  自定义事件
	 */
	public void logAppFlyerEvent(String eventName, String eventValues) {
        /*
          参数json  遍历成map集合
         */
		try {
			// Invalid JSON yields an empty map rather than an exception, so the event is still
			// logged, just without values; failures thrown by logEvent are caught and logged.
			Map<String, Object> eventValueMap = getMapForJson(eventValues);
			AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, eventValueMap);
		} catch (Exception e) {
			Loggers.LogE("logAppFlyerEvent.....异常" + e.getMessage());
		}
	}

	/**
	 * appflyer  自定义事件
	 */
	public void logAppFlyerEvent(String eventName, Map<String, Object> eventValues) {
		AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, eventValues);
	}

	/**
	 * appflyer  purchase  事件
	 */
	public void logAppFlyerRevenue(String eventName, String content_id, double revenue, String currency) {
		// Fills the AF purchase keys for content id, revenue and currency; revenue is boxed as a
		// Double.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_content_id", content_id);
		eventValue.put("af_revenue", revenue);
		eventValue.put("af_currency", currency);

		AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, eventValue);
	}

	/**
	 * 内购请求参数  AF
	 *
	 * @param eventName    String  事件名称
	 * @param content_id   String  充值的商品 ID
	 * @param order_id     String  订单的事务 ID
	 * @param Success_flag bool    作为 af_is_price_above_six 上报
	 * @param revenue      Number  商品总价
	 * @param currency     String  货币代号  示例 : USD
	 */
	public void logAppFlyerRevenue(String eventName, String content_id, String order_id, boolean Success_flag, double revenue, String currency) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_content_id", content_id);
		eventValue.put("af_order_id", order_id);
		// The flag is sent exactly as passed; no price is compared here.
		eventValue.put("af_is_price_above_six", Success_flag);
		eventValue.put("af_revenue", revenue);
		eventValue.put("af_currency", currency);
		AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, eventValue);

	}

	/**
	 * Copies only the top-level keys of the parsed object, leaving nested values as JSONObject or
	 * JSONArray. On any parse failure, including null input, it logs the error and returns the map
	 * filled so far, which is empty, so the result is never null.
	 */
	public static Map<String, Object> getMapForJson(String jsonStr) {
		JSONObject jsonObject;
		Map<String, Object> valueMap = new HashMap<String, Object>();
		try {
			jsonObject = new JSONObject(jsonStr);
			@SuppressWarnings("unchecked")
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			while (keyIter.hasNext()) {
				key = keyIter.next();
				valueMap.put(key, jsonObject.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Loggers.LogE(e.toString());
		}
		return valueMap;
	}


	/**
	 * Builds a one-element JSON array and omits each empty argument, so ("", "") gives [{}] and
	 * ("", "1") gives [{"tech":"1"}].
	 */
	private String thinkingTaskParams(String error_code, String tech) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			if (!TextUtils.isEmpty(error_code)) {
				jsonObject.put("errorcode", error_code);
			}
			if (!TextUtils.isEmpty(tech)) {
				jsonObject.put("tech", tech);
			}
		} catch (Exception e) {
			Log.e(TAG, "thinkingTaskParams == 扩展参数异常");
		}
		jsonArray.put(jsonObject);
		return jsonArray.toString();
	}

	private void saveAfConversionData(String conversionDataString) {
		// When no preferences object is available, the save is silently skipped.
		if (CommPrefersUtils.getSharedPreferences() != null) {
			CommPrefersUtils.getSharedPreferences().edit().putString("af_conversion_data", conversionDataString).apply();
		}
	}

	public String getAfConversionData() {
		if (CommPrefersUtils.getSharedPreferences() != null) {
			// Returns "" when nothing was stored; the fallback below covers a missing preferences
			// object.
			return CommPrefersUtils.getSharedPreferences().getString("af_conversion_data", "");
		}
		return "";
	}
}
