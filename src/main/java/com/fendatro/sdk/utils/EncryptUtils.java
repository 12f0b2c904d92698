/*
 * Hashes a string with the SDK's MD5 helper and upper-cases the hex without depending on the
 * device locale.
 */
package com.fendatro.sdk.utils;

import com.fendatro.sdk.net.utilss.MD5;

import java.util.Locale;

public class EncryptUtils {
    /** Upper-case hex MD5. */
    public static String md5(String s) {
        return MD5.getMD5String(s).toUpperCase(Locale.ROOT);
    }
}
