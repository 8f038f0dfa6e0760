package com.qq.control.Interface;

/**
 * Called on the main thread once the OAID lookup has ended, found or not.
 */
public interface InitOaidResult {
    /**
     * Runs at most once per initOAID call, even when both the timeout and the lookup fire.
     */
    void onOaIdSuccess();
}
