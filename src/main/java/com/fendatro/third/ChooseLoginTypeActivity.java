/*
 * Full-screen dialog offering QQ or WeChat login through YSDK. initView looks up the two image
 * buttons by resource name and wires each one to start the matching YSDK login and then dismiss
 * the dialog. onStart stretches the dialog window to the screen size.
 */
package com.fendatro.third;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.fendatro.sdk.dialog.BaseDialogFragment;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.utils.RUtils;

public class ChooseLoginTypeActivity extends BaseDialogFragment {
    private ImageView btnQQ;
    private ImageView btnWX;
    private final String TAG = "fendatro";

    @Override
    public void initView(View view) {
        btnQQ = (ImageView) view.findViewById(RUtils.addRInfo("id", "fendatro_imgbtn_qq"));
        btnWX = (ImageView) view.findViewById(RUtils.addRInfo("id", "fendatro_imgbtn_wx"));


        btnQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ysdkLogin(1);
                ChooseLoginTypeActivity.this.dismiss();
            }
        });
        btnWX.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ysdkLogin(2);
                ChooseLoginTypeActivity.this.dismiss();
            }
        });

    }

    /**
     * Maps 1 to QQ, 2 to WeChat and 3 to guest login; any other value starts no login.
     */
    private void ysdkLogin(int type) {
        switch (type) {
            case 2:
                Log.i(TAG, "user wx");
                YSDKApi.login(ePlatform.WX);
                break;
            case 1:
                Log.i(TAG, "user qq");
                YSDKApi.login(ePlatform.QQ);
                break;
            case 3:
                Log.i(TAG, "user yk");
                YSDKApi.login(ePlatform.Guest);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕大小
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Each dimension is enlarged by the status bar height. For example, a 1080x1920
            // display with a 63 px bar gives a 1143x1983 window.
            getDialog().getWindow().setLayout(dm.widthPixels + getStateBarHeight(),
                    dm.heightPixels +
                            getStateBarHeight());
        }
    }

    private int getStateBarHeight() {
        int result = 0;
        // Reads the platform's status_bar_height dimension by name. If the system has no such
        // resource, the id is 0 and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    @Override
    public String getLayoutId() {
        return "fendatro_ysdklogin_layout";
    }
}
