/*
 * Lists the load and play states one ad object can be in.
 */
package com.qq.ads.constant;

/**
 * 具体一个广告对象它的状态
 */
public enum AdLoadStatus {
    AD_DEFAULT, AD_REQUESTING, AD_LOADED, AD_NO_FILL, AD_PLAYING, AD_CLOSE
}
