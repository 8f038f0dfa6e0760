package com.qq.ads.interstitialad;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

/**
 * Callbacks from IsInstance to the manager, called on the SDK callback thread.
 */
public interface IsManagerListener {

    /**
     * 插屏广告 start...
     */
    void onInterstitialRequest();   // 广告请求

    void onInterstitialTrigger();  // 广告触发

    void onInterstitialLoaded();   // 广告加载成功

    /**
     * placementId is the string the SDK passes with the error.
     */
    void onInterstitialLoadedFailed(WindMillError windMillAdError, String placementId);  //  广告加载失败

    void onInterstitialShow(AdInfo info);   // 广告显示

    void onInterstitialPlayFailed(WindMillError windMillAdError, String placementId);  // 广告播放失败

    void onInterstitialClick();   // 广告点击

    void onInterstitialClose();   // 广告关闭
}
