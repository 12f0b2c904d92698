/*
 * Hosts the H5 game. The activity requests SMS permissions, initializes the SDK once they are
 * settled, logs in, and loads the returned user's game URL into an H5Webview built on the llGame
 * container. SDK callbacks drive the flow: init success triggers login, login loads the page and
 * makes the container unclickable, and logout blanks the page and starts login again. The
 * isOnInitResult flag is the shared state that decides whether a tap or login request first
 * initializes the SDK. Lifecycle, result, focus and configuration events are forwarded to the API
 * singleton.
 */
package com.fendatro.wanzih5yyb;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fendatro.SDKCallBack;
import com.fendatro.sdk.API;
import com.fendatro.sdk.model.ExtensionBean;
import com.fendatro.sdk.model.SDKUser;
import com.fendatro.sdk.permission.PermissionListener;
import com.fendatro.sdk.permission.PermissionManager;
import com.fendatro.sdk.utils.DisplayUtil;
import com.fendatro.wanzih5yyb.base.BaseActivity;
import com.fendatro.wanzih5yyb.webviewutils.WebViewCacheUtils;
import com.fendatro.wanzih5yyb.weight.H5Webview;

public class MainActivity extends BaseActivity {
    private LinearLayout llGame;
    private H5Webview mWebView;
    /**
     * Set only in onInitResult; until then initLogin calls initSDK instead of login.
     */
    private boolean isOnInitResult = false;
    /**
     * Kept from onCreate so that initSDK, which may run later from the permission callback, can
     * pass on the original bundle.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.savedInstanceState = savedInstanceState;
        Log.i("fendatro","oncreate");
        //设置横竖屏
        if (DisplayUtil.isScreenChangeOpen(this)) {
            // This runs after BaseActivity.onCreate has applied the metadata orientation, so when
            // isScreenChangeOpen is true it overrides that orientation with portrait.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The SDK is told portrait whichever way the branch above went.
        API.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initView();
        //申请短信权限
        PermissionManager.getDefault().addPermission(Manifest.permission.SEND_SMS)
                         .addPermission(Manifest.permission.READ_SMS)
                         .init(this);

        // When permissions still need requesting, SDK init waits for onRequestPermissionsResult
        // instead.
        if (!PermissionManager.getDefault().isNeedrequestPermissons(this)) {
            initSDK();
        }
    }

    private void initView() {
        llGame = (LinearLayout) findViewById(R.id.llGame);
        // Taps retry login; onLoginResult turns this off by making the container unclickable, and
        // onLogoutResult turns it back on.
        llGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用登录
                initLogin();
            }
        });
        // The H5Webview receives llGame as its container.
        mWebView = new H5Webview(this, llGame);
    }

    /**
     * 初始化
     */
    private void initSDK() {
        // Each call registers a fresh callback; initSDK can run from onCreate, from the permission
        // result, or from initLogin while init is pending.
        API.getInstance().initSDK(this, savedInstanceState, new SDKCallBack() {
            @Override
            public void onInitResult(int resultCode) {
                Log.i("fendatro", "init success");
                // Set before initLogin so that the call below goes to API.login rather than back
                // into initSDK.
                isOnInitResult = true;
                //调用登录
                initLogin();
            }
            @Override
            public void onLoginResult(SDKUser sdkUser) {
                // The URL carries the user's token, name and ID; see WebViewCacheUtils.getUrl.
                String gameUrl = WebViewCacheUtils.getUrl(MainActivity.this, sdkUser);
                Log.i("fendatro", "gameUrl : " + gameUrl);
                mWebView.loadwebUrl(gameUrl);
                //点击登录之后让其不可点击
                llGame.setClickable(false);

            }

            @Override
            public void onLogoutResult(int resultCode) {
                // Re-enabled for every result code, so the container becomes tappable even when
                // the logout code is not 8.
                llGame.setClickable(true);
                switch (resultCode) {
                    case 8://登出成功
                        Log.i("fendatro", "onLogoutResult success");
                        mWebView.loadBlank();//加载空白页
                        API.getInstance().login(MainActivity.this);
                        llGame.removeAllViews();
                        break;
                }
            }

            @Override
            public void onPayResult(int resultCode) {
                // Only codes 10, 11 and 33 are logged; any other code is ignored.
                switch (resultCode) {
                    case 10://支付成功
                        Log.i("fendatro", "pay success");
                        break;
                    case 11://支付失败
                        Log.i("fendatro", "pay fail");
                        break;
                    case 33://支付取消
                        Log.i("fendatro", "pay cancel");
                        break;
                }
            }

            @Override
            public void onExitResult(boolean isNeedExit) {
                // The dialog is shown whatever isNeedExit holds; that argument is not read.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("退出提示");
                builder.setMessage("确定退出游戏");
                builder.setCancelable(true);
                // The positive button only dismisses the dialog, so the game keeps running.
                builder.setPositiveButton("取消退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNeutralButton("继续退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 退出
                        MainActivity.this.finish();
                        // System.exit ends the process right after finish is requested.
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
     * 登录
     */
    private void initLogin() {
        // Init and login are chained: before onInitResult sets the flag, a tap only starts init,
        // and login then follows from that callback.
        if (isOnInitResult) {
            API.getInstance().login(this);
        } else {
            initSDK();
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("fendatro", "onBackPressed");
        // The exit dialog finishes the activity; the back press itself does not.
        API.getInstance().exit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks the SDK to run its exit flow; every key, back included, returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("fendatro", "KEYCODE_BACK");
            API.getInstance().exit(this);
            return false;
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
        PermissionManager.getDefault().onDestroy();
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
        // Both the permission manager and the SDK see every activity result.
        PermissionManager.getDefault().onActivityForResult(this, requestCode, resultCode, data);
        API.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        API.getInstance().onWindowFocusChanged(hasFocus);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled; initSDK runs once the manager reports all permissions
        // granted, and otherwise no init happens from here.
        if (requestCode == 1) {
            PermissionManager.getDefault().onRequestPermissionsResult(this, 1, permissions, grantResults, new PermissionListener() {
                @Override
                public void onAllPermissionGranted() {
                    initSDK();
                }
            });
        }
    }

}
