/*
 * Lists the game's gift packs. initView attaches an empty CommonAdapter to the list view and then
 * posts get_gift, and the answer's data list is handed to the adapter. Each row shows a gift's
 * name and its code after a label. The adapter is attached before the request, so the answer only
 * has to replace its data.
 */
package com.fendatro.sdk.dialog;

import android.view.View;
import android.widget.ListView;

import com.fendatro.sdk.adapter.CommonAdapter;
import com.fendatro.sdk.adapter.ViewHolder;
import com.fendatro.sdk.model.BaseData;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;

import java.util.List;

/**
 * The game's gift packs, each with the user's code, as the server gives them.
 */
public class GiftBagDialog extends BaseDialogFragment {

    /** The server's answer to get_gift. */
    static class GiftResult extends BaseData {
        /**
         * Each entry becomes one row of the list.
         */
        List<Gift> data;

        static class Gift {
            String name;
            String code;
        }
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_gift";
    }

    @Override
    public void initView(View view) {
        // convert runs for each row as it is bound, and it looks up both view ids by name every
        // time.
        final CommonAdapter<GiftResult.Gift> adapter = new CommonAdapter<GiftResult.Gift>(mContext, RUtils.addRInfo(mContext, "layout", "fendatro_item_gift")) {
            @Override
            public void convert(ViewHolder holder, GiftResult.Gift item, int position, View itemView) {
                holder.setText(RUtils.addRInfo(mContext, "id", "fendatro_gift_name"), item.name);
                holder.setText(RUtils.addRInfo(mContext, "id", "fendatro_gift_code"), "礼包码：" + item.code);
            }
        };
        ((ListView) view.findViewById(RUtils.addRInfo(mContext, "id", "fendatro_gift_lv"))).setAdapter(adapter);
        HttpUtils.getInstance().postBASE_URL()
                .addDo("get_gift")
                .build()
                .execute(new CallBackAdapter<GiftResult>(GiftResult.class) {
                    @Override
                    protected void onNext(GiftResult result) {
                        // Replaces the adapter's rows with the server's list. An error answer
                        // leaves the list empty.
                        adapter.setDatas(result.data);
                    }
                });
    }
}
