/*
 * ThreadFactory that creates normal-priority threads named after this class with a running number,
 * in the thread group of the thread that constructed the factory.
 */
package com.fendatro.sdk.utils.crash;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CrashThreadFactory implements ThreadFactory {
    private AtomicInteger threadName = new AtomicInteger(0);
    private final ThreadGroup THREAD_GROUP;

    {
        THREAD_GROUP = Thread.currentThread().getThreadGroup();
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        // Numbering starts at 1 through incrementAndGet and is atomic, so concurrent calls get
        // distinct names. A stack size of 0 requests no particular size.
        Thread thread = new Thread(THREAD_GROUP, r, this.getClass().getName() + "'s thread " + threadName.incrementAndGet(), 0);
        if (thread.getPriority() != Thread.NORM_PRIORITY) {
            thread.setPriority(Thread.NORM_PRIORITY);
        }
        return thread;
    }


}
