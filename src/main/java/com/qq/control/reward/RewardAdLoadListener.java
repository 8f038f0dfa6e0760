/*
 * Callbacks reporting whether a reward ad loaded or failed, with reason.
 */
package com.qq.control.reward;

public interface RewardAdLoadListener {

    void onLoaded();

    void onLoadFailed(String error);
}
