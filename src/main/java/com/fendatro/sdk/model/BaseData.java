package com.fendatro.sdk.model;

/**
 * The fields every server answer has: ret (1 is success), msg, and an optional session id.
 */
public class BaseData {
    private int ret;
    private String msg;
    private String sessionid;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getSessionid() {
        return sessionid;
    }
}
