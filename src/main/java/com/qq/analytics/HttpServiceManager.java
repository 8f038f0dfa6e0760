/*
 * Builds an OkHttp GET call to a fixed country and region endpoint, with the caller's map appended
 * as query parameters. The singleton is created on the first getSingleInstance call and holds no
 * state. Each getApi call builds a new client and request. The returned Call is not yet executed,
 * so the caller decides whether to run it synchronously or enqueue it.
 */
package com.qq.analytics;

import com.qq.tools.Util_Loggers;

import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 数仓侧所需国家地区信息
 */

public class HttpServiceManager {
    
    private static HttpServiceManager instance;
    
    public static HttpServiceManager getSingleInstance(){
        if(instance == null){
            instance = new HttpServiceManager();
        }
        return instance;
    }
    
    private HttpServiceManager(){}
    
    public Call getApi(Map<String, String> map){
       // This delegates to the shared instance. Because the instance keeps no fields, the result
       // depends only on the map passed in.
       return getSingleInstance().createHttpApi(map);
    }
    
    private Call createHttpApi(Map<String, String> map){
        // Connect, read and write each time out after 30 seconds. Failed connections are retried
        // by OkHttp.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        
        //bypass any system proxy
        builder.proxy(Proxy.NO_PROXY);
        

        Request request = null;
        try{
            Request.Builder requestBuilder = new Request.Builder();
            String url = "https://appdata.analytics.example/app/common/server";//国家地区信息
            // A throwaway request is built only to parse the URL string into an HttpUrl. Its
            // builder can then append query parameters with encoding.
            HttpUrl httpUrl = requestBuilder.url(url).build().url();
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            // Each entry becomes one query parameter in the map's iteration order. For example,
            // {a=1, b=2} yields ...server?a=1&b=2.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }

            Util_Loggers.LogE("数仓country_code Url =="+ urlBuilder.build().url());
            requestBuilder.url(urlBuilder.build());
            request = requestBuilder.build();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return builder.build().newCall(request);
    }
}
