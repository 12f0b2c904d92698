/*
 * Shows nothing itself: 2000 ms after creation it starts SplashActivity and finishes. The
 * TimerUtil Handler is created here on the main thread, so the Runnable runs on it.
 */
package com.fendatro.wanzih5.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fendatro.wanzih5.utils.TimerUtil;

public class OriginalActivity extends Activity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        new TimerUtil().startTimer(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(OriginalActivity.this,SplashActivity.class);
                startActivity(intent);
                finish();
            }
        },2000);
    }
}
