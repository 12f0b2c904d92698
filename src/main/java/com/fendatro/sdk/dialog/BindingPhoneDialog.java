/*
 * Runs a two-step phone binding. The send_code action posts the typed number, and bind_phone posts
 * the user id, the number and the code. Only a bind answer that Callback accepts dismisses the
 * dialog and calls onSuccess. Sending a code never touches the listener. Closing with the button
 * or the back key calls onFail through onCancel, so the listener must be set before the dialog can
 * be closed or confirmed.
 */
package com.fendatro.sdk.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.fendatro.SDK;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.widget.CustomEditText;

/**
 * Binds a phone number to the logged-in user: the server sends a code to the phone, and the number
 * is bound with that code. Closing the dialog is a failure.
 */
public class BindingPhoneDialog extends BaseDialogFragment implements View.OnClickListener {
    private BindPhoneListener bindPhoneListener;
    private CustomEditText etPhone;
    private CustomEditText etCode;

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
        etPhone = (CustomEditText) view.findViewById(RUtils.addRInfo(mContext, "id", "fendatro_et_phone"));
        etCode = (CustomEditText) view.findViewById(RUtils.addRInfo(mContext, "id", "fendatro_et_code"));
        for (String id : new String[]{"fendatro_btn_send_code", "fendatro_btn_confirm", "fendatro_btn_close"}) {
            view.findViewById(RUtils.addRInfo(mContext, "id", id)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The ids are looked up again on each click, and anything that is neither send nor confirm
        // is treated as close.
        if (v.getId() == RUtils.addRInfo(mContext, "id", "fendatro_btn_send_code")) {
            sendCode();
        } else if (v.getId() == RUtils.addRInfo(mContext, "id", "fendatro_btn_confirm")) {
            bindPhone();
        } else {
            // cancel rather than dismiss, so that onCancel fires and reports the failure.
            getDialog().cancel();
        }
    }

    /**
     * On success it only shows a toast. An error is toasted by CallBackAdapter, and in both cases
     * the dialog stays open for the code to be typed.
     */
    private void sendCode() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("send_code")
                .addParams("phone", etPhone.getText().toString().trim())
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn result) {
                        Toast.makeText(mContext, "验证码已发送", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void bindPhone() {
        HttpUtils.getInstance().postBASE_URL()
                .addDo("bind_phone")
                .addParams("userID", SDK.getInstance().getUser().getUserID())
                .addParams("phone", etPhone.getText().toString().trim())
                .addParams("code", etCode.getText().toString().trim())
                .isShowprogressDia(mContext, true, "正在绑定")
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn result) {
                        Toast.makeText(mContext, "绑定成功", Toast.LENGTH_SHORT).show();
                        // The dialog is dismissed before the listener is told. dismiss does not
                        // reach onCancel, so onFail is not also called.
                        dismiss();
                        bindPhoneListener.onSuccess();
                    }
                });
    }

    /** The close button and the back key. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        bindPhoneListener.onFail();
    }
}
