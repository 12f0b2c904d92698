package com.fendatro.sdk.dialog;

import android.view.View;

/**
 * Binds a phone number to the logged-in user.
 */
public class BindingPhoneDialog extends BaseDialogFragment {
    private BindPhoneListener bindPhoneListener;

    public interface BindPhoneListener {
        void onSuccess();

        void onFail();
    }

    public BindingPhoneDialog setBindPhoneListener(BindPhoneListener listener) {
        this.bindPhoneListener = listener;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_binding_phone";
    }

    @Override
    public void initView(View view) {
    }
}
