package com.qq.control.adsInterface;

/**
 * Banner ad lifecycle callbacks; onFailed carries an error description.
 */
public interface BannerAdStateListener {
    void onLoaded();
    void onClick();
    void onImpression();
    void onFailed(String error);
}
