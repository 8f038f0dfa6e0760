/*
 * Loads and shows one express native ad through the TTAdSdk behind INativeAd, reporting events to
 * a NativeListener. init stores the slot ID; requestNative keeps the first returned ad in mTTAd
 * and calls onAdLoad; showNative binds interaction, dislike and, for some ads, download listeners,
 * then starts rendering. A successful render places the ad view inside the container passed to
 * showNative. hideNative clears the container and destroys the ad on the main thread, after which
 * isReady is false until the next successful request. The listener must be set before requesting
 * or showing, since it is called without null checks.
 */
package com.qq.ads.natives;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.ads.InitAdsImpl;
import com.qq.control.natives.INativeAd;
import com.qq.control.natives.NativeListener;
import com.qq.tools.Util_Loggers;
import com.windmill.sdk.natives.WMNativeAdData;

import java.util.List;

public class NativeImpl implements INativeAd {
        // 广告位ID
        private String mNativeId;
        private FrameLayout mNativeContainer;
        // 界面标识
        private String mScenes;
        private WMNativeAdData mWMNativeAdData;
        /**
         * Public as well as settable through setNativeListener; the load, click, impression,
         * render-failure and dislike callbacks all call it without a null check.
         */
        public NativeListener mNativeListener;
        @Override
        public void setNativeListener(NativeListener listener){
                mNativeListener = listener;
        }


        @Override
        public void init(String id) {
                // Only stored; read by the next requestNative as the slot code ID.
                mNativeId = id;
        }

        /**
         * Only one ad is asked for, on the ID set through init, at a width of 375 with height 0.
         */
        @Override
        public void requestNative(Activity activity) {
                // 创建TTAdNative对象,用于调用广告请求接口
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                // 创建广告请求参数AdSlot
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(mNativeId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(375.0F, 0.0F)
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        .build();
                // 请求广告，加载到广告后保存第一条
                mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                                log("原生广告下加载失败 code ===== " + code + message);
                                // The numeric code is passed as a string; no scene is sent on load
                                // failure.
                                mNativeListener.onLoadFailed(String.valueOf(code));
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                                log("原生广告加载成功") ;
                                // A null or empty list returns silently, so neither onAdLoad nor
                                // onLoadFailed reaches the listener.
                                if (ads == null || ads.size() == 0) {
                                        return;
                                }
                                // Replaces any ad held from an earlier request; only the first ad
                                // in the list is kept.
                                mTTAd = ads.get(0);
                                mNativeListener.onAdLoad();
                        }
                });
        }

        /**
         * Created anew from the activity on each requestNative call.
         */
        TTAdNative mTTAdNative;
        /**
         * Non-null between a successful load and hideNative; isReady reports exactly this.
         */
        TTNativeExpressAd mTTAd;

        /**
         * nativeView must be a FrameLayout, because it is cast to one and kept as the container
         * that hideNative later clears.
         */
        @Override
        public void showNative(Activity activity, ViewGroup nativeView, String scenes, int left, int top, int sWidth, int sHeight) {
                // Requires a successful load first, because mTTAd must be non-null here. The
                // position and size arguments are not used.
                mNativeContainer = (FrameLayout) nativeView;
                mNativeContainer.setVisibility(View.VISIBLE);
                mScenes = scenes;
                // Binding happens before render is called, so the listeners are in place when
                // rendering starts.
                bindAdListener(activity,mTTAd ,nativeView );
                mTTAd.render();//调用render开始渲染广告
        }

        /**
         * Clicks, impressions and render results go to the listener, dislike is wired through
         * bindDislike, and a download listener that only logs is added when getInteractionType
         * returns 4.
         */
        private void bindAdListener(Activity activity, TTNativeExpressAd ad, ViewGroup nativeView) {
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                                log("广告被点击");
                                mNativeListener.onClick();
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                                log("广告展示");
                                // The impression bean is assembled with a null AdInfo, together
                                // with the "native" type and the current scene.
                                mNativeListener.onNativeImpression(InitAdsImpl.onAssembleData(null, "native", mScenes));
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                                log("渲染失败render fail:" + msg + code);
                                // The message and code are joined into one string, so "timeout"
                                // and 101 give "timeout101".
                                mNativeListener.onPlayFailed(msg + code, mScenes);
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                                log("渲染成功 render suc: width = " + width + " height = " + height);
                                // Clearing first leaves the freshly rendered view as the
                                // container's only child.
                                nativeView.removeAllViews();
                                nativeView.addView(view);
                        }
                });
                //dislike设置
                bindDislike(activity, ad, false);
                // For any other interaction type the method ends here, with no download listener
                // bound.
                if (ad.getInteractionType() != 4) {
                        return;
                }
                //下载监听设置
                ad.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                                log("点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                log("下载中，点击暂停");
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                log("下载暂停，点击继续");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                log("下载失败，点击重新下载");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                                log("安装完成，点击图片打开");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                log("点击安装");
                        }
                });
        }

        /**
         * The customStyle flag is only echoed into the log when an option is selected.
         */
        private void bindDislike(Activity activity, TTNativeExpressAd ad, boolean customStyle) {
                ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onShow() {
                                log("Dislike弹窗显示");
                        }

                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                                log("Dislike 点击 " + value + "样式是否自定义:" + customStyle);
                                // hideNative only posts its teardown, so onClose below reaches the
                                // listener before the container and ad are actually cleared.
                                hideNative();
                                mNativeListener.onClose();
                        }

                        @Override
                        public void onCancel() {
                                log("点击取消");
                        }
                });
        }

        @Override
        public void hideNative() {
                // Posting to the main looper lets callers on any thread hide the ad, since the
                // view changes must run on the UI thread.
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                                @Override
                                public void run() {
                                        // Any exception during teardown is swallowed; fields
                                        // already cleared before it stay cleared.
                                        try {
                                                // With the container nulled a later showNative needs
                                                // a new container, and with mTTAd nulled a new
                                                // requestNative is needed before showing again.
                                                if (mNativeContainer != null) {
                                                        mNativeContainer.setVisibility(View.INVISIBLE);
                                                        mNativeContainer.removeAllViews();
                                                        mNativeContainer = null;
                                                }
                                                if (mTTAd != null) {
                                                        mTTAd.destroy();
                                                        mTTAd = null;
                                                }
                                        } catch (Exception ex) {

                                        }

                                }
                        });
        }

        @Override
        public boolean isReady() {
                return mTTAd != null;
        }
        private void log(Object object) {
                Util_Loggers.LogE(object.toString());
        }
}
