/*
 * Declares one rewarded slot's controls: price, load time and group for ranking it against other
 * slots, load and show with or without a listener, and clearRv to drop its ad.
 */
package com.qq.control.reward;

import android.app.Activity;

/**
 * One rewarded video slot as the managers drive it (RvWrapper).
 */
public interface INativeRv {
    void setFlag(String flag);

    double getLoadTime();

    double ecpm();

    int group();

    boolean isOKState();

    void setAdsGroup(int group);

    void loadRewardVideo(Activity activity);

    /**
     * This form hands the load listener over with the request; setRewardAdLoadListener sets it
     * without loading.
     */
    void loadRewardVideo(Activity activity, RewardAdLoadListener rewardAdLoadListener);

    void setRewardAdLoadListener(RewardAdLoadListener rewardAdLoadListener);

    int showRewardVideo(Activity activity, String scenes);

    int showRewardVideo(Activity activity, String scenes, RewardVideoStateListener rewardVideoStateListener);

    void clearRv();
}
