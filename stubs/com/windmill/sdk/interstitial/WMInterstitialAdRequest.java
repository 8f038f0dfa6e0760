package com.windmill.sdk.interstitial;

import com.windmill.sdk.StandInAdRequest;

import java.util.Map;

/** Stand-in for the WindMill ad SDK's interstitial request (not the SDK). */
public class WMInterstitialAdRequest extends StandInAdRequest {
    public WMInterstitialAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
