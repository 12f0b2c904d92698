package com.fendatro.sdk.net.http;

import android.text.TextUtils;

import com.fendatro.sdk.utils.JsonUtils;

import java.lang.reflect.Type;

/**
 * Turns a server answer into onNext (ret 1, parsed as mType) or onError (the server's ret and msg,
 * or -1 when the answer is missing or has no ret).
 */
public abstract class Callback<T> {
    protected Type mType;

    public Callback(Type type) {
        mType = type;
    }

    public void onAfter(String result) {
        String ret = JsonUtils.getValue(result, "ret");
        if (TextUtils.isEmpty(ret)) {
            onError(-1, result == null ? "网络异常" : result);
            return;
        }
        if (!"1".equals(ret)) {
            int code;
            try {
                code = (int) Double.parseDouble(ret);
            } catch (NumberFormatException e) {
                code = -1;
            }
            onError(code, JsonUtils.getValue(result, "msg"));
            return;
        }
        @SuppressWarnings("unchecked")
        T t = (T) JsonUtils.fromJson(result, mType);
        if (t == null) {
            onError(-1, result);
        } else {
            onNext(t);
        }
    }

    protected abstract void onNext(T result);

    protected abstract void onError(int code, String msg);
}
