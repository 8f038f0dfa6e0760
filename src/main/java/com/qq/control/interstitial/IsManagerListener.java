/*
 * Declares the events an interstitial implementation reports to its manager, each tagged with the
 * scene; load, show and failure events also carry an LtvBean, whose price MixIsWrapper keeps on
 * load and zeroes on failure or show.
 */
package com.qq.control.interstitial;

import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * Callbacks of an interstitial implementation to its manager.
 */
public interface IsManagerListener {
    void onInterstitialRequest(String scenes);

    void onInterstitialLoaded(LtvBean ltvBean, String scenes);

    void onInterstitialLoadedFailed(LtvBean ltvBean, int code, String msg, String placementId, String scenes);

    void onInterstitialShow(LtvBean ltvBean, String scenes);

    void onInterstitialPlayFailed(LtvBean ltvBean, int code, String msg, String placementId, String scenes);

    void onInterstitialClick(String scenes);

    void onInterstitialClose(String scenes);

    /**
     * Revenue event separate from the show callback; MixIsWrapper passes its LtvBean on to
     * AdsManager's ThinkingTaskEvent.
     */
    void onAdUserLtv(LtvBean ltvBean);
}
