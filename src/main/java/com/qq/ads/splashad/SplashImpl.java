/*
 * Wraps one splash placement of the ad SDK. init stores the id, requestSplash builds a WMSplashAd
 * on the main thread and only loads it, and showSplash later renders it into a given container.
 * SDK callbacks are forwarded to the SplashListener, each guarded against a null listener. Calls
 * must follow the order init, requestSplash, then showSplash or isReady, because the latter two
 * use the instance that requestSplash creates.
 */
package com.qq.ads.splashad;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.ads.InitAdsImpl;
import com.qq.control.splash.ISplashAd;
import com.qq.control.splash.SplashListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.splash.IWMSplashEyeAd;
import com.windmill.sdk.splash.WMSplashAd;
import com.windmill.sdk.splash.WMSplashAdListener;
import com.windmill.sdk.splash.WMSplashAdRequest;

/**
 * 开屏广告实现类
 */

public class SplashImpl implements ISplashAd {

    private WMSplashAd mWMSplashAd;
    private String mSplashId;
    public SplashListener mSplashListener;
    private String mScenes;

    @Override
    public void setSplashListener(SplashListener listener) {
        this.mSplashListener = listener;
    }

    @Override
    public void init(String id) {
        this.mSplashId = id;
    }

    @Override
    public void requestSplash(Activity activity) {
        // Off the main thread the request is reposted through the activity. Each call creates a
        // new WMSplashAd, replacing any earlier one.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            activity.runOnUiThread(() -> requestSplash(activity));
            return;
        }

        WMSplashAdRequest request = new WMSplashAdRequest(mSplashId, null, null);
        mWMSplashAd = new WMSplashAd(activity, request, new WMSplashAdListener() {
            @Override
            public void onSplashAdSuccessPresent(AdInfo adInfo) {

                Util_Loggers.LogE("splash 展示...");

                // mScenes is set by showSplash before the ad is shown, so the impression bean
                // carries the scene passed there.
                LtvBean bean = InitAdsImpl.onAssembleData(adInfo, "splash", mScenes);

                if (mSplashListener != null) {
                    mSplashListener.onSplashImpression(bean);
                }

            }

            @Override
            public void onSplashAdSuccessLoad(String placementId) {

                if (mSplashListener != null) {
                    mSplashListener.onAdLoad();
                }
            }

            @Override
            public void onSplashAdFailToLoad(WindMillError windMillError, String placementId) {
                if (mSplashListener != null) {
                    // Message and code are joined with no separator, e.g. message "timeout" and
                    // code 5 give "timeout5".
                    mSplashListener.onFailed(windMillError.getMessage() + windMillError.getErrorCode());
                }
            }

            @Override
            public void onSplashAdClicked(AdInfo adInfo) {

                if (mSplashListener != null) {
                    mSplashListener.onClick();
                }
            }

            @Override
            public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd iwmSplashEyeAd) {
                if (mSplashListener != null) {
                    mSplashListener.onClose();
                }
            }
        });

        // The ad is fetched without being displayed; display waits for showSplash.
        mWMSplashAd.loadAdOnly();

    }

    @Override
    public void showSplash(Activity ac, ViewGroup view, String scenes) {

        this.mScenes = scenes;

        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The show runs on the UI thread because it works on the given ViewGroup.
                mWMSplashAd.showAd(view);
            }
        });

    }


    @Override
    public boolean isReady() {
        return mWMSplashAd.isReady();
    }
}
