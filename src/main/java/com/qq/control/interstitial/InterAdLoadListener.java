/*
 * Callbacks reporting whether an ad loaded or failed, with reason.
 */
package com.qq.control.interstitial;

public interface InterAdLoadListener {

    void onLoaded();

    void onLoadFailed(String error);
}
