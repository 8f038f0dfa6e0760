package com.windmill.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK's entry point (not the SDK). It starts at once and keeps what
 * the code hands it in WindMillStandIn for runs and tests to read.
 */
public class WindMillAd {
    private static final WindMillAd shared = new WindMillAd();
    private WMNetworkConfig networkConfig;

    public static WindMillAd sharedAds() {
        return shared;
    }

    public boolean startWithAppId(Context context, String appId) {
        WindMillStandIn.appId = appId;
        return !TextUtils.isEmpty(appId);
    }

    public void initCustomMap(Map<String, String> customMap) {
        WindMillStandIn.customMap.putAll(customMap);
    }

    public void setInitNetworkConfig(WMNetworkConfig config) {
        networkConfig = config;
    }
}
