package com.windmill.sdk;

import java.util.Map;

/**
 * Part of the stand-in for the WindMill ad SDK (not the SDK): what every ad request of the
 * stand-in carries.
 */
public class StandInAdRequest {
    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;

    public StandInAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }

    public Map<String, Object> getOptions() {
        return options;
    }
}
