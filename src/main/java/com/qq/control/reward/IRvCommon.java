package com.qq.control.reward;

import android.app.Activity;

/**
 * A rewarded video manager as AdsManager picks it (single or waterfall).
 */
public interface IRvCommon {
    void init();

    boolean ismAdAutoLoaded();

    void setAdAutoLoaded(boolean adAutoLoaded);

    void loadReward(Activity activity, RewardAdLoadListener rewardAdLoadListener);

    void setRewardAdLoadListener(RewardAdLoadListener rewardAdLoadListener);

    int showRv(Activity activity, String scenes, RewardVideoStateListener rewardVideoStateListener);

    /**
     * In yuan, like IsManager.getAdInMaxECpm, so the two can be compared.
     */
    double getAdRvMaxECpm();
}
