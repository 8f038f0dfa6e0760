/*
 * Callbacks for a splash ad's load, close, failure, click and impression.
 */
package com.qq.control.splash;

public interface SplashStateListener {

    void onAdLoad();

    void onClose();

    void onFailed(String error);

    void onClick();

    void onSplashImpression();
}
