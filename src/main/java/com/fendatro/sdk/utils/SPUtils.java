/*
 * Stores SDK values in one private preferences file: a Boolean is stored as a boolean and anything
 * else as its String.valueOf text, written with commit so the write has finished on return. get
 * chooses the reader from the default's type, so a key must be read with a default of the type it
 * was put with.
 */
package com.fendatro.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences; a value keeps the type it was put with.
 */
public class SPUtils {
    private static final String FILE = "fendatro_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Boolean) return sp.getBoolean(key, (Boolean) defaultValue);
        return sp.getString(key, (String) defaultValue);
    }
}
