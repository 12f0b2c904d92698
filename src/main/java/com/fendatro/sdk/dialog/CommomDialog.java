/*
 * A title, a message and two buttons, shared through one static instance. The setters only store
 * values, and initView copies them into the views each time the layout is inflated, so they must
 * be called before the dialog is shown. The left button always dismisses. The right button runs
 * the listener when one is set and otherwise dismisses too. Values set for one use stay in place
 * for the next until they are set again.
 */
package com.fendatro.sdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.fendatro.sdk.utils.RUtils;

/**
 * A title, a message and two buttons. The left button closes the dialog unless a listener is set.
 */
public class CommomDialog extends BaseDialogFragment {
    /**
     * Created on first use and never cleared here, so every call to getDefault returns the same
     * fragment.
     */
    private static CommomDialog mInstance;
    private String title;
    private String content;
    private String leftText;
    private String rightText;
    private View.OnClickListener rightClickListener;

    public static CommomDialog getDefault() {
        if (mInstance == null) mInstance = new CommomDialog();
        return mInstance;
    }

    public CommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommomDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CommomDialog setLiftText(String leftText) {
        this.leftText = leftText;
        return this;
    }

    public CommomDialog setRightText(String rightText) {
        this.rightText = rightText;
        return this;
    }

    public CommomDialog setRightClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_common";
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "fendatro_common_title"))).setText(title);
        ((TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "fendatro_common_content"))).setText(content);
        TextView left = (TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "fendatro_common_left"));
        TextView right = (TextView) view.findViewById(RUtils.addRInfo(mContext, "id", "fendatro_common_right"));
        left.setText(leftText);
        right.setText(rightText);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A listener that is set replaces the dismissal, so it must close the dialog itself if the
        // dialog should close.
        right.setOnClickListener(rightClickListener != null ? rightClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
