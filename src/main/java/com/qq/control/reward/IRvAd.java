package com.qq.control.reward;

import android.app.Activity;

/**
 * Rewarded video implementation RvWrapper loads by name; it needs a public no-arg constructor.
 */
public interface IRvAd {
    void init(String id, boolean isAutoLoaded);

    void setRvManagerListener(RvManagerListener listener);

    void setIsFlowAd(boolean isFlowAd);

    void setFlag(String flag);

    void setAdsGroup(int group);

    /**
     * In yuan, the same unit as IsManager's interstitial eCPM.
     */
    double ecpm();

    int group();

    boolean isOKState();

    double getLoadTime();

    void loadRv(Activity activity);

    boolean hasRv();

    void showRV(Activity activity, String scenes);

    void clearRv();
}
