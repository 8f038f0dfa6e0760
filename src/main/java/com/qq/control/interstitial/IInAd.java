package com.qq.control.interstitial;

import android.app.Activity;

/**
 * Interstitial implementation IsManager loads by name; it needs a public no-arg constructor.
 */
public interface IInAd {
    void setIsManagerListener(IsManagerListener listener);

    void init(String id, boolean isAutoLoaded);

    void loadIs(Activity activity);

    boolean hasIs();

    void showIs(Activity activity, String scenes);

    /**
     * IsManager calls loadIs after destroy, so the instance must accept a new load.
     */
    void destroy();
}
