/*
 * Builds an OkHttp GET Call whose URL is the configured verification address plus one query
 * parameter for each map entry. The client, the URL and the request are made fresh on every call.
 * Nothing is sent until the caller runs the Call.
 */
package com.qq.control.http;

import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;

import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Purchase verification request: the order goes as query parameters to the config's iapVerifyUrl.
 */
public class HttpAfManager {

    private static HttpAfManager instance;

    public static HttpAfManager getSingleInstance() {
        if (instance == null) {
            instance = new HttpAfManager();
        }
        return instance;
    }

    private HttpAfManager() {
    }

    /**
     * The caller enqueues the returned Call. An address that does not parse fails the call.
     */
    public Call getApi(Map<String, String> map) {
        // A new client on each call, with 30-second connect, read and write timeouts, and any
        // system proxy bypassed.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .proxy(Proxy.NO_PROXY)
                .build();
        String url = ConfigurationList.getJsonRootBean().getIapVerifyUrl();
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            // ".invalid" is a reserved name that never resolves, so a missing address makes the
            // Call fail when it runs instead of making getApi throw.
            httpUrl = HttpUrl.get("http://invalid.invalid/");
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // addQueryParameter percent-encodes values: {order: "a b"} becomes ?order=a%20b, in
            // the map's iteration order.
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Util_Loggers.LogE("iap verify Url ==" + urlBuilder.build());
        return client.newCall(new Request.Builder().url(urlBuilder.build()).build());
    }
}
