/*
 * Looks up resource ids by type and name in the app's own package, reads the screen width in
 * pixels, and keeps boolean flags through SPUtils. The one-argument lookup uses BaseInfo.gContext,
 * which must already be set; a name that is not found gives 0.
 */
package com.fendatro.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.fendatro.sdk.net.status.BaseInfo;

/**
 * Resources by type and name, so that the SDK's code does not depend on the app's R class.
 */
public class RUtils {
    public static int addRInfo(String type, String name) {
        return addRInfo(BaseInfo.gContext, type, name);
    }

    public static int addRInfo(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static float getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        return (Boolean) SPUtils.get(context, key, false);
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        SPUtils.put(context, key, value);
    }
}
