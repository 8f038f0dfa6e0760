package com.qq.control.adsmanager;

import android.app.Activity;

/**
 * 初始化接口
 */
public interface IInitAd {
    public void setADNAppId(String ttAppId,String gdtAppId,String ksAppId,String baiDuAppId);

    /**
     * sessionId ties the initialization to the caller's session.
     */
    public void initAds(Activity activity,String sessionId);

    public void setInitResult(InitResult intResult);
}
