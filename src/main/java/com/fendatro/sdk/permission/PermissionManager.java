/*
 * Keeps one shared list of permissions, requests the ones not yet granted, and checks the result
 * that the activity forwards. Any refusal opens a dialog that cannot be cancelled: one button
 * opens the app's settings page with request code 2, and the other finishes the activity. The
 * activity must forward onActivityResult to onActivityForResult so that the list is requested
 * again on return. init adds the SDK's defaults only when nothing was added, so addPermission must
 * come before init to replace them.
 */
package com.fendatro.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.fendatro.sdk.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions the game needs (request code 1). A refusal explains why and offers the
 * app's settings page; back from there, all of them are asked again (granted ones are answered at
 * once), so that the activity's onRequestPermissionsResult goes on.
 */
public class PermissionManager {
    public static final int REQUEST_CODE = 1;
    private static final int REQUEST_SETTINGS = 2;
    private static PermissionManager mInstance;
    /**
     * Kept in insertion order. addPermission skips duplicates, and onDestroy empties the list so
     * the shared instance can start over.
     */
    private final List<String> permissions = new ArrayList<>();

    public static PermissionManager getDefault() {
        if (mInstance == null) mInstance = new PermissionManager();
        return mInstance;
    }

    public PermissionManager addPermission(String permission) {
        if (!permissions.contains(permission)) permissions.add(permission);
        return this;
    }

    /** With no permission added, the SDK's own: phone state and storage. */
    public PermissionManager init(Activity activity) {
        // For example, a game that added only CAMERA keeps just CAMERA, while one that added
        // nothing gets the two defaults.
        if (permissions.isEmpty()) {
            addPermission(Manifest.permission.READ_PHONE_STATE);
            addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return this;
    }

    private String[] missing(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Activity.checkSelfPermission needs API 23 or higher.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /** Requests what is not granted yet; true when a request went out. */
    public boolean isNeedrequestPermissons(Activity activity) {
        String[] missing = missing(activity);
        // false means there is nothing to ask, so the caller can go on at once, and no permission
        // result will follow.
        if (missing.length == 0) return false;
        Log.i("request permissions " + missing.length);
        activity.requestPermissions(missing, REQUEST_CODE);
        return true;
    }

    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults, PermissionListener listener) {
        // Other request codes belong to the game. An empty result, which Android gives when the
        // request is interrupted, is ignored.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) return;
        for (int result : grantResults) {
            // One refusal is enough to show the dialog and stop, so the listener is reached only
            // when all results are granted.
            if (result != PackageManager.PERMISSION_GRANTED) {
                showSettingsDialog(activity);
                return;
            }
        }
        listener.onAllPermissionGranted();
    }

    private void showSettingsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("游戏需要这些权限才能运行，请在设置中允许")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // Started for a result, so that onActivityForResult can ask again when the
                        // player comes back, whatever the player changed.
                        activity.startActivityForResult(intent, REQUEST_SETTINGS);
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public void onActivityForResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTINGS) {
            // resultCode is not checked, and the full list is sent again. Permissions already
            // granted come back granted without a prompt.
            activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onDestroy() {
        permissions.clear();
    }
}
