/*
 * Contract for the reflected banner class: load into a container, hide, and report events.
 */
package com.qq.control.banner;

import android.app.Activity;
import android.view.ViewGroup;

public interface IBannerAd {
    void loadBanner(Activity activity, String posId, ViewGroup container);

    void hideBanner();

    void setBannerListener(BannerAdListener listener);
}
