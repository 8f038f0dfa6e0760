package com.windmill.sdk.splash;

import com.windmill.sdk.StandInAdRequest;

import java.util.Map;

/** Stand-in for the WindMill ad SDK's splash request (not the SDK). */
public class WMSplashAdRequest extends StandInAdRequest {
    public WMSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
