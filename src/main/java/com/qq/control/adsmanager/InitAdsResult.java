package com.qq.control.adsmanager;

/**
 * Result of the ads init for the caller of QQSDKInit.initAds.
 */
public interface InitAdsResult {
    /**
     * Called with false when the ads init fails, true when it succeeds.
     */
    void initAdResult(boolean success);
}
