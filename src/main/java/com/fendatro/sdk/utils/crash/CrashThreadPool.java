/*
 * Runs crash-related work on a single, lazily created background thread with a bounded backlog.
 * getCrashThreadPool builds the one shared instance on its first call. It uses CrashThreadFactory
 * for threads and a handler that logs, rather than throws, when work cannot be accepted. execute
 * also swallows any exception from submission, so callers never see a failure from handing over a
 * task.
 */
package com.fendatro.sdk.utils.crash;

import com.fendatro.sdk.log.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CrashThreadPool extends ThreadPoolExecutor {
    private static final int corePoolSize = 1; //核心线程池的数量
    private static final int maximumPoolSize = 1; //最大线程数
    private static final long keepAliveTime = 0L; //存活时间
    private static final TimeUnit unit = TimeUnit.SECONDS;    //生命周期单位
    /**
     * With one thread and this bound, at most 1 task runs and 5 wait. A seventh task submitted
     * while all six slots are taken goes to the rejection handler.
     */
    private static final int capacity = 5; //任务队列容量
    private static volatile CrashThreadPool crashThreadPool; // 线程池

    public CrashThreadPool(int corePoolSize, int maximumPoolSize,
                           long keepAliveTime, TimeUnit unit,
                           BlockingQueue<Runnable> workQueue,
                           ThreadFactory threadFactory,
                           RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }


    public static CrashThreadPool getCrashThreadPool() {
        // Double-checked locking: the volatile field makes the unsynchronized first read see a
        // fully built pool, and the second check stops two racing callers from each creating one.
        if (crashThreadPool == null) {
            synchronized (CrashThreadPool.class) {
                if (crashThreadPool == null) {
                    crashThreadPool = new CrashThreadPool(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                            new LinkedBlockingQueue<Runnable>(capacity), new CrashThreadFactory(),
                            new ThreadPoolExecutor.AbortPolicy() {
                                @Override
                                public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                                    // Overrides AbortPolicy so that a rejected task is only logged
                                    // and dropped, instead of throwing RejectedExecutionException.
                                    Log.e("Task " + runnable.toString() + " rejected from " + threadPoolExecutor.toString());
                                }
                            }
                    );
                }
            }
        }
        return crashThreadPool;
    }


    @Override
    public void execute(Runnable task) {
        try {
            super.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
