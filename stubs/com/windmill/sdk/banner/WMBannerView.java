package com.windmill.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.WindMillStandIn;
import com.windmill.sdk.models.AdInfo;

import java.util.Map;

/**
 * Stand-in for the WindMill ad SDK's banner view (not the SDK). Each loadAd answers on the main
 * looper: the view then holds an orange placeholder (320x50 dp, or the request's ad_key_width /
 * ad_key_height), reports the load, then the impression. destroy drops what is still pending.
 */
public class WMBannerView extends FrameLayout {
    private WMBannerAdListener listener;

    public WMBannerView(Context context) {
        super(context);
    }

    public void setAdListener(WMBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(WMBannerAdRequest request) {
        String placementId = request.getPlacementId();
        WindMillStandIn.post(this, 0, () -> {
            WindMillError error = WindMillStandIn.loadError;
            if (error != null) {
                listener.onAdLoadError(error, placementId);
                return;
            }
            AdInfo info = new AdInfo(placementId);
            removeAllViews();
            addView(WindMillStandIn.placeholder(getContext(), Color.rgb(230, 81, 0),
                    size(request.getOptions(), "ad_key_width", 320), size(request.getOptions(), "ad_key_height", 50)));
            WindMillStandIn.shown(this, () -> listener.onAdClicked(info));
            listener.onAdLoadSuccess(placementId);
            WindMillStandIn.post(this, 0, () -> listener.onAdShown(info));
        });
    }

    public void destroy() {
        WindMillStandIn.drop(this);
        removeAllViews();
    }

    private static int size(Map<String, Object> options, String key, int fallback) {
        Object value = options == null ? null : options.get(key);
        return value instanceof Integer ? (Integer) value : fallback;
    }
}
