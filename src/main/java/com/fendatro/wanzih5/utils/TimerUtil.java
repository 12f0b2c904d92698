/*
 * Posts a runnable once after a delay on a lazily created Handler, ignoring a null runnable or a
 * delay of zero or less.
 */
package com.fendatro.wanzih5.utils;

import android.os.Handler;

public class TimerUtil {
    private Handler mHandler;

    public void startTimer(Runnable runnable, long delay){
        if (runnable == null){
            return;
        }
        if (delay <= 0){
            return;
        }
        if (mHandler == null){
            mHandler = new Handler();
        }
        mHandler.postDelayed(runnable,delay);
    }
}
