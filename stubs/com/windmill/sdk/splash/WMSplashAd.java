package com.windmill.sdk.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.WindMillStandIn;
import com.windmill.sdk.models.AdInfo;

/**
 * Stand-in for the WindMill ad SDK's splash ad (not the SDK). loadAdOnly answers on the main
 * looper; showAd puts a purple placeholder into the container, reports it presented, and after
 * WindMillStandIn.splashCloseDelayMillis removes it and reports it closed.
 */
public class WMSplashAd {
    private final String placementId;
    private final WMSplashAdListener listener;
    private AdInfo cached;

    public WMSplashAd(Activity activity, WMSplashAdRequest request, WMSplashAdListener listener) {
        this.placementId = request.getPlacementId();
        this.listener = listener;
    }

    public void loadAdOnly() {
        WindMillStandIn.post(this, 0, () -> {
            WindMillError error = WindMillStandIn.loadError;
            if (error != null) {
                listener.onSplashAdFailToLoad(error, placementId);
                return;
            }
            cached = new AdInfo(placementId);
            listener.onSplashAdSuccessLoad(placementId);
        });
    }

    public boolean isReady() {
        return cached != null;
    }

    public void showAd(ViewGroup container) {
        AdInfo info = cached;
        if (info == null) {
            return;
        }
        cached = null;
        View view = WindMillStandIn.placeholder(container.getContext(), Color.rgb(94, 53, 177),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(view);
        WindMillStandIn.shown(this, () -> listener.onSplashAdClicked(info));
        WindMillStandIn.post(this, 0, () -> listener.onSplashAdSuccessPresent(info));
        WindMillStandIn.post(this, WindMillStandIn.splashCloseDelayMillis, () -> {
            container.removeView(view);
            WindMillStandIn.drop(this);
            listener.onSplashClosed(info, null);
        });
    }
}
