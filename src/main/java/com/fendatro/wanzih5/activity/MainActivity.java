/*
 * Hosts the web game: onCreate builds an H5Webview inside llGame and starts the SDK through
 * API.getInstance(). Once init reports back it requests login, and onLoginResult builds the game
 * URL with UrlUtils and loads it into the view, which becomes visible only when loading finishes.
 * The isOnInitResult flag decides whether a tap on llGame logs in or re-runs init, and llGame is
 * tappable before a login succeeds and again after a logout. The back key asks the SDK to exit,
 * which leads to onExitResult and its confirmation dialog; the remaining overrides each call the
 * superclass and then pass the same event to the SDK.
 */
package com.fendatro.wanzih5.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fendatro.SDKCallBack;
import com.fendatro.sdk.API;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.ExtensionBean;
import com.fendatro.sdk.model.SDKUser;
import com.fendatro.sdk.utils.DisplayUtil;
import com.fendatro.wanzih5yyb.callback.WebViewLoadProcess;
import com.fendatro.wanzih5.R;
import com.fendatro.wanzih5yyb.base.BaseActivity;
import com.fendatro.wanzih5.utils.UrlUtils;
import com.fendatro.wanzih5.utils.YsdkFirstActivon;
import com.fendatro.wanzih5yyb.weight.H5Webview;

/**
 * 主页，标准的接入方法：
 * 首先初始化SDK，用户登录后拿到游戏url和token
 */
public class MainActivity extends BaseActivity {

    private LinearLayout llGame;
    private H5Webview mWebView;
    /**
     * Set true only by onInitResult; until then initLogin re-runs initSDK instead of logging in.
     */
    private boolean isOnInitResult = false;
    /**
     * Kept from onCreate so initSDK can hand it to the SDK, including when initLogin runs init
     * again later.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.savedInstanceState = savedInstanceState;
        Log.i("oncreate");
        // The portrait lock is applied to the activity only when DisplayUtil reports the setting
        // open, but the SDK is told portrait in either case.
        if (DisplayUtil.isScreenChangeOpen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        API.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initView must run first, because the SDK callbacks registered by initSDK use mWebView
        // and llGame.
        initView();
        initSDK();
    }

    private void initView() {
        llGame = (LinearLayout) findViewById(R.id.llGame);

        // Tapping the game area retries login, or init if it has not reported back; onLoginResult
        // turns this off and onLogoutResult turns it back on.
        llGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLogin();
            }
        });

        //WEB游戏
        mWebView = new H5Webview(this, llGame);
        //设置加载完成后回调
        mWebView.setWebViewLoadProcess(new WebViewLoadProcess() {
            @Override
            public void onLoadFinish() {
                Log.i("onLoadFinish");
                // The view is shown only after the page finishes loading; a result of 8 in
                // onLogoutResult hides it again.
                mWebView.setVisibility(View.VISIBLE);
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        llGame.addView(mWebView);
        mWebView.setBackgroundColor(0);
        mWebView.setBackgroundResource(R.drawable.loadingbg);

    }

    private void initSDK() {
        API.getInstance().initSDK(this, savedInstanceState, new SDKCallBack() {


            @Override
            public void onInitResult(int result) {
                Log.i("init success");
                isOnInitResult = true;
                initLogin();
            }

            @Override
            public void onLoginResult(SDKUser sdkUserInfo) {
                //登录成功后拼接游戏url，加载到webview
                String gameUrl = UrlUtils.getUrl(MainActivity.this, sdkUserInfo);
                Log.i("gameUrl : " + gameUrl);
                // Disabling clicks stops a tap on llGame from starting another login while the
                // game page is loaded.
                mWebView.loadwebUrl(gameUrl);
                llGame.setClickable(false);
            }

            @Override
            public void onLogoutResult(int result) {
                llGame.setClickable(true);
                // Only result 8 resets the game: the page is blanked, the view hidden and login
                // started again; other codes only make llGame tappable again.
                if (result == 8) {
                    Log.i("onLogoutResult success");
                    mWebView.loadBlank();
                    mWebView.setVisibility(View.GONE);
                    API.getInstance().login(MainActivity.this);
                }
            }

            @Override
            public void onPayResult(int payResult) {
                // Codes 10, 11 and 33 are only logged; any other code is ignored.
                switch (payResult) {
                    case 10:
                        Log.i("pay success");
                        break;
                    case 11:
                        Log.i("pay fail");
                        break;
                    case 33:
                        Log.i("pay cancel");
                        break;
                }
            }

            @Override
            public void onExitResult(boolean isShowChannelQuiet) {
                //弹出退出确认框
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("退出提示");
                builder.setMessage("确定退出游戏");
                builder.setCancelable(true);
                // This button's listener is empty, so it only closes the dialog and the game keeps
                // running.
                builder.setPositiveButton("取消退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.setNeutralButton("继续退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The static splash reference is dropped before the activity finishes and
                        // System.exit(0) ends the process.
                        YsdkFirstActivon.clearSplashActivity();
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                });
                builder.show();

            }


            @Override
            public void onExtension(ExtensionBean extensionBean) {

            }

        });
    }

    /**
     * Login runs only once init has reported back; otherwise init starts again with a new
     * callback, whose onInitResult then logs in.
     */
    private void initLogin() {
        if (isOnInitResult) {
            //sdk登录
            API.getInstance().login(this);
        } else {
            initSDK();
        }

    }


    @Override
    public void onBackPressed() {
        Log.e("onBackPressed");
        // The exit dialog finishes the activity; the back press itself does not.
        API.getInstance().exit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A back key press asks the SDK to exit; returning false leaves every key event, back
        // included, unconsumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("KEYCODE_BACK");
            API.getInstance().exit(this);
        }
        return false;

    }

    @Override
    protected void onStart() {
        super.onStart();
        API.getInstance().onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        API.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        API.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        API.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        API.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        API.getInstance().onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        API.getInstance().onRestart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        API.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        API.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        API.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        API.getInstance().onWindowFocusChanged(hasFocus);
    }
}
