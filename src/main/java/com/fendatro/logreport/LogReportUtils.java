package com.fendatro.logreport;

import android.app.Activity;
import android.content.Context;

import com.fendatro.PayParams;
import com.fendatro.logreport.sdk.LogReportSDK;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.http.Callback;
import com.fendatro.sdk.utils.HttpUtils;

/**
 * Hands the SDK's events to the ad reporter, and failures of the SDK's requests to the server.
 */
public class LogReportUtils {
    private static LogReportUtils mInstance;
    private final LogReportAdapter reporter = new LogReportSDK();

    public static LogReportUtils getDefault() {
        if (mInstance == null) mInstance = new LogReportUtils();
        return mInstance;
    }

    /** At the SDK's start: the reporter's init and its start-of-app report. */
    public void init(Context context) {
        reporter.initLogReport(context);
        reporter.onCreateReport(context);
    }

    public void onRegisterSuccReport(Activity activity, String userName) {
        reporter.onRegisterReport(activity, userName);
    }

    public void onRetainReport(Context context) {
        reporter.onRetainReport(context);
    }

    public void onGetOrderReport(PayParams payParams) {
        reporter.onGetOrderReport(payParams);
    }

    public void onPayReport(PayParams payParams, String payMoneyType, boolean skipFlag) {
        reporter.onPayReport(payParams, payMoneyType, skipFlag);
    }

    /** Sends a failed request (its url, its do and what came back) to the server's error log. */
    public void errorReport(String url, String action, String content) {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("error_report")
                .addParams("url", url)
                .addParams("req_do", action)
                .addParams("content", content)
                .build()
                .execute(new Callback<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn result) {
                        Log.i("error reported: " + action);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        Log.e("error report failed " + code);
                    }
                });
    }
}
