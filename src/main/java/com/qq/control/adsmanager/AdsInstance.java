package com.qq.control.adsmanager;

/**
 * State an ad implementation shares with its manager: eCPM of the loaded ad, price group, log
 * flag and load state (1 cleared, 3 loaded).
 */
public abstract class AdsInstance {
    public double mECpm;
    public int mGroup = -1;
    public String mFlag = "";
    /**
     * Starts at 1, the cleared state, until an ad reports loaded (3).
     */
    private int mLoadState = 1;

    public int getLoadState() {
        return mLoadState;
    }

    public void setLoadState(int loadState) {
        mLoadState = loadState;
    }

    public void setFlag(String flag) {
        mFlag = flag;
    }
}
