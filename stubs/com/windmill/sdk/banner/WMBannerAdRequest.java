package com.windmill.sdk.banner;

import com.windmill.sdk.StandInAdRequest;

import java.util.Map;

/** Stand-in for the WindMill ad SDK's banner request (not the SDK). */
public class WMBannerAdRequest extends StandInAdRequest {
    public WMBannerAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
