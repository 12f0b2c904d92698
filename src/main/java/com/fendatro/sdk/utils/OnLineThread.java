package com.fendatro.sdk.utils;

import android.os.SystemClock;

/**
 * Marks when the app came online; getOnlineTime is the seconds since the thread ran (0 before).
 */
public class OnLineThread extends Thread {
    private volatile long startTime;

    public OnLineThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        startTime = SystemClock.elapsedRealtime();
    }

    public long getOnlineTime() {
        return startTime == 0 ? 0 : (SystemClock.elapsedRealtime() - startTime) / 1000;
    }
}
