package com.fendatro.sdk.Okhttp;

public class HttpActionParams {
    /** Keep-alive connection with the normal timeouts. */
    public static final int longConnectClient = 0;
    /** A one-off connection with short timeouts, closed after the request (crash reports). */
    public static final int shortConnectClient = 1;
}
