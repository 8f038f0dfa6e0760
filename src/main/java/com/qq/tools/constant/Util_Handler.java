package com.qq.tools.constant;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the given looper; callers post Runnables to it.
 */
public class Util_Handler {

    public static class HandlerHolder extends Handler {
        public HandlerHolder(Handler.Callback listener, Looper looper) {
            // The callback handles messages on the thread of the given looper.
            super(looper, listener);
        }
    }
}
