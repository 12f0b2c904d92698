/*
 * Shows the game's customer service contact. initView finds the text view and posts get_service,
 * and the answer's info.qq and info.tel are written into it on two lines. Until the answer
 * arrives, the view keeps the text from the layout. An error answer leaves that text and shows a
 * toast.
 */
package com.fendatro.sdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.fendatro.sdk.model.BaseData;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;

/**
 * The customer service contact that the server gives for the game.
 */
public class ContactCustomerServicesDialog extends BaseDialogFragment {

    /** The server's answer to get_service. */
    static class ServiceResult extends BaseData {
        Info info;

        static class Info {
            String qq;
            String tel;
        }
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_service";
    }

    @Override
    public void initView(View view) {
        final TextView contact = (TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "fendatro_service_contact"));
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_service")
                .build()
                .execute(new CallBackAdapter<ServiceResult>(ServiceResult.class) {
                    @Override
                    protected void onNext(ServiceResult result) {
                        // For example, qq 12345 and tel 400 give 客服QQ：12345, then a newline, then
                        // 客服电话：400.
                        contact.setText("客服QQ：" + result.info.qq + "\n客服电话：" + result.info.tel);
                    }
                });
    }
}
