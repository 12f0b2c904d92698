/*
 * Reads the application's manifest meta-data through the PackageManager, giving an empty Bundle
 * when there is none or the package is not found, so callers can look up a key without a null
 * check.
 */
package com.fendatro.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FromMateDataUtils {
    /** The application's meta-data; empty when there is none. */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static Object getObjectFromMateData(Context context, String key) {
        // A key that is not present gives null.
        return getMetaData(context).get(key);
    }
}
