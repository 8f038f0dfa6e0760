package com.qq.control.adsmanager;

/**
 * Called by the ad platform's IInitAd once the platform has started.
 */
public interface InitResult {
    /**
     * Success only; an init failure has no callback here.
     */
    void initSuccess();
}
