package com.windmill.sdk;

/** Stand-in for the WindMill ad SDK's start setting of one ad network (not the SDK). */
public class WMAdnInitConfig {
    private final int networkId;
    private final String appId;

    public WMAdnInitConfig(int networkId, String appId) {
        this.networkId = networkId;
        this.appId = appId;
    }
}
