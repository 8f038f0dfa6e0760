package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's entry point (not the SDK); it needs no init. */
public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return manager;
    }
}
