/*
 * Shows a banner from the ad SDK inside a container supplied by the caller and forwards its events
 * to a BannerAdListener. loadBanner records the container and moves itself to the UI thread. It
 * then either reuses the existing WMBannerView or creates one with the shared listener and, on
 * tablet-sized screens, a size option. A successful load places the view in the container, and
 * impressions become revenue records through InitAdsImpl.onAssembleData. hideBanner destroys the
 * view so the next load starts over.
 */
package com.qq.ads.bannerad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qq.ads.InitAdsImpl;
import com.qq.control.banner.BannerAdListener;
import com.qq.control.banner.IBannerAd;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerAdListener;
import com.windmill.sdk.banner.WMBannerAdRequest;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.Map;

public class BannerImpl implements IBannerAd {

    public BannerAdListener mBannerListener;
    private WMBannerView mBannerView;

    /**
     * Replaced on every loadBanner call, so a load that finishes after a later call lands in the
     * most recent container.
     */
    private ViewGroup mBannerContainer;

    @Override
    public void setBannerListener(BannerAdListener listener) {
        this.mBannerListener = listener;
    }

    @Override
    public void loadBanner(Activity activity, String spaceId, ViewGroup adContainer) {
        Util_Loggers.LogE("bannerid===" + spaceId);
        mBannerContainer = adContainer;
        // 不在主线程时切到主线程执行
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            activity.runOnUiThread(() -> loadBanner(activity, spaceId, adContainer));
            return;
        }
        // A reused view keeps its listener and receives a request without the tablet size options,
        // even if its first request had them.
        if (mBannerView != null) {
            mBannerView.loadAd(new WMBannerAdRequest(spaceId, null, null));
        } else {
            mBannerView = new WMBannerView(activity);
            mBannerView.setAdListener(mBannerAdListener);
            // On screens with a diagonal of 7 inches or more, a 640 x 100 size is requested
            // through the options map.
            if (isPad(activity)) {
                Map<String, Object> options = new HashMap<>();
                options.put("ad_key_width", 640);
                options.put("ad_key_height", 100);
                mBannerView.loadAd(new WMBannerAdRequest(spaceId, null, options));
            } else {
                mBannerView.loadAd(new WMBannerAdRequest(spaceId, null, null));
            }
        }
    }

    @Override
    public void hideBanner() {
        // Destroying and dropping the view means the next loadBanner builds a new one and repeats
        // the size check.
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
    }

    /**
     * One listener serves every view this object creates. Callbacks read mBannerView and
     * mBannerListener when they fire, not when the listener is created.
     */
    private final WMBannerAdListener mBannerAdListener = new WMBannerAdListener() {
        /**
         * 加载成功
         */
        @Override
        public void onAdLoadSuccess(String placementId) {
            Util_Loggers.LogE("banner 广告加载成功...");
            if (mBannerListener != null) {
                mBannerListener.onLoaded();
            }
            try {
                // The view is detached from any previous parent first, because adding a view that
                // already has a parent throws. The container is then cleared so this banner is its
                // only child.
                if (mBannerView.getParent() != null) {
                    ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                }
                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                    // FrameLayout parameters are used whatever type the container is. Wrap content
                    // with horizontal centering keeps the banner at its own size in the middle.
                    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    mBannerView.setLayoutParams(params);
                    mBannerView.setBackgroundColor(Color.parseColor("#ffffff"));
                    mBannerContainer.addView(mBannerView);
                }
            } catch (Exception e) {
                // Any exception while placing the view is reported through onError, after onLoaded
                // has already been sent.
                if (mBannerListener != null) {
                    mBannerListener.onError("error code = ", "error msg = " + e.getMessage());
                }
            }
        }

        /**
         * 加载失败
         */
        @Override
        public void onAdLoadError(WindMillError error, String placementId) {
            Util_Loggers.LogE("banner加载失败error code = " + error.getErrorCode() + " msg = " + error.getMessage());
            if (mBannerListener != null) {
                // Load failures go to onFailed with the code and message in one string, while
                // placement errors above use onError.
                mBannerListener.onFailed("error code = " + error.getErrorCode() + "msg = " + error.getMessage());
            }
        }

        /**
         * 展示
         */
        @Override
        public void onAdShown(AdInfo adInfo) {
            mBannerView.setBackgroundColor(Color.parseColor("#ffffff"));
            Util_Loggers.LogE("banner 广告展示...");
            // Banners carry an empty scene, and the same record is sent as both the impression
            // event and the lifetime-value event.
            final LtvBean bean = InitAdsImpl.onAssembleData(adInfo, "banner", "");
            if (mBannerListener != null) {
                mBannerListener.onImpression(bean);
                mBannerListener.onAdUserLtv(bean);
            }
        }

        /**
         * 广告点击
         */
        @Override
        public void onAdClicked(AdInfo adInfo) {
            Util_Loggers.LogE("banner 广告点击...");
            if (mBannerListener != null) {
                mBannerListener.onClick();
            }
        }

        /**
         * 广告关闭
         */
        @Override
        public void onAdClosed(AdInfo adInfo) {
            Util_Loggers.LogE("banner 广告关闭...");
            if (mBannerListener != null) {
                mBannerListener.onClose();
            }
            // The transparent background set on close is undone by the white background that
            // onAdShown sets when the next banner shows.
            mBannerView.setBackgroundColor(Color.parseColor("#00000000"));
        }

        /**
         * 自动刷新失败
         */
        @Override
        public void onAdAutoRefreshFail(WindMillError error, String placementId) {
            // Refresh failures are only logged; the listener is not notified.
            Util_Loggers.LogE("banner onAdAutoRefreshFail...msg = " + error.getMessage());
        }

        @Override
        public void onAdAutoRefreshed(AdInfo adInfo) {
        }
    };

    /**
     * Estimates the screen diagonal in inches from pixel size and dpi. For 1080 x 1920 at 440 dpi,
     * sqrt(2.45² + 4.36²) ≈ 5.0, giving false. For 1600 x 2560 at 320 dpi, sqrt(5² + 8²) ≈ 9.4,
     * giving true.
     */
    private boolean isPad(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double diagonalLine = Math.sqrt(x + y);
        return diagonalLine >= 7;
    }

}
