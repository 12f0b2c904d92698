/*
 * Passes splash lifecycle events (create, new intent, resume) on to YSDKApi and holds one static
 * Activity reference. SplashActivity sets and compares it to detect a second splash instance, and
 * MainActivity clears it before exiting.
 */
package com.fendatro.wanzih5.utils;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.api.YSDKApi;
import com.fendatro.sdk.log.Log;

public class YsdkFirstActivon {
    private static Activity mSplashActivity;

    public static void onFirstActivityOnCreate(Activity activity) {
        Log.i("ysdkonCreate+handleIntent");
        YSDKApi.onCreate(activity);
        YSDKApi.handleIntent(activity.getIntent());
    }

    public static void onFirstActivityNewIntent(Intent intent) {
        Log.i("ysdkOnLauncherNewIntent");
        YSDKApi.handleIntent(intent);
    }

    public static void onLauncherResume(Activity activity) {
        Log.i("ysdkOnLauncherResume");
        YSDKApi.onResume(activity);
    }

    public static void setSplashActivity(Activity activity) {
        mSplashActivity = activity;
    }

    public static Activity getSplashActivity() {
        return mSplashActivity;
    }

    public static void clearSplashActivity() {
        mSplashActivity = null;
    }
}
