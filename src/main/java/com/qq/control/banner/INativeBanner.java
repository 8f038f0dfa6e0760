/*
 * Public banner operations: show in a container, optionally with a state listener, and hide.
 */
package com.qq.control.banner;

import android.view.ViewGroup;

/**
 * 自定义banner
 */

public interface INativeBanner {

    void showBanner(ViewGroup bannerContainer);

    void hideBanner();

    void showBanner(ViewGroup bannerContainer, BannerAdStateListener listener);
}
