package com.fendatro.connect;

import com.fendatro.PayParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each order's pay params under its order id; the latest order is the current one.
 */
public class ConnectSDK {
    private static ConnectSDK mInstance;
    private final Map<String, PayParams> orders = new HashMap<>();
    private PayParams current;

    public static ConnectSDK getInstance() {
        if (mInstance == null) mInstance = new ConnectSDK();
        return mInstance;
    }

    public void setPayParams(PayParams payParams) {
        orders.put(payParams.getOrderID(), payParams);
        current = payParams;
    }

    public PayParams getPayParams() {
        return current;
    }

    public PayParams getPayParams(String orderId) {
        return orders.get(orderId);
    }
}
