/*
 * Builds an OkHttp call for a GET to one fixed endpoint, adding each map entry as a query
 * parameter. The caller executes or enqueues the returned Call. Each call gets a new client with
 * 30-second timeouts, retry on connection failure and no proxy.
 */
package com.dk.thinking;

import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpServiceManager {

    private static HttpServiceManager instance;

    public static HttpServiceManager getSingleInstance() {
        if (instance == null) {
            instance = new HttpServiceManager();
        }
        return instance;
    }

    private HttpServiceManager() {

    }

    /**
     * Delegates to the shared instance; the request is only built here, not sent.
     */
    public Call getApi(Map<String, String> params) {
        return getSingleInstance().createHttpApi(params);
    }


    private Call createHttpApi(Map<String, String> params) {

        OkHttpClient.Builder httpOkBuilder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        // NO_PROXY makes the request go direct even when the device has a proxy configured.
        httpOkBuilder.proxy(Proxy.NO_PROXY);

        Request request = null;
        try {
            Request.Builder requestBuilder = new Request.Builder();
            Request baseRequest = requestBuilder.url("https://appdata.analytics.example/app/common/server").build();
            // addQueryParameter encodes keys and values, so callers need not escape spaces or '&'
            // in params.
            HttpUrl.Builder httpBuilder = baseRequest.url().newBuilder();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }

            AsdLog.LogE("数仓country_code Url ==" + httpBuilder.build().url());
            requestBuilder.url(httpBuilder.build());
            request = requestBuilder.build();
            return httpOkBuilder.build().newCall(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpOkBuilder.build().newCall(request);
    }
}
