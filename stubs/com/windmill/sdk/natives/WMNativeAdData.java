package com.windmill.sdk.natives;

/** Stand-in for the WindMill ad SDK's native ad data (not the SDK); only its type is used. */
public class WMNativeAdData {
}
