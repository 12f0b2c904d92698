/*
 * Base for the SDK's dialog fragments: onCreateView inflates the layout whose resource name the
 * subclass gives, then calls initView on it, so subclasses bind views and start requests there.
 * mContext is set in onAttach, which runs before onCreateView, so subclasses can use it for
 * resource lookups.
 */
package com.fendatro.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fendatro.sdk.utils.RUtils;

/**
 * The SDK's dialogs: the layout is found by the name getLayoutId gives, and initView binds it.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Activity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, because any other Context makes this cast throw
        // ClassCastException.
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the title bar. When the fragment is embedded without a dialog, getDialog is null
        // and this step is skipped.
        if (getDialog() != null) getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(RUtils.addRInfo(mContext, "layout", getLayoutId()), container, false);
        initView(view);
        return view;
    }

    public abstract String getLayoutId();

    public abstract void initView(View view);
}
