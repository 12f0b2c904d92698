/*
 * Hooks YSDK into the game's launcher activity. Only the first launcher instance seen in the
 * process, or that same instance again, registers lifecycle callbacks and runs YSDK's creation.
 * Any later, different launcher just forwards its intent to YSDK and finishes.
 */
package com.fendatro.third;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.api.YSDKApi;
import com.fendatro.LauncherActivityCallback;
import com.fendatro.SDK;
import com.fendatro.sdk.log.Log;

public class TLauncherActivity {
    /**
     * Static, so the remembered launcher is kept across instances of this class for the life of
     * the process.
     */
    private static Activity mFristActivity;

    public TLauncherActivity(Activity launcher) {
        Log.e("TLauncherActivity constronter");
        initLauncherActivityCallBack(launcher);
    }

    private void initLauncherActivityCallBack(Activity launcher) {
        if (mFristActivity == null || mFristActivity.equals(launcher)) {
            SDK.getInstance().setLauncherActivityCallbacks(new LauncherActivityCallback() {
                @Override
                public void onResume(Activity activity) {
                    Log.i("ysdkOnLauncherResume");
                    YSDKApi.onResume(activity);
                }

                @Override
                public void onNewIntent(Intent newIntent) {
                    Log.i("ysdkOnLauncherNewIntent");
                    YSDKApi.handleIntent(newIntent);
                }
            });
            Log.i("ysdkonCreate+handleIntent");
            Tsdk.getInstance().setNeedNewIntent(false);
            YSDKApi.onCreate(launcher);
            YSDKApi.handleIntent(launcher.getIntent());
            mFristActivity = launcher;
            return;
        }
        // The duplicate launcher hands its intent to YSDK before closing, so the data it was
        // started with still reaches YSDK.
        YSDKApi.handleIntent(launcher.getIntent());
        launcher.finish();
    }

}
