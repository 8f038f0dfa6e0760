/*
 * App-facing callbacks that NativeManager forwards for load success or failure.
 */
package com.qq.control.natives;

public interface NativeLoadListener {
    void onAdLoad();
    void onLoadFailed(String errorCode);
}
