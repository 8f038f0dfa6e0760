/*
 * Sends one asynchronous GET per requestConfig call and records the outcome in volatile fields
 * that ABTest reads from its own thread. requestTime marks the start, finish sets responseCode and
 * queues the report, and only a parsed reply sets testConfigBean and initABSuccess. OkHttp runs
 * the callbacks on its own threads, so the report list is copy-on-write and can be read while
 * entries are added.
 */
package com.qq.tools.gruoptest;

import com.google.gson.Gson;
import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.gruoptest.abBean.TestConfigBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the A/B tests and remote config from the config's domain (GET with the app's package,
 * version and channel) and keeps the reply for ABTest. Each request's outcome is queued as a
 * report (success flag, [{"code","msg","duration"}]) that ABTest logs and clears.
 * responseCode 502 means the network failed (ABTest requests again); 9999 means the server
 * answered with no usable config (ABTest stops waiting).
 */
public class HttpConfigManager {
    private static HttpConfigManager instance;
    /**
     * Static: the last parsed reply, null until one arrives.
     */
    private static TestConfigBean testConfigBean;

    /**
     * 0 until the first request ends; then the HTTP code on success, otherwise 502 or 9999.
     */
    public volatile int responseCode;
    private volatile boolean initABSuccess;
    private volatile long requestTime;
    /**
     * One entry per request outcome, mapping the success flag to the JSON report text.
     */
    private final List<Map<Boolean, String>> mABReportList = new CopyOnWriteArrayList<>();

    public static HttpConfigManager getSingleInstance() {
        if (instance == null) {
            instance = new HttpConfigManager();
        }
        return instance;
    }

    public static TestConfigBean getTestConfigBean() {
        return testConfigBean;
    }

    public List<Map<Boolean, String>> getmABReportList() {
        return mABReportList;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public boolean isInitABSuccess() {
        return initABSuccess;
    }

    public void requestConfig(String domain) {
        // Taken before the domain is parsed, so even a bad domain's report carries a duration,
        // near zero.
        requestTime = System.currentTimeMillis();
        HttpUrl url = HttpUrl.parse(domain);
        // HttpUrl.parse returns null for text that is not an http or https URL; this is reported
        // as 9999, so ABTest stops waiting instead of retrying.
        if (url == null) {
            finish(9999, false, "bad domain " + domain);
            return;
        }
        // The three values are URL-encoded as query parameters; version and channel become "" when
        // they can't be read.
        url = url.newBuilder()
                .addQueryParameter("package_name", ToolsUtil.getPackageName())
                .addQueryParameter("app_version", ToolsUtil.getVersionName())
                .addQueryParameter("channel", ToolsUtil.getChannelName())
                .build();
        // A new client for each call, with 30-second connect and read timeouts; a timeout reaches
        // onFailure and is reported as 502.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(502, false, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read before the status check so that a failed reply's body goes into the report.
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    finish(9999, false, response.code() + " " + body);
                    return;
                }
                TestConfigBean bean;
                try {
                    // Malformed JSON throws and an empty body yields null; both end as 9999 below.
                    bean = new Gson().fromJson(body, TestConfigBean.class);
                } catch (Exception e) {
                    bean = null;
                }
                if (bean == null) {
                    finish(9999, false, "bad reply " + body);
                    return;
                }
                // A missing abTest becomes an empty list so readers can iterate it without a null
                // check.
                if (bean.getAbTest() == null) {
                    bean.setAbTest(new ArrayList<>());
                }
                testConfigBean = bean;
                // The report is queued before success shows, so the poll that assigns also logs it.
                finish(response.code(), true, "");
                initABSuccess = true;
            }
        });
    }

    /**
     * Example: a request ending 2500 ms after requestTime reports
     * [{"code":200,"msg":"","duration":2.5}], since the division by 1000f keeps the fraction.
     */
    private void finish(int code, boolean success, String msg) {
        responseCode = code;
        Util_Loggers.LogE("HttpConfigManager result code=" + code + " " + msg);
        JSONArray report = new JSONArray();
        try {
            report.put(new JSONObject().put("code", code).put("msg", msg)
                    .put("duration", (System.currentTimeMillis() - requestTime) / 1000f));
        } catch (Exception ignored) {
        }
        // singletonMap keeps the flag and the report text together as one immutable pair.
        mABReportList.add(Collections.singletonMap(success, report.toString()));
    }
}
