/*
 * Keeps at most one progress dialog in a static field; showing a new dialog first closes the old
 * one.
 */
package com.fendatro.sdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog at a time, shown while a request runs.
 */
public class LoadingDialog {
    private static ProgressDialog mDialog;

    public static void showDialogForLoading(Activity activity, String msg) {
        cancelDialogForLoading();
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(msg);
        // The dialog cannot be cancelled by the user, so it stays until cancelDialogForLoading is
        // called.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public static void cancelDialogForLoading() {
        if (mDialog != null) {
            if (mDialog.isShowing()) mDialog.dismiss();
            mDialog = null;
        }
    }
}
