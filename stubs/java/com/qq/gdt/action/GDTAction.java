// Stand-in for the GDT ad-action SDK (ad reporting, not rebuilt): it records what it is given.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    /** Each logged action as "TYPE" or "TYPE {params}", in order. */
    public static final List<String> ACTIONS = new ArrayList<>();

    public static void init(Context context, String userActionSetId, String appSecretKey) {
    }

    public static void logAction(String actionType) {
        ACTIONS.add(actionType);
    }

    public static void logAction(String actionType, JSONObject params) {
        ACTIONS.add(actionType + " " + params);
    }
}
