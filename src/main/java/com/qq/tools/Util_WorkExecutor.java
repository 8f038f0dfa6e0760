/*
 * Runs background work on one shared scheduled pool of six core threads and records the future of
 * each runnable passed to execute, so that remove can later take a still-waiting task off the
 * queue. Rejected tasks are only logged.
 */
package com.qq.tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Util_WorkExecutor {

    private static final ScheduledThreadPoolExecutor POOL = new ScheduledThreadPoolExecutor(6);
    /**
     * The pool queues its own task for each runnable; remove finds that task here.
     */
    private static final Map<Runnable, Future<?>> QUEUED = new ConcurrentHashMap<>();

    static {
        POOL.setKeepAliveTime(60, TimeUnit.SECONDS);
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
        queued(runnable, POOL.submit(runnable));
    }

    public static ScheduledFuture<?> execute(Runnable runnable, long delayTime, TimeUnit unit) {
        return queued(runnable, POOL.schedule(runnable, delayTime, unit));
    }

    /**
     * Each call first drops finished entries, then maps the runnable to its new future; if the
     * same runnable is submitted twice, only the later future is kept.
     */
    private static <F extends Future<?>> F queued(Runnable runnable, F future) {
        QUEUED.values().removeIf(Future::isDone);
        QUEUED.put(runnable, future);
        return future;
    }

    public static void remove(Runnable runnable) {
        Future<?> future = QUEUED.remove(runnable);
        // The futures this pool returns are themselves Runnable queue entries, so removing one
        // dequeues the task only if it has not started. Runnables that never went through execute,
        // including scheduleWithFixedDelay ones, are unaffected.
        if (future instanceof Runnable) {
            POOL.remove((Runnable) future);
        }
    }
}
