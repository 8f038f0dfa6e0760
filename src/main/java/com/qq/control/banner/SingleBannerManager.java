package com.qq.control.banner;

import android.app.Activity;

import com.qq.tools.savedata.Util_CommPrefers;

/**
 * The banner the game shows through QQSDKAds: one BannerWrapper on the configured banner id, made
 * when ads init succeeds.
 */
public class SingleBannerManager {
    private BannerWrapper mBannerWrapper;

    public static SingleBannerManager getInstance() {
        return OmHolder.INSTANCE;
    }

    /**
     * The class loader creates INSTANCE once, on the first getInstance call.
     */
    private static final class OmHolder {
        private static final SingleBannerManager INSTANCE = new SingleBannerManager();
    }

    public void init(Activity activity) {
        // Each call makes a new wrapper on the current banner id. The previous wrapper is not
        // destroyed here.
        mBannerWrapper = new BannerWrapper(activity, Util_CommPrefers.getAdBannerId());
    }

    /**
     * Null until init.
     */
    public BannerWrapper getBannerWrapper() {
        return mBannerWrapper;
    }
}
