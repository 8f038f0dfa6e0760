/*
 * Wraps one reward-video ad implementation, created by reflection from a fixed class name, and
 * forwards calls to it once setup succeeds. The implementation reports its lifecycle through the
 * shared listener field. Each callback updates a numeric status (1 to 6), the last-status enum and
 * the load flag, then notifies the optional load and play listeners, sends a message through
 * AdsCallbackCenter and files a report through AdsManager. When no ad is ready, showRewardVideo
 * reads that status to pick a diagnostic code, and in auto-load mode it starts a new load. An
 * empty id or a failed class lookup leaves the wrapper inert rather than throwing.
 */
package com.qq.control.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.AdLastStatus;
import com.qq.tools.obtainconfig.configBean.LtvBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 单个rvAd进行管理
 */
public class RvWrapper implements INativeRv {

    /**
     * Loaded by name in init; if the class cannot be found, instantiated or cast, the wrapper
     * stays uninitialised.
     */
    private static final String INVOKE_CLASS_NAME = "com.qq.ads.rewardad.RewardImpl";

    private Class rvClass;
    private IRvAd iRvAd;
    /**
     * Set true only after reflection produced an implementation and init was forwarded to it.
     * SingleRvManager copies it right after construction, and most delegating methods check it
     * before touching iRvAd.
     */
    public boolean mInitAdStates;
    /**
     * Passed to the implementation as well. It skips the diagnostic switch in showRewardVideo and
     * zeroes the durations in reports.
     */
    private boolean mIsFlows;

    /**
     * In auto mode, a show that finds no ready ad starts a new load immediately.
     */
    private boolean mAdAutoLoaded =true;//是否自动加载广告 默认 true
    /**
     * Set true by the loaded callback and cleared at the start of every show attempt, whether or
     * not an ad is then shown.
     */
    private boolean mRvLoadStates;//激励广告加载状态

    private RewardAdLoadListener mRewardAdLoadListener;
    private RewardVideoStateListener mRewardVideoStateListener;

    /**
     * Prefixed to every log line; setFlag replaces it.
     */
    private String mFlag = "";


    public boolean ismAdAutoLoaded() {
        return mAdAutoLoaded;
    }

    public boolean ismRvLoadStates() {
        return mRvLoadStates;
    }
    private void setmRvLoadStates(boolean rvLoadStates) {
        mRvLoadStates = rvLoadStates;
    }

    /**
     * An empty id only logs and returns, so callers must check mInitAdStates rather than expect an
     * exception.
     */
    public RvWrapper(String rvAdId, boolean isFlow, boolean adAutoLoaded) {
        mAdAutoLoaded = adAutoLoaded;
        this.init(rvAdId, isFlow, adAutoLoaded);
    }


    /**
     * 当前广告状态
     */
    private int mCurrentRvStatus = 1;//默认未初始化成功

    /**
     * @value 1,// 未初始化成功
     *
     * @value 2,// 激励广告请求中
     *
     * @value 3,// 聚合广告加载成功
     *
     * @value 4,// 聚合广告刚加载失败
     *
     * @value 5,// 激励广告正在的播放中
     *
     * @value 6,// 播放完毕，广告已关闭
     */

    /**
     * 广告当前状态
     */
    private AdLastStatus mAdLastRvStatus = AdLastStatus.LAST_DEFAULT;//默认

