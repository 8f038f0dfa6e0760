package com.windmill.sdk.reward;

import com.windmill.sdk.StandInAdRequest;

import java.util.Map;

/** Stand-in for the WindMill ad SDK's reward request (not the SDK). */
public class WMRewardAdRequest extends StandInAdRequest {
    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
