/*
 * Reports device facts for a report: free memory and storage in MB, API level, hardware, model,
 * build display and Android release, whether the app is in the background, whether a su binary is
 * present and whether the connection is Wi-Fi. Storage reads fall back to 0 on failure; model,
 * release and network type come from SystemUtil.
 */
package com.fendatro.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.List;

/**
 * Device facts for a crash report; sizes are in MB.
 */
public class HardWareUtils {
    /**
     * isRoot checks these in order; the first path that exists ends the search.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
            "/vendor/bin/su", "/su/bin/su"};

    public static String getMemoryFree(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Divides in two steps, e.g. 3,221,225,472 bytes gives 3072 MB; adding "" makes the number
        // text.
        return info.availMem / 1024 / 1024 + "";
    }

    /** Free space on the external storage; 0 when none is mounted. */
    public static long getSDAvailableSize(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return 0;
        return availableMb(Environment.getExternalStorageDirectory());
    }

    public static long getInternalAvailableSpace(Context context) {
        return availableMb(Environment.getDataDirectory());
    }

    private static long availableMb(File dir) {
        try {
            // A path StatFs cannot read throws, which is caught and reported as 0.
            return new StatFs(dir.getPath()).getAvailableBytes() / 1024 / 1024;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getAndroidApi() {
        return Build.VERSION.SDK_INT;
    }

    public static String getCPU() {
        return Build.HARDWARE;
    }

    public static String getSystemModel() {
        return SystemUtil.getSystemModel();
    }

    public static String getRom() {
        return Build.DISPLAY;
    }

    public static String getAndroidVersion() {
        return SystemUtil.getSystemVersion();
    }

    /** True unless this app's process is in the foreground. */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that case counts as background.
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts as foreground; a visible process with a lower
                // importance is reported as background.
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // No process with the app's package name is treated as background.
        return true;
    }

    /** A su binary in one of the usual places. */
    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean isWifiContected(Context context) {
        return "wifi".equals(SystemUtil.getNetwordType(context));
    }
}
