/*
 * Wraps a banner implementation loaded by reflection and adds placement, a single-load gate and
 * automatic retries. showBanner(boolean) builds a full-width container, may attach it to the
 * activity at the top or bottom, and passes it to showBanner(ViewGroup), which asks IBannerAd to
 * load into it. The shared listener forwards events to an optional BannerAdStateListener, sends
 * click and impression messages and reports analytics. On failure it schedules a hide-and-show
 * retry five seconds later, up to ten times between successful loads. mIsLoadAd blocks repeated
 * show calls until a failure, close or hide reopens it.
 */
package com.qq.control.banner;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.Util_Loggers;
import com.qq.tools.Util_WorkExecutor;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerWrapper implements INativeBanner {
    private boolean mIsTop;
    /**
     * Weak so the wrapper does not keep the activity alive; each use calls get().
     */
    private WeakReference<Activity> mRefAct;
    private String mBannerId;
    private BannerAdStateListener mBannerAdStateListener;
    private ViewGroup bannerContainer;
    /**
     * Starts open; showBanner(boolean) closes it, and onFailed, onClose and hideBanner reopen it.
     * Atomic because both the UI thread and worker threads touch it.
     */
    private AtomicBoolean mIsLoadAd = new AtomicBoolean(true);
    /**
     * Retries scheduled since the last successful load; onLoaded resets it and onTimeLoadBanner
     * stops at 10.
     */
    private int mCurrentRequestCount;
    private IBannerAd iBannerAd;
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.bannerad.BannerImpl";
    private Class bannerClass;
    private final BannerAdListener listener = new BannerAdListener() {

        @Override
        public void onLoaded() {
            if (mBannerAdStateListener != null) {
                mBannerAdStateListener.onLoaded();
            }
            // Reset so a later failure gets the full ten retries again.
            mCurrentRequestCount = 0;
        }

        @Override
        public void onError(String error, String errorMsg) {

        }

        @Override
        public void onFailed(String errorMsg) {
            if (mBannerAdStateListener != null) {
                mBannerAdStateListener.onFailed(errorMsg);
            }
            // Reopened before scheduling, or the retry's showBanner(mIsTop) would be skipped by
            // the gate.
            mIsLoadAd.set(true);
            //Banner显示失败,延迟五秒重新调用展示接口
            onTimeLoadBanner();
        }

        @Override
        public void onClick() {
            if (mBannerAdStateListener != null) {
                mBannerAdStateListener.onClick();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_CLICK");

            //Thinking Task 广告点击上报
            AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskParams("banner", ""));
        }

        @Override
        public void onImpression(LtvBean ltvBean) {
            if (mBannerAdStateListener != null) {
                mBannerAdStateListener.onImpression();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "BANNER_IMPRESSION");

            //Thinking Task 广告曝光打点上报
            AdsManager.instance().baseReport("show", "impression", true, thinkingTaskParams("banner", ""));
        }

        @Override
        public void onClose() {
            // Reopened so the next showBanner starts a fresh load.
            mIsLoadAd.set(true);
        }

        @Override
        public void onAdUserLtv(LtvBean ltvBean) {
            AdsManager.instance().ThinkingTaskEvent(ltvBean);
        }
    };

    public BannerWrapper(Activity activity, String bannerId) {
        init(activity, bannerId);
    }

    public void init(Activity act, String bannerId) {
        //反射获取广告平台的类，并转化成接口类型
        try {
            bannerClass = Class.forName(INVOKE_CLASS_NAME);
            // On failure iBannerAd stays null and neither the activity nor the id is stored.
            iBannerAd = (IBannerAd) bannerClass.newInstance();
        } catch (Exception e) {
            log(" BannerInstance反射异常 Exception = " + e.toString());
            return;
        }
        //接口文件内，有重写的监听头部，进行上传打点，此处传递进去一个带有打点上报的监听
        iBannerAd.setBannerListener(listener);
        mRefAct = new WeakReference<>(act);
        mBannerId = bannerId;
        if (TextUtils.isEmpty(bannerId)) {
            log("banner id 不能为空");
            return;
        }
        log("bannerid=====" + mBannerId);
    }


    /**
     * Lets callers reset or preset the retry counter; a value of 10 or more blocks further
     * retries.
     */
    public void setmCurrentRequestCount(int currentRequestCount) {
        this.mCurrentRequestCount = currentRequestCount;
    }

    void onTimeLoadBanner() {
        log("延迟5秒加载banner广告中..." + mCurrentRequestCount);

        // The count is checked before scheduling and incremented inside the task, so failures 1 to
        // 10 see 0 to 9 and retry, while the 11th sees 10 and stops.
        if (mCurrentRequestCount >= 10) {
            //当前请求次数大于或等于十次,不再重新加载
            log("延迟5秒加载banner广告达到十次，不再加载..." + mCurrentRequestCount);
            return;
        }
        // Runs on a worker after 5 seconds. hideBanner hops to the UI thread from there, and
        // showBanner reuses the last requested position.
        Util_WorkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mCurrentRequestCount++;
                hideBanner();
                showBanner(mIsTop);
            }
        }, 5, TimeUnit.SECONDS);
    }

    /**
     * 顶部、底部
     *
     * @param isTop true 显示在顶部，false 显示在底部
     */
    public void showBanner(boolean isTop) {
        // Stored before the gate check, so later retries use the newest position even when this
        // call starts no load.
        mIsTop = isTop;
        if (mIsLoadAd.get()) {
            mIsLoadAd.set(false);
            // Created once and reused; full width and wrap-content height, so it spans the screen
            // and grows with the banner.
            if (bannerContainer == null) {
                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //根据布局大小获取广告view 容器
                bannerContainer = new FrameLayout(mRefAct.get());
                //设置container的大小  根据banner的尺寸可视化设置,这样代表大小会根据显示的banner的尺寸变化。
                bannerContainer.setLayoutParams(params);
            }
            //进行bannerview的高度，宽度，位置等限制
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pins the banner to the top or bottom edge, centred horizontally.
            if (mIsTop) {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            } else {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }
            mRefAct.get().runOnUiThread(() -> {
                // In this mode the container is detached from any earlier parent first, since
                // Android refuses to add a view that already has one. It is then laid over the
                // content; otherwise the caller must place it.
                if (AdsCallbackCenter.isUnity()) {
                    //如果是unity模式，识别父类，加到场景中
                    if (bannerContainer.getParent() != null) {
                        ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                    }
                    mRefAct.get().addContentView(bannerContainer, params);
                }
                // Runs on the UI thread, so the load starts there with the current container.
                showBanner(bannerContainer);
            });
        }

    }

    @Override
    public void showBanner(ViewGroup bannerContainer) {
        // Checked before the container is stored, so an empty id leaves the previous container in
        // place.
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }

        this.bannerContainer = bannerContainer;
        log("banner  加载中...");
        //调用接口类的加载banner广告函数
        iBannerAd.loadBanner(mRefAct.get(), mBannerId, this.bannerContainer);
    }

    @Override
    public void showBanner(ViewGroup bannerContainer, BannerAdStateListener listener) {
        // Set before loading so this load's callbacks reach it; it stays for later loads.
        this.mBannerAdStateListener = listener;
        showBanner(bannerContainer);
    }

    @Override
    public void hideBanner() {
        // Off the main thread it reposts itself through runOnUiThread and returns, so the view
        // work always happens on the UI thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mRefAct.get().runOnUiThread(() -> {

                hideBanner();
            });

            return;
        }
        // Reopens the gate so the next showBanner loads again.
        mIsLoadAd.set(true);
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        iBannerAd.hideBanner();
    }

    //打点上报的点位编码
    private String thinkingTaskParams(String adType, String errorCode) {
        JSONArray jsonArray = new JSONArray();
        JSONObject parameters = new JSONObject();
        try {
            // errorcode is added only when non-empty, e.g. ("banner", "") gives
            // [{"ad_type":"banner"}].
            if (!TextUtils.isEmpty(errorCode)) {
                parameters.put("errorcode", errorCode);//广告错误编码
            }
            parameters.put("ad_type", adType);//广告类型
        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        jsonArray.put(parameters);
        return jsonArray.toString();
    }

    private void log(Object message) {
        Util_Loggers.LogE(message.toString());
    }
}
