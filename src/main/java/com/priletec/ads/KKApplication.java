package com.priletec.ads;

import android.app.Application;
import android.content.Context;

import com.qq.control.QQSDKInit;

/**
 * The app's Application. The SDK starts from initSdk(): after consent on the first start, and from
 * onCreate on every later start, once the splash has recorded that the start was passed.
 */
public class KKApplication extends Application {
    private static Application sApplication;
    private static boolean sdkStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        // Until this flag is stored, the SDK waits for initSdk to be called after consent.
        if (getSharedPreferences("permission_access", Context.MODE_PRIVATE)
                .getBoolean("pop_permission_showed", false)) {
            initSdk();
        }
    }

    public static void initSdk() {
        // Ignores repeat calls, e.g. after consent and again from onCreate, and calls made before
        // onCreate has set sApplication.
        if (sdkStarted || sApplication == null) {
            return;
        }
        // Set before the init calls, so a re-entrant call returns early; a failed init is not
        // tried again.
        sdkStarted = true;
        QQSDKInit.instance().init(sApplication);
        QQSDKInit.instance().initAnalytics();
        QQSDKInit.instance().initAttribution(sApplication);
    }
}
