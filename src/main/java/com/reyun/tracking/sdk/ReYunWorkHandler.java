package com.reyun.tracking.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * One background thread for the device-id lookups, which block while a vendor service connects.
 */
public class ReYunWorkHandler {
    private static ReYunWorkHandler instance;
    private final Handler handler;

    private ReYunWorkHandler() {
        // The thread starts once and never quits, so it lives as long as the process. Tasks run
        // one at a time in posting order.
        HandlerThread thread = new HandlerThread("ReYunWorkHandler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Synchronized so two first callers cannot create two threads.
     */
    public static synchronized ReYunWorkHandler getInstance() {
        if (instance == null) {
            instance = new ReYunWorkHandler();
        }
        return instance;
    }

    /**
     * Runs the task on the background thread; a throw is logged, not raised.
     */
    public void postRunnableSafely(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    Log.e("ReYunWorkHandler", "task error: " + e);
                }
            }
        });
    }
}
