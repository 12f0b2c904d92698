/*
 * Declares the events an ad reporter receives; LogReportUtils holds one LogReportSDK and forwards
 * the SDK's events to it.
 */
package com.fendatro.logreport;

import android.app.Activity;
import android.content.Context;

import com.fendatro.PayParams;
import com.fendatro.sdk.model.LoginReturn;

/**
 * The events an ad reporter hears from the SDK.
 */
public abstract class LogReportAdapter {
    public abstract void initLogReport(Context context);

    /**
     * LogReportUtils.init calls this right after initLogReport, and SDK.init runs that at
     * start-up.
     */
    public abstract void onCreateReport(Context context);

    public abstract void onLoginReport(LoginReturn loginReturn);

    public abstract void onRegisterErrorReport(int code, String msg);

    public abstract void onRegisterReport(Activity activity, String userName);

    public abstract void onResumeReport(Activity activity);

    public abstract void onRetainReport(Context context);

    /**
     * SDK.pay calls this once the server has given the order its id.
     */
    public abstract void onGetOrderReport(PayParams payParams);

    public abstract void onPayReport(PayParams payParams, String payMoneyType, boolean skipFlag);
}
