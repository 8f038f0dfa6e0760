package com.qq.control.interstitial;

/**
 * Interstitial play callbacks for the caller of QQSDKAds.showInterstitial.
 */
public interface InterstitialAdStateListener {
    void onOpen();

    void onClick();

    void onClose();

    /**
     * error has the form "code:<code>msg:<msg>".
     */
    void onPlayFailed(String error);
}
