/*
 * Lifecycle callbacks a backend raises to NativeManager, which updates its status code and
 * forwards each to app listeners.
 */
package com.qq.control.natives;

import com.qq.tools.obtainconfig.configBean.LtvBean;

public interface NativeListener {

    void onAdLoad();
    void onLoadFailed(String errorCode);

    void onPlayFailed(String errorCode, String scenes);

    void onClose();

    void onClick();

    void onNativeImpression(LtvBean ltvBean);
}
