/*
 * Keeps three rewarded-video slots loaded through a bidding waterfall and shows the one with the
 * highest eCPM. A state machine in iRunInWhere drives loading. A DIP probe load in group 0
 * measures the current eCPM, and if it beats the weakest filled slot a DIP_REAL load follows in
 * the price group that eCPM falls into. After that, while bLoop is on, a 5-second timer repeats
 * the probe as LOOP and LOOP_REAL up to TIMER_MAX times. The two private listeners forward every
 * event to the caller's listeners and then advance the state; init must run first, and
 * setmIsMixInter before init, for loading, showing and the optional interstitial competitor to
 * work.
 */
package com.qq.control.reward;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.control.ABTest;
import com.qq.control.adsmanager.AdsManager;
import com.qq.tools.Util_Loggers;
import com.qq.tools.constant.Util_Handler;
import com.qq.tools.obtainconfig.configBean.ConfigurationList;
import com.qq.tools.savedata.Util_CommPrefers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterfallsFlowRvManager implements IRvCommon {
    /**
     * States of the load cycle held in iRunInWhere: DIP and LOOP are group-0 probes, the _REAL
     * states load in the group picked from the probed eCPM, and showRv sets PLAYING.
     */
    static class RunInWhere {
        private static final int RunInWhere_STOP = 0;
        private static final int RunInWhere_DIP = 1;
        private static final int RunInWhere_DIP_REAL = 2;
        private static final int RunInWhere_LOOP = 3;
        private static final int RunInWhere_LOOP_REAL = 4;
        private static final int RunInWhere_PLAYING = 100;
    }
    /**
     * Same instance on every call; see OmHolder.
     */
    public static WaterfallsFlowRvManager getInstance() {
        return OmHolder.INSTANCE;
    }

    /**
     * The three slots, also held in mRvWrapperList in this order; nowLoadRV is the slot the
     * current load went into, and the load listener reads its eCPM on success.
     */
    private RvWrapper rvWrapper1, rvWrapper2, rvWrapper3;
    private RvWrapper nowLoadRV;

    /**
     * The list index is the slot id used by ClcWhoIsMaxEcpm, ClcDipEcpmWinWhich and showRv; init
     * replaces the list, so before init it is empty.
     */
    private  List<RvWrapper> mRvWrapperList = new ArrayList<>();
    /**
     * Price group last handed to a slot; STOP, PLAYING and a negative eCPM reuse it unchanged.
     */
    private int iRunWhichGroup = 0;

    private int iRunInWhere = RunInWhere.RunInWhere_STOP;
    private boolean bLoop = false;
    private boolean mIsMixInter = false;
    /**
     * Read only by getEmptyRvInstance; while true a load goes to an empty or the weakest slot,
     * while false it would always reuse slot 0.
     */
    private boolean b2Waterfall = true;

    /**
     * bLoop is read at each TimerStart, so turning it off ends the refill loop at the next
     * finished load.
     */
    public void setIsRvLoop(boolean isRvLoop) {
        this.bLoop = isRvLoop;
    }
    /**
     * Must be set before init, since init builds the interstitial wrapper only when this flag is
     * already true.
     */
    public void setmIsMixInter(boolean mIsMixInter) {
        this.mIsMixInter = mIsMixInter;
    }

    /**
     * Time of the last show attempt that passed the 1000 ms throttle in showRv.
     */
    private long lastShowTime = 0;
    /**
     * eCPM of the latest successful load; ClcWhichGroup buckets it for the next _REAL load, and
     * init and TimerStart reset it to 0.
     */
    private double adDIPECpm = 0;
    private double adRvMaxECpm = 0;

    /**
     * Timed reloads per cycle; replaced from remote config only when the countdown runs out.
     */
    private int TIMER_MAX = 5;
    /**
     * Timed reloads left; init and TimerStop set it to TIMER_MAX and each TimerStart lowers it by
     * one.
     */
    private int iTimerRunWhere = -1;
    private TimeoutRunnable mTimeoutRunnable;
    private Util_Handler.HandlerHolder mHandler;
    private boolean mInitAdStates;
    /**
     * Activity from the last loadReward, reused by the reloads started from the listeners and the
     * timer.
     */
    private WeakReference<Activity> mRefAct;
    private RewardAdLoadListener mLoadCallBack;
    private RewardVideoStateListener mRewardVideoStateCallBack;
    //混插逻辑
    private MixIsWrapper mixIsWrapper;


    @Override
    public void init() {

        String adRewardId1 = Util_CommPrefers.getAdRewardId1();

        String adRewardId2 = adRewardId1;
        String adRewardId3 = adRewardId1;
        // On a GP configuration each slot gets its own id; otherwise all three slots load the
        // first id.
        if (ConfigurationList.getJsonRootBean().isGp()) {
            adRewardId2 = Util_CommPrefers.getAdRewardId2();
            adRewardId3 = Util_CommPrefers.getAdRewardId3();
        }

        mRvWrapperList = new ArrayList<>();
        rvWrapper1 = new RvWrapper(adRewardId1, true, false);
        rvWrapper1.setFlag("1");
        rvWrapper2 = new RvWrapper(adRewardId2, true, false);
        rvWrapper2.setFlag("2");
        rvWrapper3 = new RvWrapper(adRewardId3, true, false);
        rvWrapper3.setFlag("3");

        mRvWrapperList.add(rvWrapper1);
        mRvWrapperList.add(rvWrapper2);
        mRvWrapperList.add(rvWrapper3);



        if (mIsMixInter) {
            //混插
            Util_Loggers.LogE("mIsMixInter===" +mIsMixInter);
            mixIsWrapper = new MixIsWrapper(Util_CommPrefers.getAdInterstitialId1(), rewardAdLoadListener, rewardVideoStateListener);
        }

        // Starts in DIP so the first loadReward is a group-0 probe; the countdown starts full and
        // the handler runs timed reloads on the main looper.
        iRunInWhere = RunInWhere.RunInWhere_DIP;
        adDIPECpm = 0;
        iTimerRunWhere = TIMER_MAX;
        mHandler = new Util_Handler.HandlerHolder(null, Looper.getMainLooper());
        // Gate checked by loadReward and showRv; until it is set they only store the listener or
        // report and return.
        mInitAdStates = true;
    }


    /**
     * Always reports true, and setAdAutoLoaded ignores its argument.
     */
    @Override
    public boolean ismAdAutoLoaded() {

        return true;
    }

    @Override
    public void setAdAutoLoaded(boolean adAutoLoaded) {

    }

    @Override
    public void loadReward(Activity activity, RewardAdLoadListener loadListener) {
        // A null listener (the manager's own reloads) keeps the one set earlier. Before init the
        // listener is still stored, but nothing is loaded.
        if (loadListener != null) {
            this.mLoadCallBack = loadListener;
        }
        if (!mInitAdStates) {
            log("不应该进入这个判断..mInitAdStates == false");
            return;
        }
        // Held weakly; the manager's own reloads later fetch it from here.
        mRefAct = new WeakReference<>(activity);


        // First empty slot, or when all are filled the one with the lowest eCPM; it is cleared
        // before the new load.
        nowLoadRV = getEmptyRvInstance();
        if (nowLoadRV != null) {

            nowLoadRV.clearRv();
            // Group depends on the state: 0 for DIP and LOOP probes, a price bucket of adDIPECpm
            // for the _REAL loads, e.g. 1000 in DIP_REAL gives group 2.
            iRunWhichGroup = ClcWhichGroup(adDIPECpm);
            if (mIsMixInter && mixIsWrapper != null) {
                // Group 6 means the probe came in below 80. Only then, in DIP_REAL, is the mixed
                // interstitial loaded alongside.
                if (iRunWhichGroup == 6 && iRunInWhere == RunInWhere.RunInWhere_DIP_REAL) {
                    mixIsWrapper.loadInterstitial(activity);
                }
            }


            nowLoadRV.setAdsGroup(iRunWhichGroup);
            // Results come back through rewardAdLoadListener, which picks the next step.
            nowLoadRV.loadRewardVideo(activity, rewardAdLoadListener);
        } else {
            log("不应该进入这个判断..");
        }
    }

    @Override
    public void setRewardAdLoadListener(RewardAdLoadListener adLoadListener) {
        mLoadCallBack = adLoadListener;
    }

    /**
     * Returns 1 when an ad shows, 0 before init, 3199 when called again within 1000 ms, 3190 when
     * no slot is filled, and 3192 when the chosen ad fails to show.
     */
    @Override
    public int showRv(Activity activity, String scenes, RewardVideoStateListener stateListener) {

        Util_Loggers.LogE("激励广告触发...");
        mRewardVideoStateCallBack = stateListener;


        //埋点上报
        JSONArray triggerArray = new JSONArray();
        JSONObject jsonTrigger = new JSONObject();
        try {
            jsonTrigger.put("ad_type","reward");
            jsonTrigger.put("scenes",scenes);
            triggerArray.put(jsonTrigger);
            // The trigger event is reported on every call, even before init.
            AdsManager.instance().baseReport("task","trigger",true,triggerArray.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
        }
        if (!mInitAdStates) {
            return 0;
        }

        // Cancels any pending timed reload and refills the countdown before the ad goes on screen.
        TimerStop();
        iRunInWhere = RunInWhere.RunInWhere_PLAYING;
        int code;
        long currentTimeMillis = System.currentTimeMillis();
        // lastShowTime moves only on an accepted call, so every repeat within a second of it gets
        // 3199.
        if (currentTimeMillis - lastShowTime < 1000) {
            log("请求频繁..." + 3199);
            code = 3199;
        } else {
            lastShowTime = currentTimeMillis;
            //是否能Get到最大的eCpm
            int iMaxEcpmID = ClcWhoIsMaxEcpm();
            log("iMaxEcpmID=========" +iMaxEcpmID);
            if (iMaxEcpmID <= -1) {
                code = 3190;
            } else {
                int showResult = 0;

                // With mixing on, the interstitial is shown only when its best eCPM is strictly
                // higher; on a tie the rewarded slot wins.
                if(mIsMixInter && mixIsWrapper != null){
                    //读取激励最高的价格
                    if (mRvWrapperList.get(iMaxEcpmID).ecpm() < mixIsWrapper.getAdInMaxECpm()) {
                        Util_Loggers.LogE("混插比价===" + mixIsWrapper.getAdInMaxECpm() + "激励最高价格是===" + mRvWrapperList.get(iMaxEcpmID).ecpm());
                        showResult = mixIsWrapper.showInterstitial(activity, scenes);
                    } else{
                        showResult = mRvWrapperList.get(iMaxEcpmID).showRewardVideo(activity, scenes, rewardVideoStateListener);
                    }
                } else{
                    showResult = mRvWrapperList.get(iMaxEcpmID).showRewardVideo(activity, scenes, rewardVideoStateListener);
                }

                // On success nothing is reported or reloaded here; onClose or onPlayFailed
                // restarts loading.
                if (showResult == 1) {
                    return 1;
                }
                code = 3192;
            }
        }

        //埋点上报
        JSONArray readyArray = new JSONArray();
        JSONObject jsonReady = new JSONObject();
        try {
            jsonReady.put("ad_type","reward");
            jsonReady.put("tech","");
            jsonReady.put("code",code);
            readyArray.put(jsonReady);
            AdsManager.instance().baseReport("task","ready",false,readyArray.toString());
        } catch (Exception e) {
            Util_Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
        }
        // Reloads after a failed show, from the probe state as after a play failure, so the load
        // ends in a state that goes on to the refill loop. A too-frequent tap (3199) may come while
        // an ad plays, so the state stays PLAYING then.
        if (code != 3199) {
            iRunInWhere = RunInWhere.RunInWhere_DIP;
        }
        loadReward(activity, null);

        return code;
    }


    private void TimerStop() {

        iTimerRunWhere = TIMER_MAX;
        removeTimeout();
    }

    /**
     * Runs after each _REAL load and after a losing or failed LOOP probe; each call spends one
     * count and schedules a LOOP probe 5 seconds later. With TIMER_MAX 5 the counter goes 4, 3, 2,
     * 1, 0 across five reloads, and the sixth call reaches -1, which sets STOP and reads
     * sdk_loop_maxTime for the next countdown.
     */
    private void TimerStart() {
        if (!bLoop) {
            return;
        }
        // A failed DIP probe moves to DIP_REAL with this value, so after a reset that load falls
        // into group 6.
        adDIPECpm = 0;
        log("当前轮询次数 " + iTimerRunWhere);
        iTimerRunWhere--;
        if (iTimerRunWhere < 0) {

            iRunInWhere = RunInWhere.RunInWhere_STOP;
            String maxTime = ABTest.instance().getRemoteConfigValue("sdk_loop_maxTime");
            // Skips the update when the config value is empty or still reads noinit; any other
            // value goes through parseInt.
            if (!TextUtils.isEmpty(maxTime) && !maxTime.equals("noinit")) {
                TIMER_MAX = Integer.parseInt(maxTime);
            }

        } else {

            // Keeps at most one timed reload pending.
            if (mTimeoutRunnable != null) {
                mHandler.removeCallbacks(mTimeoutRunnable);
            }
            mTimeoutRunnable = new TimeoutRunnable();
            mHandler.postDelayed(mTimeoutRunnable, 5 * 1000);
        }
    }

    protected void removeTimeout() {
        // The null checks let this run before init, while mHandler is still unset.
        if (mHandler != null && mTimeoutRunnable != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }
        mTimeoutRunnable = null;
    }

    /**
     * After the 5-second wait, starts a LOOP probe with the stored activity, keeping the caller's
     * load listener.
     */
    private class TimeoutRunnable implements Runnable {

        @Override
        public void run() {
            removeTimeout();
            iRunInWhere = RunInWhere.RunInWhere_LOOP;
            log("TimeoutRunnable 5秒超时结束..当前状态： RunInWhere.RunInWhere_LOOP");
            loadReward(mRefAct.get(), null);
        }
    }

    /**
     * Given to every slot load; forwards to mLoadCallBack first, then advances the state machine.
     */
    RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
        /**
         * 广告填充成功
         */
        @Override
        public void onLoaded() {
            if (mLoadCallBack != null) {
                mLoadCallBack.onLoaded();
            }
            // Reads the eCPM of nowLoadRV, the slot this load went into.
            adDIPECpm = nowLoadRV.ecpm();

            switch (iRunInWhere) {
                case RunInWhere.RunInWhere_DIP: {

                    // DIP compares non-strictly, so a probe equal to the weakest filled slot still
                    // wins; a losing probe leaves the state at DIP with no timer.
                    int iDipWinWhich = ClcDipEcpmWinWhich(adDIPECpm, false);
                    log("rvOld和自己对比" + iDipWinWhich + "iDipWinWhich");
                    if (iDipWinWhich > -1) {
                        iRunInWhere = RunInWhere.RunInWhere_DIP_REAL;
                        loadReward(mRefAct.get(), null);
                    }
                }
                break;
                case RunInWhere.RunInWhere_DIP_REAL: {

                    TimerStart();
                }
                break;
                case RunInWhere.RunInWhere_LOOP: {

                    // LOOP compares strictly: if the weakest filled slot is at 150, a probe of 150
                    // wins under DIP but loses here and goes back to the timer.
                    int iDipWinWhich = ClcDipEcpmWinWhich(adDIPECpm, true);
                    log("rvOld和自己对比" + iDipWinWhich + "iDipWinWhich");
                    if (iDipWinWhich > -1) {
                        iRunInWhere = RunInWhere.RunInWhere_LOOP_REAL;
                        loadReward(mRefAct.get(), null);
                    } else {

                        log("探底值太低,不做处理=====TimerStart");
                        TimerStart();
                    }
                }
                break;
                case RunInWhere.RunInWhere_LOOP_REAL: {

                    TimerStart();
                }
                break;
            }
        }

        /**
         * 广告填充失败
         */
        @Override
        public void onLoadFailed(final String errorMessage) {
            if (mLoadCallBack != null) {
                mLoadCallBack.onLoadFailed(errorMessage);
            }

            // A failed DIP probe still moves on to DIP_REAL, bucketed from the stored adDIPECpm;
            // failures in the other loading states wait for the timer, and STOP or PLAYING do
            // nothing.
            switch (iRunInWhere) {
                case RunInWhere.RunInWhere_DIP: {

                    iRunInWhere = RunInWhere.RunInWhere_DIP_REAL;
                    loadReward(mRefAct.get(), null);
                }
                break;
                case RunInWhere.RunInWhere_DIP_REAL: {

                    TimerStart();
                }
                break;
                case RunInWhere.RunInWhere_LOOP: {

                    TimerStart();
                }
                break;
                case RunInWhere.RunInWhere_LOOP_REAL: {

                    TimerStart();
                }
                break;
            }
        }
    };
    /**
     * Given to every rewarded show; forwards each event to the listener stored by showRv.
     */
    RewardVideoStateListener rewardVideoStateListener = new RewardVideoStateListener() {
        /**
         * 广告曝光
         */
        @Override
        public void onOpen() {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onOpen();
            }
        }

        @Override
        public void onPlayFailed(String errReason) {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onPlayFailed(errReason);
            }
            // A failed play restarts the cycle with a DIP probe, as onClose does.
            iRunInWhere = RunInWhere.RunInWhere_DIP;
            loadReward(mRefAct.get(), null);
        }

        /**
         * 广告点击
         */
        @Override
        public void onClick() {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onClick();
            }
        }

        /**
         * 广告看完
         *
         * @param transId
         */
        @Override
        public void onComplete(String transId) {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onComplete(transId);
            }
        }

        /**
         * 广告奖励
         *
         * @param transId
         */
        @Override
        public void onUserRewarded(String transId) {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onUserRewarded(transId);
            }
        }

        /**
         * 广告关闭
         */
        @Override
        public void onClose() {
            if (mRewardVideoStateCallBack != null) {
                mRewardVideoStateCallBack.onClose();
            }

            log("广告关闭");

            // Leaves PLAYING so the reload below is a fresh group-0 probe.
            iRunInWhere = RunInWhere.RunInWhere_DIP;
            //播放完成立即填充
            loadReward(mRefAct.get(), null);
        }

    };

    /**
     * Buckets dCpm for _REAL loads into group 1 (1800 and up) through group 6 (0 to below 80),
     * gives 0 for DIP and LOOP, and also stores the result; e.g. 250 in LOOP_REAL gives group 4.
     */
    private int ClcWhichGroup(final double dCpm) {
        int ret = iRunWhichGroup;
        switch (iRunInWhere) {
            case RunInWhere.RunInWhere_STOP: {

            }
            break;
            case RunInWhere.RunInWhere_DIP: {

                ret = iRunWhichGroup = 0;
            }
            break;
            case RunInWhere.RunInWhere_DIP_REAL:
            case RunInWhere.RunInWhere_LOOP_REAL: {

                if (dCpm >= 1800) {
                    ret = iRunWhichGroup = 1;
                } else if (900 <= dCpm && dCpm < 1800) {
                    ret = iRunWhichGroup = 2;
                } else if (400 <= dCpm && dCpm < 900) {
                    ret = iRunWhichGroup = 3;
                } else if (200 <= dCpm && dCpm < 400) {
                    ret = iRunWhichGroup = 4;
                } else if (80 <= dCpm && dCpm < 200) {
                    ret = iRunWhichGroup = 5;
                } else if (0 <= dCpm && dCpm < 80) {
                    ret = iRunWhichGroup = 6;
                }
            }
            break;
            case RunInWhere.RunInWhere_LOOP: {

                ret = iRunWhichGroup = 0;
            }
            break;
        }
        return ret;
    }

    /**
     * Counts slots whose isOKState is true, from 0 up to the list size.
     */
    public int ClcHasAdsCount() {
        int hasAds=0;
        for (int iWhere = 0; iWhere < mRvWrapperList.size(); iWhere++) {
            if (mRvWrapperList.get(iWhere).isOKState() ) {
                hasAds++;
            }
        }
        return hasAds;
    }

    /**
     * Finds the filled slot with the lowest eCPM, breaking ties toward the smaller getLoadTime,
     * and returns its index only if dRecEcpm beats it, strictly when bLoop is true and with ties
     * allowed otherwise; with no filled slot it returns -1.
     */
    private int ClcDipEcpmWinWhich(final double dRecEcpm, final boolean bLoop) {

        boolean bWin4Sure = false;
        double dThisMinEcpm = Double.MAX_VALUE;
        int iThisMinWhere = -1;
        double thisMinLoadTime = 0;
        for (int iWhere = 0; iWhere < mRvWrapperList.size(); iWhere++) {

            if (mRvWrapperList.get(iWhere).isOKState() ) {

                double ecpm = mRvWrapperList.get(iWhere).ecpm();
                double loadTime = mRvWrapperList.get(iWhere).getLoadTime();
                if (ecpm < dThisMinEcpm) {
                    dThisMinEcpm = mRvWrapperList.get(iWhere).ecpm();
                    bWin4Sure = true;
                    iThisMinWhere = iWhere;
                    //记录下最新的loadTime
                    thisMinLoadTime = loadTime;
                } else if (ecpm == dThisMinEcpm && loadTime < thisMinLoadTime) {
                    //eCpm相等时使用loadTime比较
                    log("eCpm相等 iWhereLoadTime = " + iWhere + " iWhereLoadTime = " + loadTime);
                    bWin4Sure = true;
                    iThisMinWhere = iWhere;
                    thisMinLoadTime = loadTime;
                }
            }
        }
        // This bLoop is the parameter, which shadows the field; LOOP probes and slot replacement
        // pass true.
        if (bLoop) {
            if (dRecEcpm > dThisMinEcpm) {
                bWin4Sure = true;
            } else {
                bWin4Sure = false;
            }
        } else {
            if (dRecEcpm >= dThisMinEcpm) {
                bWin4Sure = true;
            } else {
                bWin4Sure = false;
            }
        }
        if (!bWin4Sure) {
            iThisMinWhere = -1;
        }
        return iThisMinWhere;
    }

    /**
     * 寻找ECpm最大的instance
     **/
    private int ClcWhoIsMaxEcpm() {
        // Picks the filled slot with the highest eCPM; on a tie the smaller getPriority value
        // wins, equal priorities keep the earlier index, and with no filled slot it returns -1.
        double dThisMaxEcpm = -Double.MAX_VALUE;
        int iThisMaxWhere = -1;
        // Starting at 3, the lowest priority, so the first filled slot is taken on eCPM alone.
        int iThisMaxWherePriority = 3;
        for (int iWhere = 0; iWhere < mRvWrapperList.size(); iWhere++) {

            if (mRvWrapperList.get(iWhere).isOKState()) {
                int iPriority = getPriority(mRvWrapperList.get(iWhere).group());
                double dTmpEcpm = mRvWrapperList.get(iWhere).ecpm();
                if (dTmpEcpm > dThisMaxEcpm) {
                    dThisMaxEcpm = dTmpEcpm;
                    iThisMaxWhere = iWhere;
                    iThisMaxWherePriority = iPriority;
                } else if (dTmpEcpm == dThisMaxEcpm && iPriority < iThisMaxWherePriority) {
                    log("eCpm相等 iWhere = " + iWhere + " priority = " + iPriority + " ecpm = " + dThisMaxEcpm);
                    iThisMaxWhere = iWhere;
                    iThisMaxWherePriority = iPriority;
                }
            }
        }
        return iThisMaxWhere;
    }

    //寻找一个空的instance
    private RvWrapper getEmptyRvInstance() {

        // Takes the first slot that is not filled; if all are filled, Double.MAX_VALUE beats any
        // finite eCPM in ClcDipEcpmWinWhich, so the weakest slot is replaced.
        if (!b2Waterfall){
            return mRvWrapperList.get(0);
        }
        int iRet = -1;
        for (int iWhere = 0; iWhere < mRvWrapperList.size(); iWhere++) {
            if (!mRvWrapperList.get(iWhere).isOKState()) {
                iRet = iWhere;
                break;
            }
        }
        if (iRet == -1) {
            iRet = ClcDipEcpmWinWhich(Double.MAX_VALUE, true);
        }

        if (iRet == -1) {
            log("iDipWinWhich" + iRet + "size======" + mRvWrapperList.size());
        }
        return mRvWrapperList.get(iRet);
    }


    @Override
    public double getAdRvMaxECpm() {
        // eCPM of the rewarded slot showRv would pick, or 0 when no slot is filled.
        int iMaxEcpmID = WaterfallsFlowRvManager.getInstance().ClcWhoIsMaxEcpm();
        if(iMaxEcpmID>-1){
            return mRvWrapperList.get(iMaxEcpmID).ecpm();
        }
        return 0;
    }

    private void log(Object message) {

        // Adds the current state and the last probe eCPM to every message.
        Util_Loggers.LogE(message.toString() + " iRunInWhere=" + iRunInWhere + " ecpm = " + adDIPECpm);
    }

    /**
     * 该值越小，表示该渠道优先级越高
     * 当填充的一样时，将按优先级抉择
     *
     * @param group group
     * @return int
     */
    private int getPriority(int group) {
        // Groups 1 to 5 give 1, group 6 gives 2, and group 0 or any other gives 3, so on an eCPM
        // tie a slot loaded in a price group beats a probe slot.
        return group >= 1 && group <= 5 ? 1 : group == 6 ? 2 : 3;
    }
    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that thread-safe.
     */
    private static final class OmHolder {
        private static final WaterfallsFlowRvManager INSTANCE = new WaterfallsFlowRvManager();
    }
}
