package com.qq.control.adsmanager;

import android.app.Activity;

/**
 * 初始化接口
 */
public interface IInitAd {
    public void setADNAppId(String ttAppId,String gdtAppId,String ksAppId,String baiDuAppId);

    /**
     * appId is the ad platform's app key (ADS_APP_KEY).
     */
    public void initAds(Activity activity,String appId);

    public void setInitResult(InitResult initResult);
}
