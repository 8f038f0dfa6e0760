package com.windmill.sdk.reward;

import android.app.Activity;

import com.windmill.sdk.StandInFullScreenAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * Stand-in for the WindMill ad SDK's rewarded video (not the SDK). A show plays
 * PlayStart, Rewarded, PlayEnd, Closed on the main looper; see StandInFullScreenAd.
 */
public class WMRewardAd extends StandInFullScreenAd {
    private WMRewardAdListener listener;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        super(request);
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded(String placementId) {
        listener.onVideoAdLoadSuccess(placementId);
    }

    @Override
    protected void loadFailed(WindMillError error, String placementId) {
        listener.onVideoAdLoadError(error, placementId);
    }

    @Override
    protected void playFailed(WindMillError error, String placementId) {
        listener.onVideoAdPlayError(error, placementId);
    }

    @Override
    protected void clicked(AdInfo info) {
        listener.onVideoAdClicked(info);
    }

    @Override
    protected Runnable[] playSteps(AdInfo info) {
        return new Runnable[]{
                () -> listener.onVideoAdPlayStart(info),
                () -> listener.onVideoRewarded(info, new WMRewardInfo()),
                () -> listener.onVideoAdPlayEnd(info),
                () -> listener.onVideoAdClosed(info)};
    }
}
