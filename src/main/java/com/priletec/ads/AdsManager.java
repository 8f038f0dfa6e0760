/*
 * Bridges the mitavio ad SDK to a game engine. Banner, native and splash ads are loaded into views
 * this class adds to the activity. Their SDK callbacks, and the interstitial, interstitial-page
 * and rewarded callbacks inherited from BaseAdsEvent, mostly become string messages sent through
 * AdsCallbackCenter.sendMessageToEngine and ThinkingManager analytics events. The singleton holds
 * the view state between calls: the banner container and BannerAd, the native container, NativeAd
 * and loaded native view, and the splash container and logo. initAds must run first, since it
 * registers this object for impression and attribution callbacks and creates the impression data
 * that onImpression writes to. Native and splash ads follow a load-then-show order, and
 * attribution results are kept in preferences and the in-memory DataCache.
 */
package com.priletec.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dk.thinking.ThinkingManager;
import com.dk.thinking.ThinkingPrefers;
import com.mitavio.sdk.ImpressionData;
import com.mitavio.sdk.ImpressionDataListener;
import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.banner.BannerAd;
import com.mitavio.sdk.banner.BannerAdListener;
import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.core.imp.splash.SplashAdManager;
import com.mitavio.sdk.nativead.AdInfo;
import com.mitavio.sdk.nativead.NativeAd;
import com.mitavio.sdk.nativead.NativeAdHelper;
import com.mitavio.sdk.nativead.NativeAdListener;
import com.mitavio.sdk.splash.SplashAd;
import com.mitavio.sdk.splash.SplashAdListener;
import com.mitavio.sdk.utils.DensityUtil;
import com.mitavio.sdk.utils.KKSplashUtil;
import com.mitavio.sdk.utils.cache.DataCache;
import com.priletec.analytics.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves at once as the SDK's splash listener, its impression-data listener and the analytics
 * attribution listener; the impression and attribution registrations happen in initAds, the splash
 * one in requestSplash.
 */
public class AdsManager extends BaseAdsEvent implements SplashAdListener, ImpressionDataListener, Analytics.ReYunNetworkListener {

    /**
     * Created lazily by instance() with no locking and never cleared, so every later call returns
     * the same object and all ad state below is shared app-wide.
     */
    private static AdsManager instance;

    /**
     * Set from preferences in initAds and by onReYunResult for any value other than organic; stays
     * null until one of them sets it.
     */
    private String mNetWorkName; //热云归因网络 不为空表示投放买量带的


    /**
     * Country value kept only in memory; nothing in this class derives it, it is stored and read
     * back through these accessors.
     */
    String getRealCountry() {
        return mRealCountry;
    }

    void setRealCountry(String realCountry) {
        mRealCountry = realCountry;
    }

    /**
     * Forwards the choice to the SDK's video sound setting; nothing is stored here.
     */
    public void setAdSoundEnable(boolean isAdSoundEnable) {
        OmManager.getInstance().setVideoSoundEnable(isAdSoundEnable);
    }

    static AdsManager instance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * Runs the base setup first, then resets the dialog flag, restores the stored attribution
     * network and registers this object for the attribution and impression callbacks that
     * onReYunResult and onImpression receive.
     */
    @Override
    void initAds(Activity activity) {
        super.initAds(activity);
        // "0" marks that showAppDialog has not been called since init; that method writes "1" or
        // "2" under the same key.
        DataCache.getInstance().setMEM("ad_show_dialog","0");
        String trackNetwork = ThinkingPrefers.getTrackNetwork();
        // An empty stored value leaves mNetWorkName and the cached attribution entry untouched, so
        // both stay unset until onReYunResult runs.
        if(!TextUtils.isEmpty(trackNetwork)){
            mNetWorkName = trackNetwork;
            DataCache.getInstance().setMEM("attribution_network",mNetWorkName);
        }
        log("initAds 本地归因值:trackNetwork == " + mNetWorkName);
        Analytics.instance().setReYunNetworkListener(this);
        OmAds.addImpressionDataListener(this);
        // Created once; a repeated initAds keeps the existing object and the per-type data
        // onImpression has already stored in it.
        if (mAdImpressionData == null) {
            mAdImpressionData = new AdImpressionData();
        }

    }


