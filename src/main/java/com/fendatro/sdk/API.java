/*
 * The game's entry point: a single instance, made on first use, whose calls mostly pass straight
 * to SDK. Several calls leave their Activity argument aside, because SDK keeps the activity given
 * to initSDK. Results come back on the SDKCallBack passed to initSDK. The two dialogs are shown
 * directly on the caller's fragment manager and report to their own listeners.
 */
package com.fendatro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fendatro.PayParams;
import com.fendatro.SDK;
import com.fendatro.SDKCallBack;
import com.fendatro.UserExtraData;
import com.fendatro.sdk.dialog.AuthenticationDialog;
import com.fendatro.sdk.dialog.BindingPhoneDialog;

/**
 * What the game calls; each call goes to the SDK.
 */
public class API {
    private static API mInstance;

    public static API getInstance() {
        if (mInstance == null) mInstance = new API();
        return mInstance;
    }

    /**
     * Must come first: it stores the callback and sets up the channel that login, logout, exit and
     * pay call.
     */
    public void initSDK(Activity activity, Bundle savedInstanceState, SDKCallBack callBack) {
        SDK.getInstance().init(activity, callBack);
    }

    public void login(Activity activity) {
        SDK.getInstance().login();
    }

    public void logout(Activity activity) {
        SDK.getInstance().logout();
    }

    /**
     * The outcome arrives as onPayResult: 11 when no one is logged in or the order is refused,
     * otherwise whatever the channel reports.
     */
    public void pay(Activity activity, PayParams payParams) {
        SDK.getInstance().pay(payParams);
    }

    /**
     * Nothing is sent, and nothing is reported back, unless a user is logged in.
     */
    public void reportUserInfo(Activity activity, UserExtraData userExtraData) {
        SDK.getInstance().reportUserInfo(userExtraData);
    }

    public void exit(Activity activity) {
        SDK.getInstance().exit();
    }

    /**
     * Shown on the caller's own fragment manager under its tag; the listener hears the result, not
     * the SDKCallBack.
     */
    public void bindPhone(Activity activity, BindingPhoneDialog.BindPhoneListener listener) {
        new BindingPhoneDialog().setBindPhoneListener(listener)
                .show(activity.getFragmentManager(), "bindingPhoneDialog");
    }

    public void authentication(Activity activity, AuthenticationDialog.AuthenticationListener listener) {
        new AuthenticationDialog().setAuthenticationListener(listener)
                .show(activity.getFragmentManager(), "authenticationDialog");
    }

    public void setScreenOrientation(int orientation) {
        SDK.getInstance().setScreenOrientation(orientation);
    }

    /**
     * Lifecycle calls reach a channel only after it has registered an ActivityCallbackAdapter;
     * onDestroy also removes the float view.
     */
    public void onStart(Activity activity) {
        SDK.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        SDK.getInstance().onPause(activity);
    }

    public void onResume(Activity activity) {
        SDK.getInstance().onResume(activity);
    }

    public void onNewIntent(Intent intent) {
        SDK.getInstance().onNewIntent(intent);
    }

    public void onStop(Activity activity) {
        SDK.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        SDK.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        SDK.getInstance().onRestart(activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        SDK.getInstance().onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        SDK.getInstance().onWindowFocusChanged(hasFocus);
    }
}
