package com.fendatro.connect;

import com.fendatro.PayParams;

/**
 * Keeps the pay params of the current order, with the order id the server gave it.
 */
public class ConnectSDK {
    private static ConnectSDK mInstance;
    private PayParams current;

    public static ConnectSDK getInstance() {
        if (mInstance == null) mInstance = new ConnectSDK();
        return mInstance;
    }

    public void setPayParams(PayParams payParams) {
        current = payParams;
    }

    public PayParams getPayParams() {
        return current;
    }
}
