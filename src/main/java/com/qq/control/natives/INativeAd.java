/*
 * Contract for an ad backend that NativeManager creates by class name: init with an ID, request,
 * show into a container at given bounds, hide, and report readiness.
 */
package com.qq.control.natives;

import android.app.Activity;
import android.view.ViewGroup;

public interface INativeAd {
    void init(String id);

    void requestNative(Activity activity);

    void showNative(Activity activity,
                    ViewGroup container, String scenes,
                    int left, int top, int width, int height);

    void hideNative();

    void setNativeListener(NativeListener listener);

    boolean isReady();

}
