package com.fendatro.sdk.utils;

import android.content.Context;

public class ResourceHelper {
    /** The id of a resource named as in code, "R.type.name"; 0 when there is none. */
    public static int getIdentifier(Context context, String name) {
        String[] parts = name.split("\\.");
        if (parts.length != 3) return 0;
        return RUtils.addRInfo(context, parts[1], parts[2]);
    }
}
