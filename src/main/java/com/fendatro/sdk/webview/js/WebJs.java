/*
 * Exposes native SDK actions to JavaScript in a WebView: logout, payment, role reporting, exit,
 * and phone binding or real-name verification. Each bridge method arrives on a WebView background
 * thread and hops to the activity's UI thread before calling API, and any JSON argument is parsed
 * there into the SDK model. forceVerify does not return its results directly. They go to the
 * ForceVerifyLintener given at construction, together with the original type and JS callback name,
 * so the host can call back into the page.
 */
package com.fendatro.sdk.webview.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fendatro.PayParams;
import com.fendatro.UserExtraData;
import com.fendatro.sdk.API;
import com.fendatro.sdk.dialog.AuthenticationDialog;
import com.fendatro.sdk.dialog.BindingPhoneDialog;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.FcmData;
import com.fendatro.sdk.utils.JsonUtils;

public class WebJs {
    Activity mActivity;

    /**
     * May be null. Every result path checks it, so without a listener the verification outcomes
     * are dropped.
     */
    ForceVerifyLintener forceVerifyLintener;

    public interface ForceVerifyLintener{
        /**
         * type and callback are passed back exactly as received from JavaScript.
         * userCertificationInfo is null for phone binding and carries the dialog's result for
         * real-name verification.
         */
        void onForceVerifySuccess(String type, String callback,FcmData.FcmDataInfo userCertificationInfo);
        void onForceVerifyFail(String type, String callback);
    }

    public WebJs(Activity context, ForceVerifyLintener forceVerifyLintener) {
        mActivity = context;
        this.forceVerifyLintener = forceVerifyLintener;
    }

    @JavascriptInterface
    public void switchUser() {
        Log.i("game logout");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                API.getInstance().logout(mActivity);
            }
        });
    }

    @JavascriptInterface
    public void pay(final String jsonStr) {
        Log.i("class method pay , " + jsonStr);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The JSON is parsed inside the Runnable, so the cast and API.pay both run on the
                // UI thread after the bridge call has already returned to JavaScript.
                PayParams payParams = (PayParams) JsonUtils.fromJson(jsonStr, PayParams.class);
                API.getInstance().pay(mActivity, payParams);
            }
        });
    }

    // 游戏上报角色信息。
    @JavascriptInterface
    public void reportUserInfo(final String userinfo) {
        Log.i("userinfo = " + userinfo.toString());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserExtraData userExtraData = (UserExtraData) JsonUtils.fromJson(userinfo, UserExtraData.class);
                API.getInstance().reportUserInfo(mActivity, userExtraData);
            }
        });
    }

    /**
     * 退出游戏
     */
    @JavascriptInterface
    public void exitGame() {
        Log.i("exitGame");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finish closes the activity, then System.exit(0) ends the whole process, so
                // nothing queued after this Runnable on the UI thread gets to run.
                mActivity.finish();
                System.exit(0);
            }
        });
    }

    /**
     * 完善游戏玩家个人信息:绑定手机号;实名认证
     *
     * @param type     为 realname 时，进行实名认证
     *                 为 phone 时， 进行绑定手机号
     * @param callback 需要执行的js回调方法
     */
    @JavascriptInterface
    public void forceVerify(final String type, final String callback) {
        Log.i("type is " + type + "  callback is " + callback);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact strings phone and realname do anything. An empty or null type, or
                // any other value, returns without calling the listener, so the page gets no
                // callback.
                if (TextUtils.isEmpty(type)) return;
                if (type.equals("phone")) {
                    API.getInstance().bindPhone(mActivity, new BindingPhoneDialog.BindPhoneListener() {
                        @Override
                        public void onSuccess() {
                            if (forceVerifyLintener!=null){
                                forceVerifyLintener.onForceVerifySuccess(type,callback,null);
                            }
                        }

                        @Override
                        public void onFail() {
                            if (forceVerifyLintener!=null){
                                forceVerifyLintener.onForceVerifyFail(type,callback);
                            }
                        }
                    });
                } else if (type.equals("realname")) {
                    API.getInstance().authentication(mActivity, new AuthenticationDialog.AuthenticationListener() {
                        @Override
                        public void onSuccess(FcmData.FcmDataInfo userCertificationInfo) {
                            if (forceVerifyLintener!=null){
                                forceVerifyLintener.onForceVerifySuccess(type,callback,userCertificationInfo);
                            }
                        }

                        @Override
                        public void onFail() {
                            if (forceVerifyLintener!=null){
                                forceVerifyLintener.onForceVerifyFail(type,callback);
                            }
                        }
                    });
                }
            }
        });
    }


}
