/*
 * Holds the SDK's single state and routes calls through it. init stores the game activity and
 * callback, copies the app id, key and channel id from meta-data into BaseInfo, then starts the ad
 * reporter and the channel adapter. The channel passes login data to onLoginResult, which posts it
 * to the server and keeps the returned user and token; the channel's other results arrive as codes
 * in onResult and reach the game's callback. pay and reportUserInfo need that user and post to the
 * server first, and the lifecycle calls go to whatever ActivityCallbackAdapter the channel
 * registered.
 */
package com.fendatro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fendatro.connect.ConnectSDK;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.ExtLoginResult;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.model.SDKUser;
import com.fendatro.sdk.net.http.Callback;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.FromMateDataUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.crash.CrashHandler;
import com.fendatro.third.SDKAdapter;
import com.fendatro.third.Tsdk;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The SDK's state: the game activity and callback, the logged-in user and the channel (Tsdk).
 * Results reach the game through onResult and onLoginResult.
 */
public class SDK {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static SDK mInstance;
    private Activity activity;
    private Application application;
    /**
     * The game's callback; while it is null, onResult and onExitResult report nothing.
     */
    private SDKCallBack callback;
    /**
     * Set by a successful login and cleared by result 8; pay and reportUserInfo refuse to send
     * without it.
     */
    private SDKUser user;
    /**
     * The channel, set in init; login, logout, exit and pay call it, so init must run before any
     * of them.
     */
    private SDKAdapter adapter;
    private ActivityCallbackAdapter activityCallback;
    private onThirdSDKAuthResultListener authResultListener;
    private int screenOrientation;

    /** How the channel hears the server's answer to a login. */
    public interface onThirdSDKAuthResultListener {
        void onAuthResult(boolean isSucc, int resultCode, String desc, ExtLoginResult loginResult);
    }

    public static SDK getInstance() {
        if (mInstance == null) mInstance = new SDK();
        return mInstance;
    }

