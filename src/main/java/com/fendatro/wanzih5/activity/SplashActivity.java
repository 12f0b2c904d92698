/*
 * Runs at launch before the main page: it sets the splash background, then checks permissions
 * through PermissionManager. When none are needed it continues at once; otherwise it continues
 * from the onAllPermissionGranted callback for request code 1. Continuing means making sure this
 * is the splash instance registered with YsdkFirstActivon, turning off the Tsdk new-intent flag,
 * initializing the WebView cache and, after 2000 ms, opening MainActivity and finishing. Resume
 * and new-intent events are passed to YSDK through YsdkFirstActivon.
 */
package com.fendatro.wanzih5.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.fendatro.cache.WebviewCacheUtils;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.permission.PermissionListener;
import com.fendatro.sdk.permission.PermissionManager;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.third.Tsdk;
import com.fendatro.wanzih5.R;
import com.fendatro.wanzih5.utils.YsdkFirstActivon;

import java.util.Timer;
import java.util.TimerTask;

/**
 * splash界面：处理权限、YSDK首个界面和缓存初始化，
 * 然后跳转到主页
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setBackground();
        PermissionManager.getDefault().init(this);
        // If permissions are still needed nothing more happens here; the flow resumes in
        // onRequestPermissionsResult.
        if (!PermissionManager.getDefault().isNeedrequestPermissons(this)) {
            checkDuplicateActivity();
            // checkDuplicateActivity finishes this instance when another splash is already
            // registered, so the remaining steps are skipped.
            if (isFinishing()) {
                return;
            }
            Tsdk.getInstance().setNeedNewIntent(false);
            initCache();
            startActivity();
        }

    }

    private void initCache() {
        WebviewCacheUtils.init(getApplication().getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("ysdkOnLauncherNewIntent");
        YsdkFirstActivon.onFirstActivityNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ysdkOnLauncherResume1");
        YsdkFirstActivon.onLauncherResume(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("onRequestPermissionsResult");
        // Only request code 1 is handled; results for any other code are dropped.
        if (requestCode == 1) {
            PermissionManager.getDefault().onRequestPermissionsResult(this, 1,
                    permissions, grantResults, new PermissionListener() {
                        @Override
                        public void onAllPermissionGranted() {
                            checkDuplicateActivity();
                            if (isFinishing()) {
                                return;
                            }
                            // Same steps as in onCreate, with cache init and the Tsdk flag in the
                            // opposite order.
                            initCache();
                            Tsdk.getInstance().setNeedNewIntent(false);
                            startActivity();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionManager.getDefault().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionManager.getDefault().onActivityForResult(this, requestCode, resultCode, data);
    }

    private void startActivity() {
        // A java.util.Timer runs the task on its own thread; cancel ends that thread after the
        // single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                timer.cancel();
            }
        }, 2000);
    }


    private void checkDuplicateActivity() {
        // A different registered splash means this launch is a second instance: its intent is
        // passed to YSDK as a new intent and it finishes, so only the registered instance calls
        // YSDK onCreate and is stored.
        if ((YsdkFirstActivon.getSplashActivity() != null) && !YsdkFirstActivon.getSplashActivity().equals(this)) {
            YsdkFirstActivon.onFirstActivityNewIntent(getIntent());
            finish();
            return;
        }
        YsdkFirstActivon.onFirstActivityOnCreate(this);
        YsdkFirstActivon.setSplashActivity(this);
    }

    private void setBackground() {
        // The splash image is used only when the FENDATRO_IS_SPLASH_BG metadata flag is true.
        if (CommonUtils.getBooleanFromMateData(this, "FENDATRO_IS_SPLASH_BG")) {
            ((LinearLayout)findViewById(R.id.llGame)).setBackgroundResource(R.drawable.splashbg);
        }
    }
}
