/*
 * A RelativeLayout that loads a banner from the ad SDK, adds it to itself and forwards ad events
 * to a BannerAdListener. loadBanner always posts its work to the main looper. There it reuses the
 * existing WMBannerView or creates one with its own anonymous listener and, on screens of 7 inches
 * or more, a 640 x 100 size option. A successful load makes the banner a child of this layout, and
 * impressions become revenue records through InitAdsImpl.onAssembleData. hideBanner destroys the
 * view so the next load builds a fresh one.
 */
package com.qq.ads.bannerad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.qq.ads.InitAdsImpl;
import com.qq.control.banner.BannerAdListener;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerAdListener;
import com.windmill.sdk.banner.WMBannerAdRequest;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.Map;

public class BannerView extends RelativeLayout {

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Read inside each callback when it fires, so a listener set after loadBanner still receives
     * later events.
     */
    public BannerAdListener mBannerListener;
    private WMBannerView mBannerView;

    public void setBannerListener(BannerAdListener listener){
        this.mBannerListener = listener;
    }

    public void loadBanner(final Activity activity, final String spaceId){
        Util_Loggers.LogE("bannerid===" + spaceId);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The work is posted even when the caller is already on the main thread. The view is
        // therefore created or reloaded on a later pass of the main loop, not within this call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBannerView != null) {
                    // A reused view keeps its first listener and gets a request without the size
                    // options.
                    mBannerView.loadAd(new WMBannerAdRequest(spaceId, null, null));
                } else {
                    mBannerView = new WMBannerView(activity);
                    mBannerView.setAdListener(new WMBannerAdListener() {
                        /**
                         * 加载成功
                         */
                        @Override
                        public void onAdLoadSuccess(String placementId) {
                            Util_Loggers.LogE("banner 广告加载成功...");
                            if (mBannerListener != null){
                                mBannerListener.onLoaded();
                            }
                            try {
                                // Detaching from any previous parent is required because addView
                                // throws for a view that already has one. Existing children of
                                // this layout are not removed, and the banner gets
                                // RelativeLayout's default wrap-content parameters.
                                if (mBannerView.getParent() != null) {
                                    ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                                }
                                BannerView.this.addView(mBannerView);
                            }catch (Exception e){
                                if (mBannerListener != null){
                                    // Exceptions while attaching are reported through onError,
                                    // after onLoaded has already fired.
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
                            if (mBannerListener != null){
                                // Load failures here use onError with the code and the message as
                                // separate arguments, not onFailed.
                                mBannerListener.onError("error code = " + error.getErrorCode(), error.getMessage());
                            }
                        }

                        /**
                         * 展示
                         */
                        @Override
                        public void onAdShown(AdInfo adInfo) {
                            mBannerView.setBackgroundColor(Color.parseColor("#ffffff"));
                            Util_Loggers.LogE("banner 广告展示...");
                            // Banners carry an empty scene, and the same record goes to both the
                            // impression and the lifetime-value callbacks.
                            LtvBean bean = InitAdsImpl.onAssembleData(adInfo, "banner", "");
                            if (mBannerListener != null){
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
                            if (mBannerListener != null){
                                mBannerListener.onClick();
                            }
                        }

                        /**
                         * 广告关闭
                         */
                        @Override
                        public void onAdClosed(AdInfo adInfo) {
                            Util_Loggers.LogE("banner 广告关闭...");
                            if (mBannerListener != null){
                                mBannerListener.onClose();
                            }
                            // The background is made transparent on close, and onAdShown restores
                            // white when the next banner shows.
                            mBannerView.setBackgroundColor(Color.parseColor("#00000000"));
                        }

                        /**
                         * 自动刷新失败
                         */
                        @Override
                        public void onAdAutoRefreshFail(WindMillError error, String placementId) {
                            // Refresh failures are only logged and are not forwarded to the
                            // listener.
                            Util_Loggers.LogE("banner onAdAutoRefreshFail...msg = " + error.getMessage());
                        }

                        @Override
                        public void onAdAutoRefreshed(AdInfo adInfo) {
                        }
                    });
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
        });
    }

    /**
     * Computes the diagonal in inches as sqrt((widthPixels/xdpi)² + (heightPixels/ydpi)²). For
     * 1600 x 2560 at 320 dpi this gives sqrt(25 + 64) ≈ 9.4, which reaches the 7-inch threshold.
     * For 1080 x 1920 at 440 dpi it gives about 5.0, which does not.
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

    public void hideBanner(){
        if (mBannerView != null){
            // Once the reference is cleared, the next loadBanner creates a new view with a new
            // listener and repeats the size check.
            mBannerView.destroy();
            mBannerView = null;
        }
    }

}
