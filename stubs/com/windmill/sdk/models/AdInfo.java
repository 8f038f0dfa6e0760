package com.windmill.sdk.models;

import com.windmill.sdk.WindMillStandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK's loaded-ad record (not the SDK). It takes eCPM, network and
 * bidding from WindMillStandIn's settings when the ad loads.
 */
public class AdInfo {
    private final String placementId;
    private final int networkId = WindMillStandIn.networkId;
    private final String eCPM = WindMillStandIn.eCPM;
    private final boolean headerBidding = WindMillStandIn.headerBidding;
    private final Map<String, Object> networkOptions = new HashMap<>(WindMillStandIn.networkOptions);

    public AdInfo(String placementId) {
        this.placementId = placementId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getNetworkPlacementId() {
        return placementId;
    }

    /** eCPM in fen, as a numeric string. */
    public String geteCPM() {
        return eCPM;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isHeaderBidding() {
        return headerBidding;
    }

    public Map<String, Object> getNetWorkOptions() {
        return networkOptions;
    }

    @Override
    public String toString() {
        return "AdInfo{placementId=" + placementId + ", networkId=" + networkId + ", eCPM=" + eCPM
                + ", headerBidding=" + headerBidding + ", networkOptions=" + networkOptions + "}";
    }
}
