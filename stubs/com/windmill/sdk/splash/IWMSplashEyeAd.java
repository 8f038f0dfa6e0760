package com.windmill.sdk.splash;

/** Stand-in for the WindMill ad SDK's splash "eye" ad (not the SDK); only its type is used. */
public interface IWMSplashEyeAd {
}
