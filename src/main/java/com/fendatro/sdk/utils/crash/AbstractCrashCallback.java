/*
 * Turns a raw crash-report response string into either onNext with the parsed BaseData subtype or
 * onError with a local code, logging each failure through LogReportUtils. A response counts as
 * success only when it is non-empty, has a "ret" value, parses into mType, and ret equals 1.
 */
package com.fendatro.sdk.utils.crash;

import android.text.TextUtils;

import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.model.BaseData;
import com.fendatro.sdk.net.http.Callback;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.JsonUtils;

import java.lang.reflect.Type;

public abstract class AbstractCrashCallback<T extends BaseData> extends Callback<T> {
    public AbstractCrashCallback(Type type) {
        super(type);
    }

    @Override
    public void onAfter(String result) {
        // A missing body or missing ret gives 10010 when a "msg" field exists, and 10011
        // otherwise. A null result from a failed request also ends in 10011.
        if ((TextUtils.isEmpty(result) || TextUtils.isEmpty(JsonUtils.getValue(result, "ret")))) {
            if (result != null && !TextUtils.isEmpty(JsonUtils.getValue(result, "msg"))) {
                LogReportUtils.getDefault().errorReport(BaseService.BUGLY, "nodo", result + "10010");
                onError(10010, result);
                return;
            }
            LogReportUtils.getDefault().errorReport(BaseService.BUGLY, "nodo", result + "10011");
            onError(10011, result);
            return;
        }
        try {
            // A parse exception, or a null parse result that fails on getRet, lands in the catch
            // as code 10000.
            T t = (T) JsonUtils.fromJson(result, mType);
            int ret = t.getRet();
            if (ret == 1) {
                // A non-empty session id is kept globally, and later requests send it, e.g. as
                // phpsessid in CrashHttpUtils.
                if (!TextUtils.isEmpty(t.getSessionid())) {
                    BaseInfo.tempPhpsessid = t.getSessionid();
                }

                onNext(t);
            } else {
                LogReportUtils.getDefault().errorReport(BaseService.BUGLY, "nodo", result);
                // A well-formed response whose ret is anything but 1 is reported as 10012.
                onError(10012, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogReportUtils.getDefault().errorReport(BaseService.BUGLY, "nodo", result + "10000");
            onError(10000, result);
        }
    }
}
