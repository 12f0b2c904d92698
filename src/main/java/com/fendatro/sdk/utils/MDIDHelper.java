/*
 * Runs a dedicated looper thread that asks the MdidSdk for the device's OAID, VAID and AAID and
 * passes them to an MDIDCallBack at most once, giving up after about two seconds. When the looper
 * is ready, onLooperPrepared builds the handler and posts MSG_MDID_SEARCH. That message starts a
 * 100 ms tick chain and calls getDeviceIds. The SDK answers through OnSupport, and the tick chain
 * calls OnSupport itself once its count passes the limit. OnSupport clears the handler and quits
 * the thread, so the first of the SDK answer, a failing init code or the timeout wins and later
 * calls return at once. Nothing happens until the caller starts the thread.
 */
package com.fendatro.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.IntDef;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.net.status.BaseInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MDIDHelper extends HandlerThread implements IIdentifierListener {
    private Context context;
    private MDIDCallBack mdidCallBack;
    /**
     * Timeout in ms, compared against TIME_COUNT. Each tick adds 100, so after 20 ticks the count
     * is 2000, which is not over the limit. The 21st tick, about 2.1 s after the search starts,
     * reports the timeout.
     */
    private final long TIME_LIMIT = 2 * 1000;
    private Handler handler;
    /**
     * Milliseconds counted so far by the tick chain. It is never reset, and the thread quits after
     * one result, so an instance runs a single search.
     */
    private long TIME_COUNT = 0;
    private long TIME_COUNT_UNIT = 100;
    private long startTime = 0;

    @IntDef({
            RenderMDIDMSG.MSG_TIME_COUNT,
            RenderMDIDMSG.MSG_MDID_SEARCH
    })
    @Retention(RetentionPolicy.CLASS)
    public @interface RenderMDIDMSG {
        int MSG_TIME_COUNT = 256;
        int MSG_MDID_SEARCH = 257;
    }

    public MDIDHelper(Context ctx, MDIDCallBack callBack) {
        super("MDID_THREAD");
        this.context = ctx;
        this.mdidCallBack = callBack;
    }

    public interface MDIDCallBack {
        void MDIDValid(String oaid, String vaid, String aaid);
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        Log.d("MDIDHelper thread onLooperPrepared");
        // The handler is built only once and bound to this thread's looper, so every tick and the
        // search itself run on this thread.
        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case RenderMDIDMSG.MSG_TIME_COUNT:
                            TIME_COUNT += TIME_COUNT_UNIT;
                            // On timeout, OnSupport(true, null) takes the empty-id path because
                            // the supplier is null, and no further tick is queued.
                            if (TIME_COUNT > TIME_LIMIT) {
                                OnSupport(true, null);
                                break;
                            }
                            MDIDHelper.this.sendMessage(RenderMDIDMSG.MSG_TIME_COUNT, TIME_COUNT_UNIT);
                            break;
                        case RenderMDIDMSG.MSG_MDID_SEARCH:
                            // The first tick is queued before the SDK init so the timeout also
                            // covers an SDK that never calls the listener back.
                            MDIDHelper.this.sendMessage(RenderMDIDMSG.MSG_TIME_COUNT, TIME_COUNT_UNIT);
                            getDeviceIds(context);
                            break;
                    }

                }
            };
            // Starts the search with no delay.
            sendMessage(RenderMDIDMSG.MSG_MDID_SEARCH, 0);
        }
    }

    /**
     * Synchronized with removeMessages and OnSupport, so nothing is posted to a handler that is
     * being cleared. Once the handler is null, posting is a silent no-op.
     */
    private synchronized void sendMessage(@RenderMDIDMSG int what, long delayMillis) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    /**
     * Drops all queued ticks, nulls the handler (the marker OnSupport checks) and quits the
     * looper. The null check makes a second call do nothing.
     */
    private synchronized void removeMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            quit();
            Log.d("MDIDHelper thread quit");
        }
    }

    public void getDeviceIds(Context context) {
        Log.d("MDIDHelper getDeviceIds");
        // Start time is used only to log how long init and the full search took.
        startTime = System.currentTimeMillis();
        int errCode = 0;
        // From API 28 (P), init goes through MdidSdkHelper.InitSdk; below that, a new MdidSdk
        // instance is used. Both register this object as the listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            errCode = CallFromReflect(context);
        } else {
            errCode = DirectCall(context);
        }
        long offset = System.currentTimeMillis() - startTime;
        Log.d("MDIDHelper return value: " + String.valueOf(errCode) + ", init offset :" + offset);
        // MdidSdk init error codes
        if (errCode == 1008612 || errCode == 1008613 ||
                errCode == 1008611 || errCode == 1008615) {
            // These init results report failure at once with empty ids instead of waiting for the
            // timeout. Any other code leaves the result to the listener or the tick chain.
            OnSupport(false, null);
        }
    }

    private int CallFromReflect(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private int DirectCall(Context context) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(context, this);
    }

    @Override
    public synchronized void OnSupport(boolean issupport, IdSupplier _supplier) {
        // Only the first result is reported: the handler is gone once one has been.
        if (handler == null) {
            return;
        }
        removeMessages();//结束时移除发生
        // Covers not supported, or the timeout's null supplier. The callback receives three empty
        // strings and BaseInfo.gOAId is left unchanged.
        if (!issupport || _supplier == null) {
            if (_supplier != null) {
                _supplier.shutDown();
            }
            if (mdidCallBack != null) {
                mdidCallBack.MDIDValid("", "", "");
            }
            return;
        }
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(issupport ? "true" : "false").append("\n");
        builder.append("p1: ").append(oaid).append("\n");
        builder.append("p2: ").append(vaid).append("\n");
        builder.append("p3: ").append(aaid).append("\n");
        String idstext = builder.toString();

        Log.d("MDIDHelper idstext value: " + idstext);

        // The supplier is shut down after its three ids are read and before the callback runs.
        if (_supplier != null) {
            _supplier.shutDown();
        }
        // The OAID is also stored globally, where CrashHandler.generateSignMap and
        // CrashHttpUtils.init read it for their request parameters.
        BaseInfo.gOAId = oaid;
        if (mdidCallBack != null) {
            mdidCallBack.MDIDValid(oaid, vaid, aaid);
            Log.d("MDIDHelper search offset: " + (System.currentTimeMillis() - startTime));
        }
    }
}