    /**
     * Maps true to "1" and false to "2", so together with the "0" from initAds the key separates
     * no choice from either explicit choice.
     */
    public void showAppDialog(boolean showAppDialog){
        String value = "1";
        if(!showAppDialog){
            value = "2";
        }
        DataCache.getInstance().setMEM("ad_show_dialog",value);
    }


    /**
     * Receives the notifications built in sendBidWinNotification; while null, those notifications
     * are skipped and only logged.
     */
    private AdController.BindingLossListener mBindingLossListener;

    public void setBindingLossListener(AdController.BindingLossListener bindingLossListener) {
        this.mBindingLossListener = bindingLossListener;
    }

    /**
     * Creates the full-width, wrap-height holder once and reuses it, placing the banner at the top
     * or bottom, horizontally centred. Side and bottom margins are 10 dp converted by
     * AppUtils.dip2px, while the top margin is passed as a raw 10 pixels. The view work runs on
     * the UI thread before the SDK load starts.
     */
    void showBanner(Activity activity, boolean isTop) {
        if (bannerContainer == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            bannerContainer = new FrameLayout(activity);
            bannerContainer.setLayoutParams(params);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        if (isTop) {
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        int margin = AppUtils.dip2px(activity, 10);
        layoutParams.setMargins(margin, 10, margin, margin);
        // A view can have only one parent, so the holder is detached from wherever an earlier call
        // added it before addContentView; without this a second call would throw.
        activity.runOnUiThread(() -> {
            if (bannerContainer.getParent() != null) {
                ((ViewGroup) (bannerContainer.getParent())).removeView(bannerContainer);
            }
            activity.addContentView(bannerContainer, layoutParams);
            showBanner(activity, bannerContainer);
        });
    }


    /**
     * Loads a new BannerAd into the given container, which replaces the stored one so hideBanner
     * and closeBanner act on it. An empty mBannerId stops here before the container is stored.
     */
    void showBanner(Activity activity, ViewGroup bannerContainer) {
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }
        this.bannerContainer = bannerContainer;
        bannerAd = new BannerAd(activity, mBannerId, new BannerAdListener() {
            // Detaches the SDK view from any earlier parent, clears the container so one banner
            // shows at a time, and adds the view centred. onBannerLoaded fires before placement;
            // if placement throws, onBannerLoadedFailed follows it with the exception message.
            @Override
            public void onAdReady(View view) {
                AdsManager.this.onBannerLoaded();
                try {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    if (AdsManager.this.bannerContainer != null) {
                        AdsManager.this.bannerContainer.removeAllViews();
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        view.setLayoutParams(layoutParams);
                        AdsManager.this.bannerContainer.addView(view);
                    }
                } catch (Exception e) {
                    log("banner" + e.getLocalizedMessage());
                    onBannerLoadedFailed(e.getMessage());
                }
            }

            @Override
            public void onAdFailed(String error) {
                onBannerLoadedFailed(error);
            }

            @Override
            public void onAdClicked() {
                onBannerClick();
            }

            @Override
            public void onAdShowed() {
                onBannerImpression();
            }
        });
        bannerAd.loadAd();
    }

    /**
     * Clears the views and destroys the BannerAd, nulling it so the next showBanner builds a new
     * one; closeBanner below clears the views but keeps the ad. Both post to the main looper
     * because they touch views, so they can be called off the UI thread.
     */
    void hideBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
        });
    }

    void closeBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
        });
    }

    /**
     * Builds the native holder once, invisible until a show call, and re-adds it to the activity
     * content on each call after detaching it from any earlier parent. The SDK load starts only
     * after the holder is in place on the UI thread.
     */
    void loadNativeAd(Activity activity, double widthRatio, double heightRatio) {
        if (mNativeContainer == null) {
            mNativeContainer = new FrameLayout(activity);
            mNativeContainer.setVisibility(View.INVISIBLE);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        activity.runOnUiThread(() -> {
            if (mNativeContainer.getParent() != null) {
                ((ViewGroup) (mNativeContainer.getParent())).removeView(mNativeContainer);
            }
            activity.addContentView(mNativeContainer, layoutParams);
            loadNativeAd(activity, mNativeContainer, widthRatio, heightRatio);
        });
    }

    /**
     * Stores the container before checking mNativeId, so it is set even when no load starts. The
     * ratios go to NativeAdHelper as floats before the NativeAd is built. A loaded view is not
     * shown here; onAdReady keeps it in mNativeAdView until a showNativeAd call.
     */
    void loadNativeAd(Activity activity, ViewGroup nativeContainer, double widthRatio, double heightRatio) {
        this.mNativeContainer = nativeContainer;
        if (TextUtils.isEmpty(mNativeId)) {
            log("native id 不能为空");
            return;
        }
        NativeAdHelper.instance().setWidthRatio((float) widthRatio);
        NativeAdHelper.instance().setHeightRatio((float) heightRatio);
        mNativeAd = new NativeAd(activity, mNativeId, new NativeAdListener() {
            // Marks the ad loaded, logs and tells the engine, then keeps the view detached in
            // mNativeAdView and notifies mAdsStateChangeListener. If reading the view throws, only
            // a log is written and nativeLoaded stays true.
            @Override
            public void onAdReady(AdInfo adInfo) {
                log("native加载成功");
                nativeLoaded = true;
                ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("native", "", "1"));
                AdsCallbackCenter.sendMessageToEngine("NATIVE_LOADED");

                try {
                    if (adInfo.getAdView().getParent() != null) {
                        ((ViewGroup) adInfo.getAdView().getParent()).removeView(adInfo.getAdView());
                    }
                    mNativeAdView = adInfo.getAdView();
                    if (mAdsStateChangeListener != null) {
                        mAdsStateChangeListener.onAdsStateChange("NATIVE_LOADED", "");
                    }
                } catch (Exception e) {
                    log("native" + e.getLocalizedMessage());
                }
            }

            // Clears both the loaded flag and any held view, so showNativeAd does nothing until a
            // later load succeeds.
            @Override
            public void onAdFailed(String error) {
                nativeLoaded = false;
                log("native广告加载失败 msg = " + error);
                mNativeAdView = null;
                if (mAdsStateChangeListener != null) {
                    mAdsStateChangeListener.onAdsStateChange("NATIVE_FAILED", error);
                }
                ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", false, thinkingTaskArgs("native", error, "1"));
                AdsCallbackCenter.sendMessageToEngine("NATIVE_FAILED");
            }

            @Override
            public void onAdClicked() {
                log("native 广告点击");
                if (mAdsStateChangeListener != null) {
                    mAdsStateChangeListener.onAdsStateChange("NATIVE_CLICK", "");
                }
                AdsCallbackCenter.sendMessageToEngine("NATIVE_CLICK");
                ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("native", "", ""));
            }

            @Override
            public void onNativeAdShowed() {
                log("native 广告展示");
                if (mAdsStateChangeListener != null) {
                    mAdsStateChangeListener.onAdsStateChange("NATIVE_OPEN", "");
                }
                ThinkingTaskEvent("native");
                ThinkingManager.instance().sdkAdShowCountAds("kkad_native_show");
                ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression", thinkingTaskArgs("native", "", ""));
                AdsCallbackCenter.sendMessageToEngine("NATIVE_OPEN");
            }

            // Closing drops the held view but leaves nativeLoaded and the container as they are;
            // hideNative is what resets the flag and destroys the NativeAd.
            @Override
            public void onNativeAdClosed() {
                log("native 广告关闭");
                mNativeAdView = null;
                if (mAdsStateChangeListener != null) {
                    mAdsStateChangeListener.onAdsStateChange("NATIVE_CLOSE", "");
                }
                ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adclose", true, thinkingTaskArgs("native", "", ""));
                AdsCallbackCenter.sendMessageToEngine("NATIVE_CLOSE");
            }
        });
        mNativeAd.loadAd();
    }

    /**
     * Does nothing unless a view is held. On the UI thread it shows the holder, replaces its
     * content with the ad view and moves it: x is display width times widthRatio and y is display
     * height times heightRatio, each truncated to int. For a 1080 x 2400 display with ratios 0.15
     * and 0.5, x = 162 and y = 1200.
     */
    void showNativeAd(Activity activity, double widthRatio, double heightRatio) {
        if (mNativeAdView != null) {
            activity.runOnUiThread(() -> {
                if (mNativeContainer != null) {
                    mNativeContainer.setVisibility(View.VISIBLE);

                    mNativeContainer.removeAllViews();
                    mNativeContainer.addView(mNativeAdView);

                    // getRealSize gives the full display size including system bars; if anything
                    // throws, the sizes come from DensityUtil instead. Width is scaled inside each
                    // branch, height after both.
                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    int realWidth;
                    int realHeight;
                    Point point = new Point();
                    try {
                        display.getRealSize(point);
                        realWidth = (int) (point.x * widthRatio);
                        realHeight = point.y;
                    } catch (Throwable ignored) {
                        realWidth = (int) (DensityUtil.getPhoneWidth(activity) * widthRatio);
                        realHeight = DensityUtil.getPhoneHeight(activity);
                    }

                    realHeight = (int) (realHeight * heightRatio);
                    mNativeContainer.setX(realWidth);
                    mNativeContainer.setY(realHeight);
                }
            });
        }
    }


    /**
     * Same load with both ratios set to 0; pairs with showNativeAd(Activity), which leaves the
     * holder's position unchanged.
     */
    void loadNativeAd(Activity activity, ViewGroup nativeContainer) {
        loadNativeAd(activity, nativeContainer, 0f, 0f);
    }

    /**
     * Like the ratio version, but the holder keeps whatever position and layout it already has.
     */
    void showNativeAd(Activity activity) {
        if (mNativeAdView != null) {
            activity.runOnUiThread(() -> {
                if (mNativeContainer != null) {
                    mNativeContainer.setVisibility(View.VISIBLE);

                    mNativeContainer.removeAllViews();
                    mNativeContainer.addView(mNativeAdView);
                }
            });
        }
    }

    /**
     * nativeLoaded is cleared at once, so hasNative returns false before the posted cleanup runs.
     * The cleanup hides and empties the holder and destroys the NativeAd.
     */
    void hideNative() {
        log("销毁native广告");
        nativeLoaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (mNativeContainer != null) {
                    mNativeContainer.setVisibility(View.INVISIBLE);
                    mNativeContainer.removeAllViews();
                }
                if (mNativeAd != null) {
                    mNativeAd.destroy();
                    mNativeAd = null;
                }
            } catch (Exception e) {
                log("native广告销毁异常.....");
                mNativeContainer = null;
                if (mNativeAd != null) {
                    mNativeAd.destroy();
                    mNativeAd = null;
                }
            }
        });
    }

    /**
     * A loaded ad without a holder counts as not available; with a holder the answer is the
     * nativeLoaded flag.
     */
    boolean hasNative() {
        log("原生广告是否加载成功" + nativeLoaded);
        if (mNativeContainer == null) {
            return false;
        }
        return nativeLoaded;
    }

    /**
     * Package-visible; set true in onAdReady and false on load failure and in hideNative.
     */
    boolean nativeLoaded = false;
    private NativeAd mNativeAd;
    /**
     * Set by both showBanner overloads, either to a caller's container or to the holder built by
     * showBanner(activity, isTop).
     */
    private ViewGroup bannerContainer;
    /**
     * Ad view kept between load and show; cleared on load failure and on close.
     */
    private View mNativeAdView;
    /**
     * Either a caller's container or the holder built by loadNativeAd with ratios; dropped only
     * when hideNative's cleanup throws.
     */
    private ViewGroup mNativeContainer;
    /**
     * Replaced by a new object on each showBanner(activity, container) call that passes the id
     * check; hideBanner destroys and nulls it.
     */
    private BannerAd bannerAd;
    private String mRealCountry;

    /**
     * Interstitial callbacks run the base handling first and then message the engine. Note the
     * naming shift: onInterstitialTrigger sends INTERSTITIAL_SHOW while onInterstitialShow sends
     * INTERSTITIAL_OPEN.
     */
    @Override
    public void onInterstitialLoadedFailed(String mediationAdUnit) {
        super.onInterstitialLoadedFailed(mediationAdUnit);
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_FAILED");
    }

    @Override
    public void onInterstitialLoaded() {
        super.onInterstitialLoaded();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_LOADED");
    }

    @Override
    protected void onInterstitialTrigger() {
        super.onInterstitialTrigger();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_SHOW");
    }

    @Override
    protected void onInterstitialShow() {
        super.onInterstitialShow();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_OPEN");
    }

    @Override
    protected void onInterstitialClick() {
        super.onInterstitialClick();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLICK");
    }

    @Override
    public void onInterstitialClose() {
        super.onInterstitialClose();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLOSE");
    }

    /**
     * Interstitial-page callbacks follow the same pattern with the INTERSPAGE_ prefix, including
     * trigger to SHOW and show to OPEN.
     */
    @Override
    public void onIntersPageLoadedFailed(String placementId) {
        super.onIntersPageLoadedFailed(placementId);
        AdsCallbackCenter.sendMessageToEngine("INTERSPAGE_FAILED");
    }

    @Override
    public void onIntersPageLoaded() {
        super.onIntersPageLoaded();
        AdsCallbackCenter.sendMessageToEngine("INTERSPAGE_LOADED");
    }

    @Override
    protected void onIntersPageTrigger() {
        super.onIntersPageTrigger();
        AdsCallbackCenter.sendMessageToEngine("INTERSPAGE_SHOW");
    }

    @Override
    protected void onIntersPageShow() {
        super.onIntersPageShow();
        AdsCallbackCenter.sendMessageToEngine("INTERSPAGE_OPEN");
    }

    @Override
    protected void onIntersPageClick() {
        super.onIntersPageClick();
        AdsCallbackCenter.sendMessageToEngine("INTERSPAGE_CLICK");
    }

    @Override
    public void onIntersPageClose() {
        super.onIntersPageClose();
        AdsCallbackCenter.sendMessageToEngine("INTERSPAGE_CLOSE");

    }

    /**
     * Rewarded callbacks use the REWARD_ prefix; the load failure is also logged with its ad unit.
     */
    @Override
    protected void onRewardVideoLoadedFailed(String mediationAdUnit) {
        super.onRewardVideoLoadedFailed(mediationAdUnit);
        log("激励加载失败" + mediationAdUnit);
        AdsCallbackCenter.sendMessageToEngine("REWARD_FAILED");
    }

    @Override
    protected void onRewardVideoLoaded() {
        super.onRewardVideoLoaded();
        AdsCallbackCenter.sendMessageToEngine("REWARD_LOADED");
    }

    @Override
    protected void onRewardVideoTrigger() {
        super.onRewardVideoTrigger();
        AdsCallbackCenter.sendMessageToEngine("REWARD_SHOW");
    }

    /**
     * Sends no engine message; REWARD_OPEN comes from onRewardVideoShow below, and the trigger
     * callback sends REWARD_SHOW.
     */
    @Override
    protected void onRewardVideoOpen() {
        super.onRewardVideoOpen();
    }


    @Override
    protected void onRewardVideoShow() {
        super.onRewardVideoShow();
        AdsCallbackCenter.sendMessageToEngine("REWARD_OPEN");
    }

    @Override
    protected void onRewardVideoClick() {
        super.onRewardVideoClick();
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLICK");
    }

    @Override
    protected void onRewardVideoClose() {
        super.onRewardVideoClose();
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLOSE");
    }

    /**
     * After the base handling and REWARD_COMPLETE, sends a user-property update of 1 for
     * reward_im_times. A JSONException is only printed, and the update is still sent with whatever
     * the object holds.
     */
    @Override
    protected void onRewardVideoComplete() {
        super.onRewardVideoComplete();
        AdsCallbackCenter.sendMessageToEngine("REWARD_COMPLETE");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reward_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(jsonObject);
    }

    /**
     * Playback failure goes out as REWARD_PLAY_ERROR, kept apart from REWARD_FAILED, which reports
     * a load failure.
     */
    @Override
    protected void onRewardVideoPlayFailed(String mediationAdUnit) {
        super.onRewardVideoPlayFailed(mediationAdUnit);
        AdsCallbackCenter.sendMessageToEngine("REWARD_PLAY_ERROR");
    }

    void onDestroy(Activity activity) {
    }

    // 开屏
    private ImageView splashImage;
    /**
     * Container the splash ad is shown in; set by requestSplash, read by showSplash, emptied on
     * failure and dismissal, and never set back to null in this class.
     */
    private FrameLayout splashContainer;

    /**
     * Activity overload: checks the splash id, then on the UI thread builds a full-screen splash
     * layout and requests the ad into its container.
     */
    void loadSplash(Activity activity, boolean isHideLogo) {
        if (TextUtils.isEmpty(mSplashId)) {
            log("splash id 不能为空");
            return;
        }
        activity.runOnUiThread(() -> {
            // Each call inflates a new splash layout and adds it to the activity. The earlier
            // layout is left as a closed splash leaves it: its container cleared, its logo hidden.
            View outView = LayoutInflater.from(activity).inflate(R.layout.open_mediation_splash, null, true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // This local container shadows the field, which still holds the previous container
            // until requestSplash replaces it; that is why the field is emptied here, before the
            // request.
            FrameLayout splashContainer = outView.findViewById(R.id.sp_container);
            if (this.splashImage != null) {
                this.splashImage.setVisibility(View.GONE);
            }
            this.splashImage = outView.findViewById(R.id.iv_logo);
            if (this.splashContainer != null) {
                this.splashContainer.removeAllViews();
            }
            // Only makes the logo visible; when isHideLogo is true the logo keeps the layout's own
            // visibility.
            if (!isHideLogo) {
                splashImage.setVisibility(View.VISIBLE);
            }
            activity.addContentView(outView, layoutParams);
            requestSplash(splashContainer);
        });
    }

    /**
     * Caller-supplied container: rejects null but does not check the splash id, and has to be a
     * FrameLayout, as requestSplash explains.
     */
    void loadSplash(ViewGroup splashContainer) {
        log("请求开屏广告");
        if (splashContainer == null) {
            log("splashView 父view不能为空");
            return;
        }
        requestSplash(splashContainer);
    }

    /**
     * Logs the request event first, then stores the container, optionally prepares a local splash
     * for the id, and registers this object as listener before setting the timeout and starting
     * the load, so load results reach onSplashAdLoad and onSplashAdFailed. Any exception on the
     * way is routed to onSplashAdFailed with mSplashId.
     */
    private void requestSplash(ViewGroup splashContainer) {
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "request", true, thinkingTaskArgs("splash", "", "1"));
        try {
            // The container must be a FrameLayout. Any other type makes the cast throw, and the
            // catch then reports the request as a failed splash load.
            this.splashContainer = (FrameLayout) splashContainer;
            // The local-splash check needs an Activity; for any other context it is skipped and
            // the load goes ahead.
            if (splashContainer.getContext() instanceof Activity) {
                if (KKSplashUtil.isLocalSplash((Activity) splashContainer.getContext())) {
                    SplashAdManager.getInstance().initSplashAd(mSplashId);
                }
            }
            SplashAd.setSplashAdListener(mSplashId, this);
            SplashAd.setLoadTimeout(mSplashId, 3000L);
            SplashAd.loadAd(mSplashId);
        } catch (Exception e) {
            onSplashAdFailed(mSplashId, e.toString());
        }
    }

    /**
     * Logs a missing container but still posts, and the posted check then shows nothing. A
     * container exists only after requestSplash has stored one, and later calls reuse it.
     */
    void showSplash(Activity activity) {
        if (splashContainer == null) {
            log("开屏 === showSplash  splashContainer 不能为空");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (splashContainer != null) {
                log("开屏展示 showSplash");
                SplashAd.showAd(activity, mSplashId, splashContainer);
            }
        });
    }

    /**
     * Records a successful result event on every call, but tells the state listener and engine
     * only when SplashAd.isReady reports true for mSplashId; the placementId argument is not read.
     */
    @Override
    public void onSplashAdLoad(String placementId) {
        log("开屏 === onSplashAdLoad");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("splash", "", "1"));
        if (SplashAd.isReady(mSplashId)) {
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("SPLASH_LOADED", "");
            }
            AdsCallbackCenter.sendMessageToEngine("SPLASH_LOADED");
        }
    }

    /**
     * Also reached from requestSplash's catch. View cleanup is posted to the main thread, while
     * the state listener, analytics and engine are told right away, so they can run before the
     * logo is hidden.
     */
    @Override
    public void onSplashAdFailed(String placementId, String error) {
        log("开屏加载失败" + error);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (splashImage != null) {
                splashImage.setVisibility(View.GONE);
            }
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
        });
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("SPLASH_FAILED", error);
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", false, thinkingTaskArgs("splash", error, "1"));
        AdsCallbackCenter.sendMessageToEngine("SPLASH_FAILED");
    }

    /**
     * The click goes to the engine as SPLASH_CLICK and to analytics, with no state listener call.
     */
    @Override
    public void onSplashAdClicked(String placementId) {
        log("点击开屏广告");
        AdsCallbackCenter.sendMessageToEngine("SPLASH_CLICK");
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("splash", "", ""));
    }

    /**
     * Sends no engine message; the engine learns of a shown splash from SPLASH_IMPRESSION, which
     * onSplashAdDismissed sends.
     */
    @Override
    public void onSplashAdShowed(String placementId) {
        log("onSplashAdShowed 开屏广告展示...");
        ThinkingManager.instance().sdkAdShowCountAds("kkad_splash_show");
        ThinkingTaskEvent("splash");
        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression", thinkingTaskArgs("splash", "", ""));
    }

    /**
     * Only an analytics error event; the views are not cleared and neither the engine nor the
     * state listener hears of it.
     */
    @Override
    public void onSplashAdShowFailed(String placementId, String error) {
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "error", false, thinkingTaskArgs("splash", error, "1"));
    }

    /**
     * Cleans up the views as a failure does, then reports SPLASH_IMPRESSION to the listener and
     * engine, logs a close event and sends 1 for splash_im_times through the user-property update.
     */
    @Override
    public void onSplashAdDismissed(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (splashImage != null) {
                splashImage.setVisibility(View.GONE);
            }
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
        });

        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("SPLASH_IMPRESSION", "");
        }
        AdsCallbackCenter.sendMessageToEngine("SPLASH_IMPRESSION");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adclose", true, thinkingTaskArgs("splash", "", ""));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("splash_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(jsonObject);
    }

    /**
     * Countdown ticks are ignored.
     */
    @Override
    public void onSplashAdTick(String placementId, long millisUntilFinished) {
    }

    /**
     * Parses the impression data's string form as JSON; optString yields "" for absent keys, and
     * any exception, including a parse failure, ends in a log only. The error argument is not
     * read. The formatted revenue goes to UserEventManager before the network check, so SigmobBid
     * impressions report it too.
     */
    @Override
    public void onImpression(com.mitavio.sdk.utils.error.Error error, ImpressionData impressionData) {
        try {
            log("Ads-----impressionData:" + impressionData);
            JSONObject jsonObject = new JSONObject(impressionData.toString());
            String adNetWorkName = jsonObject.optString("ad_network_name");
            final String placementAdType = jsonObject.optString("placement_ad_type");
            String adNetWorkPlacementId = jsonObject.optString("ad_network_unit_id");
            String mediationAdUnit = jsonObject.optString("placement_id");
            String ecpmString = jsonObject.optString("revenue");
            String lifetime_value = jsonObject.optString("lifetime_value");
            String instance_name = jsonObject.optString("instance_name");
            String ecpm = AppUtils.getDecimalFormat(ecpmString);
            UserEventManager.getSingleInstance().differentAdECpm(ecpm);

            // SigmobBid impressions only update the matching per-type entry in mAdImpressionData
            // with instance name, network unit id and lifetime value, then return without a bid
            // notification or analytics event.
            if (adNetWorkName.equals("SigmobBid")) {
                if (placementAdType.contains("Interstitial")) {
                    mAdImpressionData.getInterstitialData().setInstanceName(instance_name);
                    mAdImpressionData.getInterstitialData().setPlacementId(adNetWorkPlacementId);
                    mAdImpressionData.getInterstitialData().setLifeTimeValue(lifetime_value);
                } else if (placementAdType.contains("Rewarded")) {
                    mAdImpressionData.getRewardData().setInstanceName(instance_name);
                    mAdImpressionData.getRewardData().setPlacementId(adNetWorkPlacementId);
                    mAdImpressionData.getRewardData().setLifeTimeValue(lifetime_value);
                } else if (placementAdType.contains("Banner")) {
                    mAdImpressionData.getBannerData().setInstanceName(instance_name);
                    mAdImpressionData.getBannerData().setPlacementId(adNetWorkPlacementId);
                    mAdImpressionData.getBannerData().setLifeTimeValue(lifetime_value);
                } else if (placementAdType.contains("Splash")) {
                    mAdImpressionData.getSplashData().setInstanceName(instance_name);
                    mAdImpressionData.getSplashData().setPlacementId(adNetWorkPlacementId);
                    mAdImpressionData.getSplashData().setLifeTimeValue(lifetime_value);
                } else if (placementAdType.contains("Native")) {
                    mAdImpressionData.getNativeData().setInstanceName(instance_name);
                    mAdImpressionData.getNativeData().setPlacementId(adNetWorkPlacementId);
                    mAdImpressionData.getNativeData().setLifeTimeValue(lifetime_value);
                } else if (placementAdType.contains("IntersPage")) {
                    mAdImpressionData.getIntersPageData().setInstanceName(instance_name);
                    mAdImpressionData.getIntersPageData().setPlacementId(adNetWorkPlacementId);
                    mAdImpressionData.getIntersPageData().setLifeTimeValue(lifetime_value);
                }
                return;
            }

            // Maps the placement type to a short ad type by substring, in order, with scene names
            // only for interstitial, rewarded and interstitial-page. For example "Rewarded Video"
            // gives ad_type "reward" and the reward data's scene name; an unmatched type gives two
            // empty strings.
            String ad_type, scene_id;
            if (placementAdType.contains("Interstitial")) {
                ad_type = "inter";
                scene_id = mAdImpressionData.getInterstitialData().getSceneName();
            } else if (placementAdType.contains("Rewarded")) {
                ad_type = "reward";
                scene_id = mAdImpressionData.getRewardData().getSceneName();
            } else if (placementAdType.contains("Banner")) {
                ad_type = "banner";
                scene_id = "";
            } else if (placementAdType.contains("Splash")) {
                ad_type = "splash";
                scene_id = "";
            } else if (placementAdType.contains("Native")) {
                ad_type = "native";
                scene_id = "";
            } else if (placementAdType.contains("IntersPage")) {
                ad_type = "interspage";
                scene_id = mAdImpressionData.getIntersPageData().getSceneName();
            } else {
                ad_type = "";
                scene_id = "";
            }
            // The notification gets the raw revenue string, while ThinkingTaskEvent gets both raw
            // and formatted values. A revenue that Double.parseDouble rejects throws into the
            // outer catch, so ThinkingTaskEvent is skipped for that impression.
            sendBidWinNotification(placementAdType, ecpmString, adNetWorkName, adNetWorkPlacementId);
            ThinkingTaskEvent(adNetWorkName, adNetWorkPlacementId, instance_name, ad_type, mediationAdUnit, ecpmString, scene_id, ecpm, lifetime_value);

        } catch (Exception e) {
            log("Ads-----impressionData 解析异常 msg = " + e.getMessage());
        }

    }

    /**
     * Skips when no listener is set or revenue is empty; otherwise passes the revenue parsed as a
     * double with the type, network and unit id.
     */
    private void sendBidWinNotification(String adType, String revenue, String adNetWorkName, String adNetWorkPlacementId) {
        if (mBindingLossListener == null || TextUtils.isEmpty(revenue)) {
            log("mBindingLossListener 或 revenue不能为空...");
            return;
        }
        mBindingLossListener.sendLossNotification(adType, Double.parseDouble(revenue), adNetWorkName, adNetWorkPlacementId);
    }

    /**
     * Forwards the attribution result text to the engine unchanged.
     */
    public void setReYunResult(String result) {
        log("unity热云数据回传" + result);
        AdsCallbackCenter.sendReYunResultData(result);
    }

    /**
     * Delivers the ID through AdsCallbackCenter rather than returning it.
     */
    void getReYunId() {
        AdsCallbackCenter.sendReYunId(ThinkingManager.instance().getReYunId());
    }

    //热云投放
    @Override
    public void onReYunResult(String network) {
        // organic neither overwrites mNetWorkName nor goes to preferences. The cache gets
        // mNetWorkName when it is non-empty, otherwise the received value: with a paid network
        // already stored, a later organic result leaves that network cached; with none stored,
        // organic itself is cached.
        log("热云...network == " + network);
        if (!network.equals("organic")) {
            mNetWorkName = network;
            ThinkingPrefers.setTrackNetwork(network);
        }
        DataCache.getInstance().setMEM("attribution_network", !TextUtils.isEmpty(mNetWorkName) ? mNetWorkName : network);
    }


}
