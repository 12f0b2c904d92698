/*
 * Maps a case-insensitive orientation name to an Activity's requested orientation, defaulting to
 * portrait when the name is null or empty.
 */
package com.fendatro.wanzih5yyb.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

public class OrientationUtil {
    public void setOrientation(Activity activity, String param) {
        if (!TextUtils.isEmpty(param)) {
            // Lowercasing lets "Landscape" or "LANDSCAPE" match; a non-empty name that matches
            // none of the five leaves the activity's orientation unchanged.
            param = param.toLowerCase();
            if (param.equals("sensor")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//sensor代表方向感应
            } else if (param.equals("landscape")) {
                //设置横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (param.equals("portrait")) {
                //设置竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (param.equals("sensorportrait")) {
                //设置方向感应竖屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (param.equals("sensorlandscape")) {
                //设置方向感应横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            // Null or empty names get portrait, unlike unknown names, which change nothing.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
