package com.fendatro.sdk.net.status;

import android.content.Context;

/**
 * The SDK's global state, filled from the manifest's meta-data when the SDK starts.
 */
public class BaseInfo {
    public static String gAppId = "";
    public static String gAppKey = "";
    public static String gChannelId = "";
    public static Context gContext;
    public static String gOAId = "";
    public static String tempPhpsessid = "";
    public static boolean isShowFloatView = true;
}
