/*
 * Holds one process-wide RvWrapper for the stored default reward ad id and routes load and show
 * requests to it. init must run first. Until then, loading only logs an error, showing returns 0,
 * and the state queries return false or 0. A load listener set before init is kept and handed to
 * the wrapper that init builds. showRv reports a trigger and rejects shows less than one second
 * apart with code 3199; any result other than 1 is reported as a not-ready event carrying its
 * code.
 */
package com.qq.control.reward;

import android.app.Activity;

import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.Util_Loggers;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 激励广告管理单列
 */
public class SingleRvManager implements IRvCommon {


    /**
     * 外部访问
     */
    private static final class OmHolder {
        /**
         * Holder idiom: the instance is created on first access through class initialisation.
         */
        private static final SingleRvManager INSTANCE = new SingleRvManager();
    }

    /**
     * 外部访问
     */
    public static SingleRvManager getInstance() {
        return OmHolder.INSTANCE;
    }

    /**
     * Copied from the wrapper once in init. It stays false if the wrapper could not load its
     * implementation.
     */
    private boolean mInitAdStates;

    public boolean ismInitAdStates() {
        return mInitAdStates;
    }

    /**
     * Read only by init. Later changes do not reach an existing wrapper, whose own flag
     * ismAdAutoLoaded reports.
     */
    private boolean mAdAutoLoaded = true;//是否自动加载广告 默认 true

    /**
     * 是否自动加载广告
     * @param adAutoLoaded
     */
    @Override
    public void setAdAutoLoaded(boolean adAutoLoaded) {
        this.mAdAutoLoaded = adAutoLoaded;
    }

    @Override
    public boolean ismAdAutoLoaded() {
        if (!mInitAdStates){
            return false;
        }
        return this.rvWrapper.ismAdAutoLoaded();
    }

    private RvWrapper rvWrapper;
    /**
     * Listener registered before init; init passes it on, and the wrapper ignores it if it is
     * null.
     */
    private RewardAdLoadListener mEarlyLoadListener;


    /**
     * 初始化接口
     */
    @Override
    public void init() {
        String defaultRewardAdId = Util_CommPrefers.getAdRewardId();
        // Each call builds a new wrapper. Listeners set on a previous wrapper are not carried
        // over, except the early load listener.
        rvWrapper = new RvWrapper(defaultRewardAdId, false, mAdAutoLoaded);
        rvWrapper.setFlag("1");
        rvWrapper.setRewardAdLoadListener(mEarlyLoadListener);
        mInitAdStates = rvWrapper.mInitAdStates;
    }

    @Override
    public void loadReward(Activity activity, RewardAdLoadListener rewardAdLoadListener) {
        // Read on every load; load type 2 resets the group to -1 before loading.
        int  adLoadType = ConfigurationList.getJsonRootBean().getAds().getAdLoadType();
        if (mInitAdStates) {
            if (adLoadType == 2) {
                this.rvWrapper.setAdsGroup(-1);
            }
            rvWrapper.loadRewardVideo(activity, rewardAdLoadListener);
        } else {
            Util_Loggers.LogE("请先初始化广告！！！");
        }
    }


    /**
     * 设置激励广告状态监听
     * @param rewardAdLoadListener
     */
    @Override
    public void setRewardAdLoadListener(RewardAdLoadListener rewardAdLoadListener){
        // Before init it is kept for the wrapper init makes.
        if (rvWrapper == null) {
            // The wrapper only gets this listener if init runs afterwards.
            mEarlyLoadListener = rewardAdLoadListener;
            return;
        }
        rvWrapper.setRewardAdLoadListener(rewardAdLoadListener);

    }

    /**
     * 显示激励广告
     */
    @Override
    public int showRv(Activity activity, String scenes,RewardVideoStateListener rewardAdStateListener) {
        Util_Loggers.LogE( "激励广告触发...");

        int code = 0;
        if (mInitAdStates) {

            JSONArray triggerArray = new JSONArray();
            JSONObject jsonTrigger = new JSONObject();
            try {
                jsonTrigger.put("ad_type", "reward");//描述不同广告类型（reward、interstitial）
                jsonTrigger.put("scenes",scenes);
                triggerArray.put(jsonTrigger);
                AdsManager.instance().baseReport("task","trigger",true,triggerArray.toString());
            } catch (Exception e) {
                  Util_Loggers.LogE("ads"," msg 215 ===== "+ e.getMessage());
            }


            // Example: an accepted show at 5000 ms and a new attempt at 5600 ms give 600 < 1000,
            // so 3199. lastShowTime is not updated, so the window counts from the last accepted
            // show.
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastShowTime < 1000) {
                Util_Loggers.LogE("请求频繁...3199");
                code = 3199;
            }else{
                lastShowTime = nowTime;
                code = rvWrapper.showRewardVideo(activity, scenes, rewardAdStateListener);
                if (code ==1){//如果激励广告吐出来：返回即表明激励广告回调
                    return 1;
                }
            }


            /**其他逻辑-不能吐广告*/
            JSONArray readyArray = new JSONArray();
            // Reached for throttled shows and for every wrapper code other than 1; the code is
            // reported with success false.
            JSONObject jsonReady = new JSONObject();
            try {
                jsonReady.put("ad_type", "reward");
                jsonReady.put("tech","1");
                jsonReady.put("code",code);
                jsonReady.put("scenes",scenes);
                readyArray.put(jsonReady);
                AdsManager.instance().baseReport("task","ready",false,readyArray.toString());
            } catch (Exception e) {
                Util_Loggers.LogE("ads"," msg 215 ===== "+ e.getMessage());
            }
        }
        // 0 when uninitialised, and in that case nothing is reported.
        return code;
    }

    private long lastShowTime = 0;

    /**
     * 激励广告加载状态
     * @return
     */
    public boolean ismRvLoadStates() {
        if (rvWrapper == null){
            return false;
        }
        return this.rvWrapper.ismRvLoadStates();
    }

    private double adRvMaxECpm = 0;

    /**
     * 获得激励广告收益
     * @return
     */
    @Override
    public double getAdRvMaxECpm() {
        // 0 before init; the field only caches the last value read.
        adRvMaxECpm = rvWrapper == null ? 0 : rvWrapper.ecpm();
        return adRvMaxECpm;
    }

}
