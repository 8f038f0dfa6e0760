package com.qq.tools.constant;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that holds its listener weakly, so a pending message keeps no caller alive.
 */
public class Util_Handler {

    public interface MessageListener {
        void handleMessage(Message msg);
    }

    public static class HandlerHolder extends Handler {
        private final WeakReference<MessageListener> mListener;

        public HandlerHolder(MessageListener listener, Looper looper) {
            super(looper);
            mListener = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageListener listener = mListener.get();
            if (listener != null) {
                listener.handleMessage(msg);
            }
        }
    }
}