    /**
     * Stamped by each request callback; the loaded, load-failed and play-failed callbacks subtract
     * it to get elapsed milliseconds.
     */
    private long requestTime = 0;
    /**
     * 广告 回调
     */
    private final RvManagerListener listener = new RvManagerListener() {

        // Moves to status 2 (requesting) and restarts the timer. Passing -9999 as the code makes
        // thinkingTaskParams leave the code key out.
        @Override
        public void onRewardVideoRequest(String scenes, int group) {
            requestTime = System.currentTimeMillis();
            log("onRewardVideoRequest==是否自动加载广告:" + mAdAutoLoaded);
            mCurrentRvStatus = 2;

            AdsManager.instance().baseReport("task", "request",true,thinkingTaskParams("",-9999,String.valueOf(group),scenes));

        }

        @Override
        public void onRewardVideoLoaded(String flag, LtvBean ltvBean, String scenes, int group) {
            // Example: a request at 10000 ms and a load at 12500 ms give 2500, which
            // thinkingTaskArray reports as 2.5 seconds for non-flow ads.
            long durtime = System.currentTimeMillis()-requestTime;

            setmRvLoadStates(true);
            log("onRewardVideoLoaded分组==="+group+"ecpm======" + ltvBean.getEcpm());
            mCurrentRvStatus = 3;
            // Recorded so that a later show in status 2 can tell a first request (LAST_DEFAULT,
            // code 3110) from a repeat one (3113).
            mAdLastRvStatus = AdLastStatus.LAST_LOADED;// 广告状态state是loaded

            if (mRewardAdLoadListener != null) {
                mRewardAdLoadListener.onLoaded();
            }

            /**回调消息*/
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_LOADED");

            /**广告上报，请求结果*/
            AdsManager.instance().baseReport("task","result",true,thinkingTaskArray(ltvBean,"","",scenes,group,durtime));

        }

        @Override
        public void onUserRewarded(String flag, LtvBean ltvBean, String scenes, int group) {
            // 发奖励
            log("激励广告下发奖励 onUserRewarded");
            // These defaults are used when the bean is null or lacks the keys: no reward flag and
            // empty transaction info.
            boolean isReward = false;
            String transIdInfo = "";
            Map<String,Object> map = new HashMap();
            if (ltvBean != null) {
                // The casts below expect a Boolean and a String; a value of another type throws
                // ClassCastException.
                map =  ltvBean.getOtherArgs();
                if(map.containsKey("isReward")){
                    isReward =  (boolean)map.get("isReward");
                }

                if(map.containsKey("TransIdInfo")){
                   transIdInfo =  (String) map.get("TransIdInfo");
                }
            }

            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onUserRewarded(transIdInfo);
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "USER_REWARD");

            // The reward flag from the bean becomes the report's success value instead of a fixed
            // true.
            AdsManager.instance().baseReport("task","rewardcplete",isReward,thinkingTaskParams("",-9999,String.valueOf(group),scenes));

        }

