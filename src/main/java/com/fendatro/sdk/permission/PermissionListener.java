/*
 * Called by PermissionManager only when every permission in the result came back granted.
 */
package com.fendatro.sdk.permission;

public interface PermissionListener {
    void onAllPermissionGranted();
}
