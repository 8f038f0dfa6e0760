/*
 * Singleton that drives one native ad through a backend loaded by reflection, tracking its
 * lifecycle in a numeric status that the backend's callbacks advance. init must run first: it
 * creates the backend, reads the ad ID from preferences and attaches nativeListener; after that,
 * loadNative or a not-ready showNative sends a request and sets status 2. Backend callbacks set
 * status 3 on load, 4 on load failure, 5 on impression and 6 on close. Each callback is passed to
 * the optional load or state listener, to AdsCallbackCenter as a fixed message string, and to
 * AdsManager as a report built by thinkingTaskParams, and showNative turns the current status into
 * an error code when the ad is not ready.
 */
package com.qq.control.natives;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qq.control.R;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.LtvBean;
import com.qq.tools.savedata.Util_CommPrefers;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeManager {

    private String mNativeId;
    /*当前原生广告的状态 1 开始状态 2 原生请求中 3 原生加载完成 4 原生广告加载失败 5 播放中 6 播放结束 */
    private int mCurrentNativeStatus = 1;
    private Class nativeClass = null;
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.natives.NativeImpl";
    /**
     * True only once init has built the backend and found a non-empty ID; requestNative does
     * nothing until then, and showNative uses it to choose between 3402 and 3403 at status 1.
     */
    private boolean mInitAdStates;
    /**
     * Null if reflection failed or init never ran; every use outside init checks for null first.
     */
    private INativeAd iNativeAd;
    private String mScenes;//场景

    /**
     * Container from the last showNative call, cleared on load failure, on close and by the next
     * Unity show; showNative casts its argument to FrameLayout, so any other ViewGroup throws
     * ClassCastException there.
     */
    private FrameLayout nativeContainer;

    public NativeStateListener mNativeStateListener;

    public void setNativeStateListener(NativeStateListener nativeStateListener) {
        this.mNativeStateListener = nativeStateListener;
    }


    public NativeLoadListener mNativeLoadListener;

    public void setNativeLoadListener(NativeLoadListener nativeLoadListener) {
        this.mNativeLoadListener = nativeLoadListener;
    }


    /**
     * Holder idiom: the instance is created when OmHolder is first loaded, which the JVM does once
     * and thread-safely.
     */
    public static NativeManager getInstance() {
        return OmHolder.INSTANCE;
    }

    private static final class OmHolder {
        private static final NativeManager INSTANCE = new NativeManager();
    }

    /**
     * 初始化聚合原生广告
     */
    public void init() {

        // If reflection or the cast fails, iNativeAd stays null and later entry points return
        // early; newInstance needs an accessible no-arg constructor.
        try {
            nativeClass = Class.forName(INVOKE_CLASS_NAME);
            iNativeAd = (INativeAd) nativeClass.newInstance();
        } catch (Exception e) {
            log("NativeImpl反射异常 Exception = " + e.toString());
            return;
        }

        mNativeId = Util_CommPrefers.getAdNativeId();
        // Returning here skips both the backend's init and setNativeListener, so the backend gets
        // neither an ID nor this manager's listener.
        if (TextUtils.isEmpty(mNativeId)) {
            log("native广告ID不能为空");
            return;
        }

        mInitAdStates = true;
        iNativeAd.init(mNativeId);
        iNativeAd.setNativeListener(nativeListener);

    }


    /**
     * An empty native ID leaves the instance uninitialised, so requestNative sends it nothing.
     */
    public void loadNative(Activity activity) {

        if (iNativeAd == null) {
            log("init失败,请先初始化广告");
            return;
        }
        requestNative(activity);
    }


    /**
     * Returns 0 at once because the real show runs later on the UI thread, so the code showNative
     * returns is dropped; it inflates the express layout, adds it to the activity content and
     * shows into its root_native_view FrameLayout.
     */
    public int showNativeForUnity(final Activity activity, String scenes, final int left, final int top, final int width, final int height) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Every call adds a new view to the activity content, so the one an earlier call
                // added goes first.
                View oldNativeView = activity.findViewById(R.id.root_native_view);
                if (oldNativeView != null) {
                    ((ViewGroup) oldNativeView.getParent()).removeView(oldNativeView);
                }
                // With a null root the attach flag is ignored and the layout's own root params are
                // not applied; addContentView uses lp instead.
                View nativeView = inflater.inflate(R.layout.native_ad_express, null, true);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                FrameLayout rootViewFl = nativeView.findViewById(R.id.root_native_view);
                // Clears the previous show's container, which may sit inside the view just removed
                // or may be one passed to showNative directly.
                if (nativeContainer != null) {
                    nativeContainer.removeAllViews();
                }
                activity.addContentView(nativeView, lp);
                showNative(activity, scenes, rootViewFl, left, top, width, height);

            }
        });
        return 0;
    }


    /**
     * 展示原生广告
     */
    public int showNative(Activity activity, String scenes, ViewGroup container, int left, int top, int width, int height) {
        // Returns 1 when the backend is ready and asked to show; otherwise a code chosen from the
        // status, e.g. status 2 (request in flight) gives 3410, and then a fresh request is sent.
        int errorCode = 0;
        mScenes = scenes;
        nativeContainer = (FrameLayout) container;
        // The trigger report is sent on every call; the ready report is true only on the branch
        // that shows.
        AdsManager.instance().baseReport("task", "trigger", true, thinkingTaskParams("", mScenes));

        // Readiness comes from the backend, not from mCurrentNativeStatus, so status 3 with
        // isReady false falls through to 3440.
        if (iNativeAd != null && iNativeAd.isReady()) {
            AdsManager.instance().baseReport("task", "ready", true, thinkingTaskParams("", mScenes));
            iNativeAd.showNative(activity, nativeContainer, scenes, left, top, width, height);
            return 1;
        }

        switch (mCurrentNativeStatus) {
            case 1:
                // At status 1 a completed init that never requested gives 3402, while a failed or
                // missing init gives 3403.
                if (mInitAdStates) {
                    log("原生没有调用手动请求");
                    errorCode = 3402;
                } else {
                    log("聚合尚未初始化完成");
                    errorCode = 3403;
                }
                break;
            case 2:
                log("首次原生广告请求中");
                errorCode = 3410;
                break;
            case 3:
                log("聚合广告加载成功，实际isReady是false");
                errorCode = 3440;
                break;
            case 4:
                log("聚合广告刚加载失败，状态请求广告之前过早调用has接口");
                errorCode = 3450;
                break;
            case 5:
                log("广告正在播放中");
                errorCode = 3420;
                break;
            // E.g. after onClose sets status 6, a show before any new request gives 3430 and then
            // starts the next request.
            case 6:
                log("没有请求下一个,就去show");
                errorCode = 3430;
                break;
            // Not reached while the status only ever takes the values 1 to 6.
            default:
                errorCode = 3490;
                break;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            // This failure report uses the key code, while thinkingTaskParams and onPlayFailed use
            // errorcode.
            jsonObject.put("ad_type", "native");
            jsonObject.put("code", errorCode);
            jsonObject.put("scenes", mScenes);
            jsonArray.put(jsonObject);

            AdsManager.instance().baseReport("task", "ready", false, jsonArray.toString());
        } catch (Exception e) {
        }

        // Every not-ready show requests again, whatever the status, including 2 and 5; without
        // init this returns silently.
        requestNative(activity);
        return errorCode;
    }


    /**
     * 隐藏广告
     */
    public void hideNative() {
        // Only the backend is told; the status and nativeContainer are left as they are.
        if (iNativeAd != null) {
            iNativeAd.hideNative();
        }
    }

    /**
     * 加载广告
     */
    private void requestNative(Activity activity) {
        if (!mInitAdStates) {
            return;
        }
        // Status 2 is set before the backend call, so a load callback fired during that call
        // overwrites it with 3 or 4.
        mCurrentNativeStatus = 2;
        log("请求native广告");
        AdsManager.instance().baseReport("task", "request", true, thinkingTaskParams("", ""));
        // Backend exceptions are swallowed, leaving the status at 2 until a callback changes it.
        try {
            if (iNativeAd != null) {
                iNativeAd.requestNative(activity);
            }
        } catch (Exception e) {
        }
    }


    /* 原生广告生命周期监听的母接口 */
    NativeListener nativeListener = new NativeListener() {

        @Override
        public void onAdLoad() {
            mCurrentNativeStatus = 3;
            log("native 加载成功...");

            if (mNativeLoadListener != null) {
                mNativeLoadListener.onAdLoad();
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                    "NATIVE_LOADED");

            //自有率上报 task 请求初始化成功 请求成功
            AdsManager.instance().baseReport("task", "result", true, thinkingTaskParams("", mScenes));

        }

        @Override
        public void onLoadFailed(final String errorCode) {
            mCurrentNativeStatus = 4;
            log("native加载失败 msg = " + errorCode);

            // Posting to the main looper lets the view change run whatever thread this arrives on;
            // nativeContainer is read when the post runs, so a container set by a newer show would
            // be the one cleared.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (nativeContainer != null) {
                    nativeContainer.removeAllViews();
                }
            });

            if (mNativeLoadListener != null) {
                mNativeLoadListener.onLoadFailed(errorCode);
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                    "NATIVE_LOAD_FAILED");

            //自有率上报 task 请求初始化失败 请求失败
            AdsManager.instance().baseReport("task", "result", false, thinkingTaskParams(errorCode, mScenes));

        }

        @Override
        public void onPlayFailed(String errorCode, String scenes) {
            // The status is not changed here, and the report carries the scenes given by the
            // backend rather than mScenes.
            log("native 播放失败 " + errorCode);

            if (mNativeStateListener != null) {
                mNativeStateListener.onPlayFailed(errorCode);
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                    "NATIVE_PLAY_FAILED");

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "native");
                jsonObject.put("errorcode", errorCode);
                jsonObject.put("scenes", scenes);
                jsonArray.put(jsonObject);
            } catch (Exception e) {

            }
            //错误上报
            AdsManager.instance().baseReport("task", "error", false, jsonArray.toString());
        }

        @Override
        public void onClose() {
            // Status 6 makes a not-ready show report 3430 until a new request sets 2.
            mCurrentNativeStatus = 6;
            log("native广告结束..");
            new Handler(Looper.getMainLooper()).post(() -> {
                if (nativeContainer != null) {
                    nativeContainer.removeAllViews();
                }
            });

            if (mNativeStateListener != null) {
                mNativeStateListener.onClose();
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                    "NATIVE_CLOSE");

            //自有率上报 task 关闭 广告关闭
            AdsManager.instance().baseReport("task", "adclose", true, thinkingTaskParams("", mScenes));

        }


        // Sets status 5; the LTV bean goes to AdsManager, while the state listener is called
        // without arguments.
        @Override
        public void onNativeImpression(LtvBean ltvBean) {

            //广告开始播放中 展示回调
            mCurrentNativeStatus = 5;

            if (mNativeStateListener != null) {
                mNativeStateListener.onNativeImpression();
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                    "NATIVE_IMPRESSION");

            //ltv上报
            AdsManager.instance().ThinkingTaskEvent(ltvBean);
            AdsManager.instance().baseReport("show", "impression", true, thinkingTaskParams("", mScenes));
        }

        @Override
        public void onClick() {

            // A click leaves the status unchanged.
            log("native广告点击");

            if (mNativeStateListener != null) {
                mNativeStateListener.onClick();
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(),
                    "NATIVE_CLICK");

            //自有率上报 task 点击 广告点击
            AdsManager.instance().baseReport("click", "adclick", true, thinkingTaskParams("", mScenes));

        }

    };


    /**
     * Builds a one-element JSON array string, omitting null or empty arguments, e.g. ("", "home")
     * gives [{"scenes":"home","ad_type":"native"}] and ("", "") gives [{"ad_type":"native"}].
     */
    private String thinkingTaskParams(String errorCode, String scenes) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                jsonObject.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(scenes)) {
                jsonObject.put("scenes", scenes);
            }
            jsonObject.put("ad_type", "native");
        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }

        jsonArray.put(jsonObject);

        return jsonArray.toString();
    }

    private void log(Object object) {
        Util_Loggers.LogE(object.toString());
    }

}
