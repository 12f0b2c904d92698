package com.fendatro;

import android.os.Bundle;

/**
 * The manifest's meta-data as the channel reads it.
 */
public class SDKParams {
    private final Bundle metaData;

    public SDKParams(Bundle metaData) {
        this.metaData = metaData == null ? new Bundle() : metaData;
    }

    /** The value as a number; 0 when it is missing or not a number. */
    public int getInt(String key) {
        Object value = metaData.get(key);
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (String key : metaData.keySet()) {
            sb.append(key).append('=').append(metaData.get(key)).append(", ");
        }
        return sb.append('}').toString();
    }
}
