package com.qq.control.reward;

import android.app.Activity;

import com.qq.control.adsmanager.AdsManager;
import com.qq.control.interstitial.IInAd;
import com.qq.control.interstitial.IsManager;
import com.qq.control.interstitial.IsManagerListener;
import com.qq.tools.AdsCallbackCenter;
import com.qq.tools.obtainconfig.configBean.LtvBean;

/**
 * The waterfall's mixed interstitial: an interstitial of its own, shown in place of the rewarded
 * video when it pays more. For the game and the rewarded listener it plays as a rewarded video:
 * open, then on close the reward and the close. Its loads stay away from the waterfall's load
 * listener, whose state machine follows the rewarded slots only.
 */
public class MixIsWrapper {
    private final IInAd iInAd;
    private final RewardVideoStateListener mStateListener;
    /**
     * Price of the loaded interstitial, in the same unit as the rewarded bids. It is cleared on a
     * failed load and on show, so a spent ad never keeps bidding.
     */
    private double mECpm;

    /**
     * IsManager.newInterImpl may give null. Every method checks iInAd first, so a null ad only
     * ever returns 0.
     */
    public MixIsWrapper(String interstitialId, RewardAdLoadListener loadListener, RewardVideoStateListener stateListener) {
        mStateListener = stateListener;
        iInAd = IsManager.newInterImpl(interstitialId, false, listener);
    }

    public void loadInterstitial(Activity activity) {
        if (iInAd != null) {
            iInAd.loadIs(activity);
        }
    }

    /**
     * In yuan, as RewardImpl.ecpm(); 0 when nothing is loaded.
     */
    public double getAdInMaxECpm() {
        // The price counts only while an ad is ready. A price left over from an ad that is gone
        // reads as 0.
        return iInAd != null && iInAd.hasIs() ? mECpm : 0;
    }

    /**
     * 1 when the interstitial is shown, else 0.
     */
    public int showInterstitial(Activity activity, String scenes) {
        if (iInAd == null || !iInAd.hasIs()) {
            return 0;
        }
        iInAd.showIs(activity, scenes);
        return 1;
    }

    private final IsManagerListener listener = new IsManagerListener() {
        @Override
        public void onInterstitialRequest(String scenes) {
        }

        @Override
        public void onInterstitialLoaded(LtvBean ltvBean, String scenes) {
            // Each load overwrites the price of the one before.
            mECpm = ltvBean.getDkECpm();
        }

        @Override
        public void onInterstitialLoadedFailed(LtvBean ltvBean, int code, String msg, String placementId, String scenes) {
            mECpm = 0;
        }

        @Override
        public void onInterstitialShow(LtvBean ltvBean, String scenes) {
            // Cleared before the callbacks. The shown ad is spent, so the next price comparison
            // sees 0 until a new load reports.
            mECpm = 0;
            mStateListener.onOpen();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_OPEN");
        }

        @Override
        public void onInterstitialPlayFailed(LtvBean ltvBean, int code, String msg, String placementId, String scenes) {
            mStateListener.onPlayFailed("code:" + code + "msg:" + msg);
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_PLAY_ERROR");
        }

        @Override
        public void onInterstitialClick(String scenes) {
            mStateListener.onClick();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLICK");
        }

        @Override
        public void onInterstitialClose(String scenes) {
            // A close counts as a finished watch. The reward, with an empty transId, always goes
            // to the listener and the game before the close.
            mStateListener.onUserRewarded("");
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "USER_REWARD");
            mStateListener.onClose();
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLOSE");
        }

        @Override
        public void onAdUserLtv(LtvBean ltvBean) {
            AdsManager.instance().ThinkingTaskEvent(ltvBean);
        }
    };
}
