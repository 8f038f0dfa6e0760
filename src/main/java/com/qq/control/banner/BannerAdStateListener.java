/*
 * Callbacks for a banner's load, click, impression and failure message.
 */
package com.qq.control.banner;

public interface BannerAdStateListener {
    void onLoaded();
    void onClick();
    void onImpression();
    void onFailed(String error);
}
