package com.fendatro.sdk.utils;

import java.util.Map;
import java.util.TreeMap;

public class SignUtils {
    /** Entries sorted by key, joined as k=v&k=v; a null value counts as empty. */
    public static String getMapStr(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }
}