    public Activity getActivity() {
        return activity;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public SDKUser getUser() {
        return user;
    }

    public void setActivityCallback(ActivityCallbackAdapter activityCallback) {
        this.activityCallback = activityCallback;
    }

    public void setOnAuthResultListener(onThirdSDKAuthResultListener listener) {
        this.authResultListener = listener;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /** Reads the SDK's meta-data, starts the ad reports, then the channel, which answers onResult(1). */
    public void init(Activity activity, SDKCallBack callback) {
        this.activity = activity;
        this.callback = callback;
        // FendatroApplication sets the application first when it is the app's class; otherwise the
        // activity's own application is used.
        if (application == null) application = activity.getApplication();
        BaseInfo.gContext = activity.getApplicationContext();
        BaseInfo.gAppId = CommonUtils.getStringFromMateData(activity, "FENDATRO_APPID");
        BaseInfo.gAppKey = CommonUtils.getStringFromMateData(activity, "FENDATRO_APPKEY");
        BaseInfo.gChannelId = CommonUtils.getStringFromMateData(activity, "FENDATRO_CHANNELID");
        LogReportUtils.getDefault().init(activity);
        CrashHandler.getInstance().reportCrash(activity);
        // The channel receives its meta-data before its init runs, so the values are in place when
        // it starts.
        adapter = Tsdk.getInstance();
        adapter.getParams(new SDKParams(FromMateDataUtils.getMetaData(activity)));
        adapter.init();
    }

    /**
     * Posts the channel's login (a JSON object of the channel's fields) to the server. On success the
     * user is kept, the channel's auth listener hears it and, when isCallBackToCp, the game too.
     */
    public void onLoginResult(String loginJson, final boolean isCallBackToCp) {
        HttpUtils request = HttpUtils.getInstance().postBASE_URL().addDo("login");
        try {
            // optString turns numbers and booleans into their text, so every field is posted as a
            // string. If the text is not a JSON object, nothing is added and the request still
            // goes out with only its do.
            JSONObject json = new JSONObject(loginJson);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                request.addParams(key, json.optString(key));
            }
        } catch (Exception e) {
            Log.e("bad login data " + e);
        }
        request.build().execute(new Callback<ExtLoginResult>(ExtLoginResult.class) {
            @Override
            protected void onNext(ExtLoginResult result) {
                // The token is stored in BaseInfo.tempPhpsessid before either listener hears of
                // the login.
                user = result.getInfo();
                BaseInfo.tempPhpsessid = user.getToken();
                if (authResultListener != null) {
                    authResultListener.onAuthResult(true, result.getRet(), result.getMsg(), result);
                }
                // The channel's listener always hears first. The float view is started and the
                // game told only when the channel asked for it and a game callback exists.
                if (isCallBackToCp && callback != null) {
                    FloatView.getInstance().startFloatView(activity);
                    callback.onLoginResult(user);
                }
            }

            @Override
            protected void onError(int code, String msg) {
                // A failed login reaches only the channel's listener, with a null result; the
                // game's callback hears nothing.
                Log.e("login failed " + code + " : " + msg);
                if (authResultListener != null) authResultListener.onAuthResult(false, code, msg, null);
            }
        });
    }

    /** The channel's results: 1 init, 8 logout, 10 paid, 11 pay failed, 33 pay cancelled. */
    public void onResult(int code, String msg) {
        Log.i("onResult " + code + " : " + msg);
        // Without a game callback every code is dropped, 8 included, so in that case the user is
        // not cleared.
        if (callback == null) return;
        switch (code) {
            case 1:
                callback.onInitResult(code);
                break;
            case 8:
                // Clearing the user here makes pay and reportUserInfo refuse until the next login.
                user = null;
                BaseInfo.tempPhpsessid = "";
                FloatView.getInstance().onDestroyFloatView();
                callback.onLogoutResult(code);
                break;
            case 10:
            case 11:
            // Any code not listed is only logged.
            case 33:
                callback.onPayResult(code);
                break;
        }
    }

    public void onExitResult(boolean isShowChannelQuiet) {
        if (callback != null) callback.onExitResult(isShowChannelQuiet);
    }

    public void runOnMainThread(Activity activity, Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public void login() {
        adapter.login();
    }

    public void logout() {
        adapter.logout();
    }

    public void exit() {
        adapter.exit();
    }

    /**
     * Creates the order on the server, keeps the params under its id, reports it, then hands it to
     * the channel. A refused order fails the payment (11).
     */
    public void pay(final PayParams params) {
        // The game hears 11 at once, with no request sent, when no one is logged in or params is
        // null.
        if (user == null || params == null) {
            onResult(11, "not logged in or no pay params");
            return;
        }
        // The price is sent as Java's float text, so 6 goes out as "6.0".
        HttpUtils.getInstance().postBASE_URL()
                .addDo("create_order")
                .addParams("userID", user.getUserID())
                .addParams("productId", params.getProductId())
                .addParams("productName", params.getProductName())
                .addParams("price", String.valueOf(params.getPrice()))
                .addParams("serverId", params.getServerId())
                .addParams("roleId", params.getRoleId())
                .addParams("extension", params.getExtension())
                .build()
                .execute(new Callback<OrderResult>(OrderResult.class) {
                    @Override
                    protected void onNext(OrderResult result) {
                        // The id is set before the params are stored in ConnectSDK, so the stored
                        // order and the report both carry it; the channel receives the params
                        // last.
                        params.setOrderID(result.orderID);
                        ConnectSDK.getInstance().setPayParams(params);
                        LogReportUtils.getDefault().onGetOrderReport(params);
                        adapter.pay(params);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        Log.e("create order failed " + code + " : " + msg);
                        // A refused order reaches the game as 11, the same code as a failed
                        // payment.
                        onResult(11, msg);
                    }
                });
    }

    /** The server's answer to create_order. */
    static class OrderResult extends LoginReturn {
        /**
         * Read from the create_order reply and copied into the PayParams before they are passed
         * on.
         */
        String orderID;
    }

    /** Posts the role to the server for the logged-in user; without one, nothing is sent. */
    public void reportUserInfo(UserExtraData data) {
        if (user == null || data == null) {
            Log.e("reportUserInfo: no user logged in or no data");
            return;
        }
        // dataType is sent as its decimal text; the other fields are sent as they are.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("report_role")
                .addParams("userID", user.getUserID())
                .addParams("dataType", String.valueOf(data.getDataType()))
                .addParams("roleID", data.getRoleID())
                .addParams("roleName", data.getRoleName())
                .addParams("roleLevel", data.getRoleLevel())
                .addParams("serverID", data.getServerID())
                .addParams("serverName", data.getServerName())
                .addParams("moneyNum", data.getMoneyNum())
                .addParams("roleCreateTime", data.getRoleCreateTime())
                .addParams("vip", data.getVip())
                .build()
                .execute(new Callback<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn result) {
                        Log.i("reportUserInfo success");
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        Log.e("reportUserInfo failed " + code + " : " + msg);
                    }
                });
    }

    /**
     * Each lifecycle call does nothing until a channel registers its adapter with
     * setActivityCallback.
     */
    public void onStart(Activity activity) {
        if (activityCallback != null) activityCallback.onStart(activity);
    }

    public void onPause(Activity activity) {
        if (activityCallback != null) activityCallback.onPause(activity);
    }

    public void onResume(Activity activity) {
        if (activityCallback != null) activityCallback.onResume(activity);
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) activityCallback.onNewIntent(intent);
    }

    public void onStop(Activity activity) {
        if (activityCallback != null) activityCallback.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        // The float view is removed even when no channel callback is registered.
        FloatView.getInstance().onDestroyFloatView();
        if (activityCallback != null) activityCallback.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        if (activityCallback != null) activityCallback.onRestart(activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) activityCallback.onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallback != null) activityCallback.onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (activityCallback != null) activityCallback.onWindowFocusChanged(hasFocus);
    }
}
