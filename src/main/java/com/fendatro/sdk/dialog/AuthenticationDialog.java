/*
 * Shows a form for the logged-in user's real name and ID number and posts them with the real_name
 * action. The layout and view ids are found by name through RUtils, using the mContext that the
 * base class sets. An answer that Callback accepts dismisses the dialog and hands its info to the
 * listener. The close button or the back key cancels the dialog, and the listener then hears
 * onFail. The listener must be set before either path can run.
 */
package com.fendatro.sdk.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.fendatro.SDK;
import com.fendatro.sdk.model.FcmData;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.widget.CustomEditText;

/**
 * Records the logged-in user's real name and ID number; the server answers the age it works out
 * from the ID number. Closing the dialog is a failure.
 */
public class AuthenticationDialog extends BaseDialogFragment implements View.OnClickListener {
    private AuthenticationListener authenticationListener;
    private CustomEditText etName;
    private CustomEditText etIdCard;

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
        etName = (CustomEditText) view.findViewById(RUtils.addRInfo(mContext, "id", "fendatro_et_realname"));
        etIdCard = (CustomEditText) view.findViewById(RUtils.addRInfo(mContext, "id", "fendatro_et_idcard"));
        // Both buttons share this listener, and onClick tells them apart by id, so any id other
        // than confirm counts as close.
        for (String id : new String[]{"fendatro_btn_confirm", "fendatro_btn_close"}) {
            view.findViewById(RUtils.addRInfo(mContext, "id", id)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == RUtils.addRInfo(mContext, "id", "fendatro_btn_confirm")) {
            authenticate();
        } else {
            // cancel rather than dismiss, so that onCancel runs and reports the failure.
            getDialog().cancel();
        }
    }

    private void authenticate() {
        // Both fields are trimmed before they are sent. An error answer is toasted by
        // CallBackAdapter and leaves the dialog open for another try.
        HttpUtils.getInstance().postBASE_URL()
                .addDo("real_name")
                .addParams("userID", SDK.getInstance().getUser().getUserID())
                .addParams("realname", etName.getText().toString().trim())
                .addParams("idcard", etIdCard.getText().toString().trim())
                .isShowprogressDia(mContext, true, "正在认证")
                .build()
                .execute(new CallBackAdapter<FcmData>(FcmData.class) {
                    @Override
                    protected void onNext(FcmData result) {
                        // dismiss does not go through onCancel, so a success is never also
                        // reported as onFail.
                        dismiss();
                        authenticationListener.onSuccess(result.getInfo());
                    }
                });
    }

    /** The close button and the back key. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        authenticationListener.onFail();
    }
}
