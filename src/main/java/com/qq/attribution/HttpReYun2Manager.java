/*
 * Builds an OkHttp GET call to the uri6.com attribution query endpoint. The query holds os=android
 * plus two name-value pairs chosen by the caller. The singleton is created on first use and keeps
 * no state. The Call is returned unexecuted for the caller to run.
 */
package com.qq.attribution;

import android.util.Log;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpReYun2Manager {
    
    private static HttpReYun2Manager instance;
    
    public static HttpReYun2Manager getSingleInstance(){
        if(instance == null){
            instance = new HttpReYun2Manager();
        }
        
        return instance;
    }

    private HttpReYun2Manager(){}
    
    public Call getApi(String eventType, String distinctKey, String oaidKey, String oaidValue){       
        return getSingleInstance().createHttpApi(eventType, distinctKey, oaidKey, oaidValue);
    }


    private Call createHttpApi(String eventType, String distinctKey, String oaidKey, String oaidValue){


        // The client uses the same 30-second timeouts and direct, proxy-free connection as
        // HttpServiceManager.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        //bypass any system proxy
        builder.proxy(Proxy.NO_PROXY);


        Request request = null;
        try{
            // Names and values are concatenated without encoding. For example, arguments a, b, c,
            // d give ...attributionquery?os=android&a=b&c=d, and any & or space inside them passes
            // through unchanged.
            String url ="https://uri6.com/tkio/attributionquery?os=android&"+ eventType +"="+distinctKey+"&"+oaidKey+"="+oaidValue;
            // The full URL, including the caller's identifier values, is written to the log under
            // the tag "ads".
            Log.e("ads", "re_yun url ===" + url);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            request = requestBuilder.build();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return builder.build().newCall(request);
    }
    
}
