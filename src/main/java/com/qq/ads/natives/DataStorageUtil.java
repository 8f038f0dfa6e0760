/*
 * Holds one lazily created, process-wide instance storing a native ad ratio that defaults to 1.
 */
package com.qq.ads.natives;

public class DataStorageUtil {
    private static DataStorageUtil instance;
    private float mNativeRatio = 1;
    public static DataStorageUtil instance() {
        if (instance == null) {
            instance = new DataStorageUtil();
        }
        return instance;
    }

    public void setNativeRatio(float w){mNativeRatio = w;}
    public float getNativeRatio(){return mNativeRatio;}
}
