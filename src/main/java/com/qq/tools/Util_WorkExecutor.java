package com.qq.tools;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared scheduler with six core threads for background and delayed work.
 */
public final class Util_WorkExecutor {

    private static final ScheduledThreadPoolExecutor POOL = new ScheduledThreadPoolExecutor(6);

    static {
        // Keep-alive only applies to threads above the core size; the core threads are not timed
        // out here.
        POOL.setKeepAliveTime(60, TimeUnit.SECONDS);
        // Rejected tasks, such as those submitted after shutdown, are logged and dropped without
        // throwing.
        POOL.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                Util_Loggers.LogD("execute rejected");
            }
        });
    }

    private Util_WorkExecutor() {

    }

    public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
        return POOL.scheduleWithFixedDelay(runnable, initialDelay, delay, unit);
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static ScheduledFuture<?> execute(Runnable runnable, long delayTime, TimeUnit unit) {
        return POOL.schedule(runnable, delayTime, unit);
    }

    /**
     * Removes only a task still queued, and only if it is the same object that was queued.
     */
    public static void remove(Runnable runnable) {
        POOL.remove(runnable);
    }
}
