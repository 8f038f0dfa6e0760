package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's load type (not the SDK). */
public enum TTAdLoadType {
    PRELOAD
}
