/*
 * Shows the logged-in user's name with a switch button. A click asks the channel to log out
 * through SDK, tells the listener, then closes the dialog. The layout and view ids are looked up
 * by name through RUtils.
 */
package com.fendatro.sdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.fendatro.SDK;
import com.fendatro.sdk.dialog.callback.LogOutListern;
import com.fendatro.sdk.utils.RUtils;

/**
 * The user's name and a switch-account button: it logs out through the SDK (the game hears result
 * 8) and tells the LogOutListern.
 */
public class AccountDialog extends BaseDialogFragment {
    private LogOutListern logOutListern;

    public void setLogOutListern(LogOutListern logOutListern) {
        this.logOutListern = logOutListern;
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_account";
    }

    /**
     * A user must be logged in when the dialog opens, since the name is read from SDK.getUser
     * without a check.
     */
    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "fendatro_account_name")))
                .setText(SDK.getInstance().getUser().getUsername());
        view.findViewById(RUtils.addRInfo(mContext, "id", "fendatro_account_switch")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel's logout answers through onResult(8), which clears the user, so the
                // listener may be told before that has happened.
                SDK.getInstance().logout();
                if (logOutListern != null) logOutListern.logOut();
                dismiss();
            }
        });
    }
}
