/*
 * Reads the system auto-rotate setting; when the setting is missing it counts as 0, so the answer
 * is false.
 */
package com.fendatro.sdk.utils;

import android.content.Context;
import android.provider.Settings;

public class DisplayUtil {
    /** Whether the system's auto-rotate is on. */
    public static boolean isScreenChangeOpen(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
