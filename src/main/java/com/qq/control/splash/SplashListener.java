package com.qq.control.splash;

import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * Callbacks of a splash implementation to SplashManager.
 */
public interface SplashListener {
    void onAdLoad();

    void onFailed(String error);

    void onClick();

    void onClose();

    /**
     * ltvBean must not be null: SplashManager reads its scene.
     */
    void onSplashImpression(LtvBean ltvBean);
}
