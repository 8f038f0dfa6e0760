package com.qq.control.reward;

import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * Callbacks of a rewarded video implementation to its RvWrapper: flag names the slot, group the
 * price group it loaded in.
 */
public interface RvManagerListener {
    /**
     * Unlike the result callbacks, the request carries no flag, only the price group.
     */
    void onRewardVideoRequest(String scenes, int group);

    void onRewardVideoLoaded(String flag, LtvBean ltvBean, String scenes, int group);

    /**
     * flag and group together name the one slot whose load failed. Code and msg describe the
     * failure.
     */
    void onRewardVideoLoadedFailed(String flag, LtvBean ltvBean, int code, String msg, String scenes, int group);

    void onRewardVideoShow(String flag, LtvBean ltvBean, String scenes, int group);

    void onRewardVideoPlayFailed(String flag, LtvBean ltvBean, int code, String msg, String scenes, int group);

    void onRewardVideoClick(String flag, String scenes, int group);

    void onRewardVideoClose(String flag, String scenes, int group);

    void onUserRewarded(String flag, LtvBean ltvBean, String scenes, int group);

    void onRewardVideoComplete(String flag, LtvBean ltvBean, String scenes, int group);

    /**
     * Also carries no flag. Its LtvBean is the ad's revenue data, passed on for reporting.
     */
    void onAdUserLtv(LtvBean ltvBean, int group);
}
