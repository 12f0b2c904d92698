/*
 * Gathers device and app facts for the SDK: a stable device id, the agent and site ids and flags
 * from the manifest's meta-data, and the app's version name and label. The meta-data readers go
 * through FromMateDataUtils, which gives an empty Bundle when there is none, so a missing key
 * comes back as "" or false rather than failing.
 */
package com.fendatro.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class CommonUtils {
    /** The device id: ANDROID_ID, or an id made once and kept. */
    public static String getDeviceParams(Context context) {
        // A null context gives "" instead of an id.
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty, falls back to an id kept in the fendatro_device
        // preferences, so later calls return the same id.
        if (!TextUtils.isEmpty(id)) return id;
        SharedPreferences sp = context.getSharedPreferences("fendatro_device", Context.MODE_PRIVATE);
        id = sp.getString("uuid", null);
        if (id == null) {
            // The UUID's four dashes are removed, leaving 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("uuid", id).apply();
        }
        return id;
    }

    public static String getAgentId(Context context) {
        return getStringFromMateData(context, "FENDATRO_AGENTID");
    }

    public static String getSiteId(Context context) {
        return getStringFromMateData(context, "FENDATRO_SITEID");
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** true only for the value true or "true". */
    public static boolean getBooleanFromMateData(Context context, String key) {
        Object value = FromMateDataUtils.getObjectFromMateData(context, key);
        // Boolean.parseBoolean ignores case, so "TRUE" also gives true; a number or any other text
        // gives false.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /** The value as text; "" when it is missing. */
    public static String getStringFromMateData(Context context, String key) {
        Object value = FromMateDataUtils.getObjectFromMateData(context, key);
        return value == null ? "" : value.toString();
    }
}
