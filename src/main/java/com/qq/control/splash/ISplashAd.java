package com.qq.control.splash;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Splash implementation SplashManager loads by name; it needs a public no-arg constructor.
 */
public interface ISplashAd {
    void setSplashListener(SplashListener listener);

    /**
     * SplashManager calls this once, with a non-empty id, before setSplashListener.
     */
    void init(String id);

    void requestSplash(Activity activity);

    void showSplash(Activity activity, ViewGroup container, String scenes);

    /**
     * When this is false, SplashManager requests a new splash and does not show.
     */
    boolean isReady();
}
