package com.windmill.sdk.interstitial;

import android.app.Activity;

import com.windmill.sdk.StandInFullScreenAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * Stand-in for the WindMill ad SDK's interstitial (not the SDK). A show plays PlayStart,
 * PlayEnd, Closed on the main looper; see StandInFullScreenAd.
 */
public class WMInterstitialAd extends StandInFullScreenAd {
    private WMInterstitialAdListener listener;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        super(request);
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded(String placementId) {
        listener.onInterstitialAdLoadSuccess(placementId);
    }

    @Override
    protected void loadFailed(WindMillError error, String placementId) {
        listener.onInterstitialAdLoadError(error, placementId);
    }

    @Override
    protected void playFailed(WindMillError error, String placementId) {
        listener.onInterstitialAdPlayError(error, placementId);
    }

    @Override
    protected void clicked(AdInfo info) {
        listener.onInterstitialAdClicked(info);
    }

    @Override
    protected Runnable[] playSteps(AdInfo info) {
        return new Runnable[]{
                () -> listener.onInterstitialAdPlayStart(info),
                () -> listener.onInterstitialAdPlayEnd(info),
                () -> listener.onInterstitialAdClosed(info)};
    }
}