        @Override
        public void onRewardVideoComplete(String flag, LtvBean ltvBean, String scenes, int group) {
            // Reads TransIdInfo with getOrDefault, so a missing key yields an empty string.
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onComplete(String.valueOf(ltvBean.getOtherArgs().getOrDefault("TransIdInfo", "")));
            }
        }

        @Override
        public void onRewardVideoLoadedFailed(String flag, LtvBean ltvBean, int errorCode, String msg, String scenes, int group) {
            long durtime = System.currentTimeMillis()-requestTime;

            log("onRewardVideoLoadedFailed");
            // Status 4 with LAST_NO_FILL makes the next show attempt without a ready ad return
            // 3150.
            mCurrentRvStatus = 4;
            mAdLastRvStatus = AdLastStatus.LAST_NO_FILL;// 广告状态state是NO_FILL

            // Example: code 3 with msg "x" yields "code:3msg:x", with no separator, unlike the
            // play-failure text.
            String errorDetail = "code:" + errorCode+"msg:"+msg;
            if (mRewardAdLoadListener != null) {
                mRewardAdLoadListener.onLoadFailed(errorDetail);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_FAILED");

            AdsManager.instance().baseReport("task","result",false,thinkingTaskArray(ltvBean,String.valueOf(errorCode),msg,scenes,group,durtime));
        }

        @Override
        public void onRewardVideoShow(String flag, LtvBean ltvBean, String scenes, int group) {
            log("onRewardVideoShow");
            // Status 5 makes a show attempt during playback return 3120 instead of showing again.
            mCurrentRvStatus = 5;
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onOpen();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_OPEN");

            // Impression reports always carry a duration of 0.
            AdsManager.instance().baseReport("show","impression",true,thinkingTaskArray(ltvBean,"","",scenes,group,0L));
        }

        @Override
        public void onRewardVideoPlayFailed(String flag, LtvBean ltvBean, int errorCode, String msg, String scenes, int group) {
            // Measured from the last request, not from the show.
            long durtime = System.currentTimeMillis()-requestTime;

            String errorDetail = " code = " + errorCode + " msg = " + msg;
            log("onRewardVideoPlayFailed" + errorDetail);
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onPlayFailed(errorDetail);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_PLAY_ERROR");

            AdsManager.instance().baseReport("task","error",false,thinkingTaskArray(ltvBean,String.valueOf(errorCode),msg,scenes,group,durtime));

        }

        @Override
        public void onRewardVideoClick(String flag, String scenes, int group) {
            log("激励广告点击");
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onClick();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLICK");
            AdsManager.instance().baseReport("click","adclick",true,thinkingTaskParams("",-9999,String.valueOf(group),scenes));

        }

        @Override
        public void onRewardVideoClose(String flag, String scenes, int group) {
            log("onRewardVideoClose");
            // Status 6 makes the next show without a ready ad return 3130 in auto mode or 3131
            // otherwise.
            mCurrentRvStatus = 6;
            if (mRewardVideoStateListener != null) {
                mRewardVideoStateListener.onClose();
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLOSE");

            AdsManager.instance().baseReport("task","adclose", true,thinkingTaskParams("",-9999,String.valueOf(group),scenes));
        }

        @Override
        public void onAdUserLtv(LtvBean ltvBean,int group) {
            log("onAdUserLtv ");
            // The bean's tech is overwritten with the group before it is handed to AdsManager.
            ltvBean.setTech(String.valueOf(group));
            AdsManager.instance().ThinkingTaskEvent(ltvBean);
        }

    };

    /**
     * 初始化部分方法
     */
    private void init(String rewardAdId, boolean isFlow, boolean adAutoLoaded) {
        // Returning here leaves iRvAd null and mInitAdStates false.
        if (TextUtils.isEmpty(rewardAdId)) {
            log("激励广告ID不能为空");
            return;
        }
        // 反射创建激励广告实现
        try {
            rvClass = Class.forName(INVOKE_CLASS_NAME);
            // newInstance needs an accessible no-arg constructor. Any failure here, including the
            // cast, is caught and logged.
            iRvAd = (IRvAd) rvClass.newInstance();

        } catch (Exception e) {
            log("RawardImpl反射异常 Exception = " + e.toString());
            return;
        }
        if (iRvAd != null) {
            mInitAdStates = true;
            // Init is forwarded once; the same listener object then receives every callback for
            // the wrapper's lifetime.
            iRvAd.init(rewardAdId,adAutoLoaded);//初始化一次
            iRvAd.setRvManagerListener(listener);
            this.mIsFlows = isFlow;
            iRvAd.setIsFlowAd(isFlow);
        } else {
            log("RawardImpl is null");
        }
    }

    @Override
    public void setFlag(String flag) {
        // Stored even without an implementation, so log lines still carry it.
        this.mFlag = flag;
        if (iRvAd != null) {
            iRvAd.setFlag(flag);
        }
    }

    /**
     * 获取加载时间
     */
    @Override
    public double getLoadTime() {
        // An uninitialised wrapper reports a load time of 0, an ecpm of 0, group -1 and not ready.
        if (mInitAdStates) {
            return iRvAd.getLoadTime();
        }
        return 0;
    }

    /**
     * 当前激励广告ecpm
     */
    @Override
    public double ecpm() {
        if (mInitAdStates) {
            return iRvAd.ecpm();
        }
        return 0;
    }

    /**
     * 当前加载广告从哪方平台加载出来的
     */
    @Override
    public int group() {
        if (mInitAdStates) {
            return iRvAd.group();
        }
        return -1;
    }

    /**
     * 激励广告 获取成功状态
     */
    @Override
    public boolean isOKState() {
        if (mInitAdStates) {
            return iRvAd.isOKState();
        }
        return false;
    }

    /**
     * 设置广告分组
     */
    @Override
    public void setAdsGroup(int adsGroup) {
        // Silently ignored when uninitialised.
        if (mInitAdStates) {
            iRvAd.setAdsGroup(adsGroup);
        }
    }

    /**
     * 1.激励广告加载
     */
    @Override
    public void loadRewardVideo(Activity activity) {
        log("加载激励广告...");
        if (mInitAdStates) {
            iRvAd.loadRv(activity);
        } else {
            log("广告接入异常..");
        }
    }

    /**
     * 2.激励广告展示
     */
    @Override
    public int showRewardVideo(Activity activity, String scenes) {

        // Stays 0 for flow ads with no ready ad, because the switch is skipped for them.
        int code = 0;
        // Cleared before readiness is checked, so a failed show also resets the load flag.
        setmRvLoadStates(false);
        /**如果与聚合不同步，会影响正常请求对应的分组广告，走聚合请求逻辑*/
        if (mInitAdStates == false || iRvAd.hasRv() == false) {
            if (!mIsFlows) {
                // Maps the last lifecycle status to a code. For example, a failed load leaves
                // status 4 and gives 3150, and any value outside 1 to 6 gives 3190.
                switch (mCurrentRvStatus) {
                case 1:
                    if (ismAdAutoLoaded() == true) {
                        code = 3101;
                        log("自动模式下，聚合尚未初始化完成");
                    } else {
                        
                        // Consults the singleton manager's state, not this wrapper's.
                        if (SingleRvManager.getInstance().ismInitAdStates() == true) {// 广告初始化好了
                            code = 3102;
                            log("非自动模式下，激励没有调用手动请求");
                        } else {
                            code = 3103;
                            log("非自动模式下，聚合尚未初始化完成");
                        }
                    }
                    break;
                case 2:
                    if (mAdLastRvStatus == AdLastStatus.LAST_DEFAULT) {
                        code = 3110;
                        log("首次激励广告请求中");
                    } else {
                        code = 3113;
                    }
                    break;
                case 3:
                    code = 3140;
                    log("聚合广告加载成功，实际isReady是false");
                    break;
                case 4:
                    code = 3150;
                    log("聚合广告刚加载失败，广告没有填充");
                    break;
                case 5:
                    code = 3120;
                    log("激励广告正在播放中");
                    break;
                case 6:
                    if (ismAdAutoLoaded() == true) {
                        code = 3130;
                        log("请求过于频繁，激励广告还没有发起新的请求");
                    } else {
                        code = 3131;
                        log("非自动请求广告模式下，激励没有请求下一个广告");
                    }
                    break;
                default:
                    code = 3190;
                }
            }

            // The retry happens for flow ads too; when uninitialised, loadRewardVideo only logs.
            if (ismAdAutoLoaded() == true) {
                loadRewardVideo(activity);
            }
        } else {
            // Code 1 means an ad is being shown; SingleRvManager returns at once on it. The ready
            // report carries code 1 and the current group.
            code = 1;
            AdsManager.instance().baseReport("task","ready", true, thinkingTaskParams("",1,String.valueOf(iRvAd.group()),scenes));
            iRvAd.showRV(activity, scenes); // 播放广告
        }
        return code;

    }

    /**
     * 设置激励视频广告加载回调并加载广告
     */
    @Override
    public void loadRewardVideo(Activity activity, RewardAdLoadListener rewardAdLoadListener) {
        // A null listener keeps the previously set one.
        if (rewardAdLoadListener != null) {
            mRewardAdLoadListener = rewardAdLoadListener;
        }
        loadRewardVideo(activity);
    }

    @Override
    public void setRewardAdLoadListener(RewardAdLoadListener rewardAdLoadListener){
        if (rewardAdLoadListener != null) {
            mRewardAdLoadListener = rewardAdLoadListener;
        }
    }

    /**
     * 2.设置激励视频广告播放监听回调并展示广告
     */
    @Override
    public int showRewardVideo(Activity activity, String scenes, RewardVideoStateListener rewardVideoStateListener) {

        // A null listener keeps the previously set one, so callbacks go to the earlier caller.
        if (rewardVideoStateListener != null) {
            mRewardVideoStateListener = rewardVideoStateListener;
        }

        return showRewardVideo(activity, scenes);
    }

    /**
     * 清理激励广告
     */
    @Override
    public void clearRv() {
        if (mInitAdStates) {
            iRvAd.clearRv();
        }
    }

    /**
     * 组装广告结果上报参数
     */
    private String thinkingTaskArray(LtvBean ltv, String errorcode,String msg, String scenes, int group,long durtime) {
        // Builds a one-element JSON array string, and keys with empty values are left out.
        // Example: group 2, no error, scene "shop" and 2500 ms on a non-flow ad give ad_type, tech
        // "2", duration 2.5 and scenes, plus any bean fields.
        JSONArray array = new JSONArray();
        JSONObject jsonPin = new JSONObject();
        try {
            jsonPin.put("ad_type", "reward");
            jsonPin.put("tech", String.valueOf(group));
            if (!TextUtils.isEmpty(errorcode)) {
                jsonPin.put("errorcode", errorcode);
            }
            if (!TextUtils.isEmpty(msg)) {
                jsonPin.put("msg", msg);
            }

            // A null bean or mediation type leaves the bean's keys out; the rest is still sent.
            if (ltv != null && !TextUtils.isEmpty(ltv.getNetworkName())){
                jsonPin.put("ad_network_name", ltv.getNetworkName());
            }

            if (ltv != null && !TextUtils.isEmpty(ltv.getAdUnitId())) {
                jsonPin.put("instance_id", ltv.getAdUnitId());
            }

            if (ltv != null && !TextUtils.isEmpty(ltv.getIsBid())) {
                jsonPin.put("is_bid", ltv.getIsBid());
            }

            // Bean ecpm and loadId are sent only for non-max mediation. Max beans get ad_duration
            // instead, and a null bean gets neither.
            if (ltv != null && !"max".equals(ltv.getMediationType())) {
                // ecpm
                jsonPin.put("ecpm", ltv.getEcpm());

                // loadId
                jsonPin.put("loadId", ltv.getLoadId());
            }

            /**广告的时长*/
            if (mIsFlows == true) {
                jsonPin.put("duration", 0L);
            } else {
                // Converts milliseconds to seconds as a float, e.g. 2500 becomes 2.5.
                jsonPin.put("duration", durtime/1000F);
            }

            if (!TextUtils.isEmpty(scenes)) {
                jsonPin.put("scenes", scenes);
            }


            /**特例化max*/
            if(ltv != null && "max".equals(ltv.getMediationType())) {
                /**广告的时长*/
                if (mIsFlows == false) {
                    jsonPin.put("ad_duration", ltv.getAdDuration());
                } else {
                    jsonPin.put("ad_duration", 0L);
                }

                if (!TextUtils.isEmpty(ltv.getNetworkName())){
                    jsonPin.put("ad_network_name", ltv.getNetworkName());
                }

                if (!TextUtils.isEmpty(ltv.getAdUnitId())) {
                    jsonPin.put("instance_id", ltv.getAdUnitId());
                }
            }

            // Any exception above skips this put, so the result is then the string of an empty
            // array.
            array.put(jsonPin);

        } catch (Exception e) {
        }

        return array.toString();
    }

    /**
     * 组装广告上报扩展参数
     * @param code
     * @param tech
     * @param scenes
     * @return
     */
    private String thinkingTaskParams(String errorcode,int code, String tech, String scenes) {
        // Unlike thinkingTaskArray, the object is added after the try. An exception still sends
        // whatever keys were put before it.
        JSONArray array = new JSONArray();
        JSONObject jsonPin = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorcode)) {
                jsonPin.put("errorcode", errorcode);
            }

            // -9999 is the sentinel that omits the code key.
            if (code != -9999){
                jsonPin.put("code", code);
            }

            if (!TextUtils.isEmpty(tech)) {
                jsonPin.put("tech", tech);
            }

            if (!TextUtils.isEmpty(scenes)) {
                jsonPin.put("scenes", scenes);
            }

            jsonPin.put("ad_type", "reward");

        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");

        }

        array.put(jsonPin);
        return array.toString();
    }

    private void log(Object content) {
        // The flag is joined straight to the content, e.g. flag "1" and "x" log as "FLAG===1x".
        Util_Loggers.LogE("FLAG===" + mFlag + content.toString());
    }

}
