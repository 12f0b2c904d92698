package com.fendatro.sdk.net.http;

import android.text.TextUtils;
import android.widget.Toast;

import com.fendatro.SDK;
import com.fendatro.sdk.log.Log;

import java.lang.reflect.Type;

/**
 * A Callback whose errors are logged and shown to the player as a toast.
 */
public abstract class CallBackAdapter<T> extends Callback<T> {
    public CallBackAdapter(Type type) {
        super(type);
    }

    @Override
    protected void onError(int code, String msg) {
        Log.e("request error " + code + " : " + msg);
        if (SDK.getInstance().getActivity() != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(SDK.getInstance().getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
