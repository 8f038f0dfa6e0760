package com.qq.control.banner;

import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * Callbacks of a banner implementation to its BannerWrapper.
 */
public interface BannerAdListener {
    void onLoaded();

    /**
     * onError carries a code and a message; onFailed carries only a message.
     */
    void onError(String error, String errorMsg);

    void onFailed(String errorMsg);

    void onClick();

    void onImpression(LtvBean ltvBean);

    void onClose();

    void onAdUserLtv(LtvBean ltvBean);
}
