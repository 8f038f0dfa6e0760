/*
 * Callback whose single method receives a user id for ad data.
 */
package com.qq.control.adsmanager;

public interface AdImpressionListener {


    void onAdLtvData(String userId);
}
