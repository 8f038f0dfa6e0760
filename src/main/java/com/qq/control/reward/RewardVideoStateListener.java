package com.qq.control.reward;

/**
 * Rewarded video play callbacks for the caller of QQSDKAds.showRewardVideo.
 */
public interface RewardVideoStateListener {
    void onOpen();

    void onPlayFailed(String error);

    void onClick();

    void onComplete(String transId);

    /**
     * transId may be "": the mixed interstitial passes an empty one.
     */
    void onUserRewarded(String transId);

    void onClose();
}
