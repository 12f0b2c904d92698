package com.fendatro.sdk.dialog;

import android.view.View;

import com.fendatro.sdk.model.FcmData;

/**
 * Records the logged-in user's real name and ID number.
 */
public class AuthenticationDialog extends BaseDialogFragment {
    private AuthenticationListener authenticationListener;

    public interface AuthenticationListener {
        void onSuccess(FcmData.FcmDataInfo userCertificationInfo);

        void onFail();
    }

    public AuthenticationDialog setAuthenticationListener(AuthenticationListener listener) {
        this.authenticationListener = listener;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_authentication";
    }

    @Override
    public void initView(View view) {
    }
}
