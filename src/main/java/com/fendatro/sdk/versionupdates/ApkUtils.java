/*
 * Returns the process name of a running foreground process as the package name, reading the hidden
 * processState field of RunningAppProcessInfo by reflection to choose among them. With no context,
 * or when no process matches, it returns the literal "pkgName" instead.
 */
package com.fendatro.sdk.versionupdates;

import android.app.ActivityManager;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.Iterator;

public class ApkUtils {
    public static String getApkPkg(Context context) {
        if (context == null) {
            return "pkgName";
        } else {
            Field processStateField = null;

            try {
                // The field is looked up once per call. If the lookup throws, the field stays
                // null, so each getInt call below throws, is caught, and no process can match.
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
                e.printStackTrace();
            }

            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = activityManager.getRunningAppProcesses().iterator();

            Integer processState;
            ActivityManager.RunningAppProcessInfo foregroundInfo;
            // Pick the first foreground process whose processState is 2
            for(foregroundInfo = null; iterator.hasNext(); ) {
                ActivityManager.RunningAppProcessInfo info = iterator.next();
                // Reset for each process so that a value read for an earlier process never carries
                // over to the next one.
                processState = null;
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    try {
                        processState = processStateField.getInt(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (processState != null && processState == 2) {
                        foregroundInfo = info;
                        break;
                    }
                }
            }

            if (foregroundInfo != null) {
                return foregroundInfo.processName;
            } else {
                return "pkgName";
            }
        }
    }
}
