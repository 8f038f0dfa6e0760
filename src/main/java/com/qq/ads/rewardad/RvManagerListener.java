/*
 * Stages of a rewarded-video ad, from request and load through show, click, close and completion;
 * RvManager passes its own implementation to RvInstance through setRvManagerListener.
 */
package com.qq.ads.rewardad;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

public interface RvManagerListener {
    //激励请求
    void onRewardVideoRequest();
    //激励广告触发
    void onRewardVideoTrigger();
    //激励加载成功
    void onRewardVideoLoaded();
    //激励加载失败
    void onRewardVideoLoadedFailed(WindMillError windMillError, String placementId);
    //激励广告有效曝光
    void onRewardVideoShow(AdInfo adInfo);
    //   视频播放失败
    void onRewardVideoPlayFailed(WindMillError windMillError, String placementId);

    //激励广告点击
    void onRewardVideoClick();

    //激励广告中途关闭
    void onRewardVideoClose();

    //激励广告完成
    void onRewardVideoComplete();
}
