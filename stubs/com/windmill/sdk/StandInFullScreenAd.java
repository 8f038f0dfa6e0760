package com.windmill.sdk;

import android.app.Activity;

import com.windmill.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Part of the stand-in for the WindMill ad SDK (not the SDK): the load and show of a full-screen
 * ad, shared by the rewarded and interstitial stand-ins. A load answers on the main looper with
 * the ad cached first; a show plays the steps in order; destroy drops what is still pending.
 */
public abstract class StandInFullScreenAd {
    private final String placementId;
    private AdInfo cached;

    protected StandInFullScreenAd(StandInAdRequest request) {
        placementId = request.getPlacementId();
    }

    public void loadAd() {
        WindMillStandIn.post(this, 0, () -> {
            WindMillError error = WindMillStandIn.loadError;
            if (error != null) {
                loadFailed(error, placementId);
                return;
            }
            cached = new AdInfo(placementId);
            loaded(placementId);
        });
    }

    public boolean isReady() {
        return cached != null;
    }

    public List<AdInfo> checkValidAdCaches() {
        List<AdInfo> ads = new ArrayList<>();
        if (cached != null) {
            ads.add(cached);
        }
        return ads;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        AdInfo info = cached;
        if (info == null) {
            return;
        }
        cached = null;
        WindMillError error = WindMillStandIn.playError;
        if (error != null) {
            WindMillStandIn.post(this, 0, () -> playFailed(error, placementId));
            return;
        }
        WindMillStandIn.shown(this, () -> clicked(info));
        for (Runnable step : playSteps(info)) {
            WindMillStandIn.post(this, 0, step);
        }
    }

    public void destroy() {
        cached = null;
        WindMillStandIn.drop(this);
    }

    protected abstract void loaded(String placementId);

    protected abstract void loadFailed(WindMillError error, String placementId);

    protected abstract void playFailed(WindMillError error, String placementId);

    protected abstract void clicked(AdInfo info);

    /** The callbacks of one show, in the order the SDK plays them. */
    protected abstract Runnable[] playSteps(AdInfo info);
}
