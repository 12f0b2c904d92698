/*
 * Reports app launch, registration, retention and payment events to GDTAction and mirrors each
 * reported event to a backend through a second signed POST. Most events first go through
 * verifyData, whose callback reads a report flag from the server and only then calls
 * GDTAction.logAction. After logging an event, gdt_reportFendatro posts the same action type to
 * the success-report endpoint. The one piece of shared state is the NOT_FIRST_START_APP
 * preference: onCreateReport reads it to pick the launch event, and only a successful activate
 * mirror sets it.
 */
package com.fendatro.logreport.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.gdt.action.GDTAction;
import com.fendatro.PayParams;
import com.fendatro.SDK;
import com.fendatro.logreport.LogReportAdapter;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.GDTCheckIsNewRegister;
import com.fendatro.sdk.model.GdtReportResult;
import com.fendatro.sdk.model.GuangDianTongGetOrderResult;
import com.fendatro.sdk.model.LoginReturn;
import com.fendatro.sdk.net.http.Callback;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.RUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogReportSDK extends LogReportAdapter {

    /**
     * Tag shared by every log line in this class.
     */
    private final String TAG = "gdt";

    /**
     * Action-type values sent as action_type to both the verify and success-report endpoints;
     * activate is also matched in the success callback to set the first-start flag.
     */
    private String activate = "activate_app";
    private String purchase = "purchase";
    private String apply = "apply";
    private String add_to_cart = "add_to_cart";
    private String compelete_order = "compelete_order";
    private String register = "register";
    private String retain = "retain";

    private final static String NEW_REGISTER = "NEW_REGISTER";
    private final static String OLD_USER = "NEW_REGISTER";

    @Override
    public void initLogReport(final Context context) {
        // The GDTAction app id and secret key come from application meta-data, so the other
        // methods' logAction calls rely on these keys being present.
        GDTAction.init(context, CommonUtils.getStringFromMateData(context, "FENDATRO_GDT_APPID"), CommonUtils.getStringFromMateData(context, "FENDATRO_GDT_SECRETKEY"));//gdt初始化
        com.fendatro.sdk.log.Log.i("GDTReporter : initLogReport");
    }

    @Override
    public void onCreateReport(final Context context) {
        Log.e(TAG, "gdt start app");

        // The flag stays false until the activate mirror succeeds, so if that POST fails the next
        // launch takes this branch again and reports activation a second time.
        if(!RUtils.getStringKeyForBoolValue(context, "NOT_FIRST_START_APP")) {
            Log.e(TAG, "gdt app first start , upload START_APP(activate) to gdt, and upload activate to acme");
            try {
                JSONObject param = new JSONObject();
                // audience_type 0 is attached only on the first-launch START_APP; later launches
                // send the bare event.
                param.put("audience_type", 0);
                GDTAction.logAction("START_APP",param);
                // On success this call writes NOT_FIRST_START_APP, which closes the first-launch
                // branch above.
                gdt_reportFendatro(activate, context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "app not first start ， upload START_APP to gdt");
            GDTAction.logAction("START_APP");
        }
    }

    @Override
    public void onLoginReport(LoginReturn loginReturn) {}

    @Override
    public void onRegisterErrorReport(int i, String s) {}

    @Override
    public void onRegisterReport(final Activity activity, String userName){
        // A failed verify is only logged and never retried, so no REGISTER event is sent for that
        // registration.
        verifyData(register, userName, new Callback<GDTCheckIsNewRegister>(GDTCheckIsNewRegister.class) {
            @Override
            protected void onError(int ret, String msg) {
                Log.e(TAG, "广点通校验接口失败 , ret is : " + ret + "\n msg is :" + msg);
            }

            @Override
            protected void onNext(GDTCheckIsNewRegister result) {
                // A report value of 0 is the only case that logs REGISTER and mirrors it; any
                // other value drops the event.
                if(result.getInfo().getReport() == 0) {
                    Log.e(TAG, "gdt register user today，upload REGISTER to gdt and acme");
                    GDTAction.logAction("REGISTER");
                    gdt_reportFendatro(register, activity);
                }
            }
        });
    }

    /**
     * Overload without an order, so order_id is posted as an empty string.
     */
    private void verifyData(String actionType, String userName, Callback callback){
        verifyData(actionType, userName, null, callback);
    }

    private void verifyData(String actionType, String userName, PayParams payParams, Callback callback){
        String requestUserName;
        // The caller's userName wins when non-empty; otherwise the current SDK user's name, or ""
        // when nobody is logged in. For example, onRetainReport passes "" and so sends the
        // logged-in user's name.
        if(SDK.getInstance().getUser() != null){
            requestUserName = SDK.getInstance().getUser().getUsername();
        } else {
            requestUserName = "";
        }

        // The POST is signed with the common MD5 key, and the callback's declared class decides
        // which result type onNext receives.
        HttpUtils.getInstance().post()
                .url("https://adnotify.acme.example/mvc/web/index.php?r=gdt/pay")
                .addParams("user_name", TextUtils.isEmpty(userName)?requestUserName:userName)
                .addParams("order_id", payParams==null?"":payParams.getOrderID())
                .addParams("action_type", actionType)
                .useCommMd5keyToSign()
                .build()
                .execute(callback);
    }

    @Override
    public void onResumeReport(Activity activity) {

    }

    @Override
    public void onRetainReport(final Context context) {
        // Retention uses report == 1 as its trigger, unlike register, apply and complete order,
        // which report on 0.
        verifyData(retain, "", new Callback<GuangDianTongGetOrderResult>(GuangDianTongGetOrderResult.class) {
            @Override
            protected void onError(int ret, String msg) {
                Log.e(TAG, "广点通校验接口失败 , ret is : " + ret + "\n msg is :" + msg);
            }

            @Override
            protected void onNext(GuangDianTongGetOrderResult result) {
                Log.e(TAG, "广点通校验接口成功 , report is : " + result.getInfo().getReport());
                if(result.getInfo().getReport() == 1) {
                    Log.e(TAG, "gdt second day login，" +
                            "" +
                            "" +
                            " upload START_APP（LENGTH_OF_STAY = 1）" +
                            "" +
                            "to gdt and acme");
                    try {
                        JSONObject param = new JSONObject();
                        // length_of_stay 1 marks this START_APP as a next-day retention event
                        // rather than a plain launch.
                        param.put("length_of_stay", 1);
                        GDTAction.logAction("START_APP",param);
                        gdt_reportFendatro(retain, context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onGetOrderReport(PayParams payParams) {
        // Four independent requests start here. Add to cart is logged with no verify step, while
        // apply, purchase and complete order each wait for their own verify callback.
        onApplyReport(payParams);
        onPurchaceReport(payParams);
        onAddToCart(payParams);
        onOuterActionIdReport(payParams);
    }

    private void onApplyReport(final PayParams mPayParams){
        verifyData(apply, "", mPayParams, new Callback<GuangDianTongGetOrderResult>(GuangDianTongGetOrderResult.class) {
            @Override
            protected void onError(int ret, String msg) {
                Log.e(TAG, "广点通校验接口失败 , ret is : " + ret + "\n msg is :" + msg);
            }

            @Override
            protected void onNext(GuangDianTongGetOrderResult result) {
                Log.e(TAG, "广点通校验接口成功 , report is : " + result.getInfo().getReport());
                // Apply is logged only when the server returns 0.
                if(result.getInfo().getReport() == 0) {
                    onApply(mPayParams);
                }
            }
        });
    }

    private void onPurchaceReport(final PayParams mPayParams) {
        verifyData(purchase, "", mPayParams, new Callback<GuangDianTongGetOrderResult>(GuangDianTongGetOrderResult.class) {
            @Override
            protected void onError(int ret, String msg) {
                Log.e(TAG, "广点通校验接口失败 , ret is : " + ret + "\n msg is :" + msg);
            }

            @Override
            protected void onNext(GuangDianTongGetOrderResult result) {
                Log.e(TAG, "广点通校验接口成功 , report is : " + result.getInfo().getReport());
                // Purchase does not check the report flag; any successful verify response logs
                // PURCHASE.
                onPurchase(result,mPayParams);
            }
        });
    }

    private void onOuterActionIdReport(final PayParams mPayParams){
        // This verify call sends no order id; the captured mPayParams is used only to build the
        // event in the callback.
        verifyData(compelete_order, "", new Callback<GuangDianTongGetOrderResult>(GuangDianTongGetOrderResult.class) {
            @Override
            protected void onError(int ret, String msg) {
                Log.e(TAG, "广点通校验接口失败 , ret is : " + ret + "\n msg is :" + msg);
            }

            @Override
            protected void onNext(GuangDianTongGetOrderResult result) {
                Log.e(TAG, "广点通校验接口成功 , report is : " + result.getInfo().getReport());
                if(result.getInfo().getReport() == 0) {
                    onOuterActionId(result,mPayParams);
                }
            }
        });
    }

    /**
     * gdt上报后同步到服务端
     */
    public void gdt_reportFendatro(String actionType, Context context) {
        // Used for events with no order, such as activate, register and retain.
        gdt_reportFendatro(actionType, "", context);
    }

    /**
     * gdt上报后同步到服务端，激活上报成功后记录已非首次启动
     */
    public void gdt_reportFendatro(final String action_type, String orderId, final Context context) {
        // Unlike verifyData, the user name here always comes from the current SDK user, or "" when
        // nobody is logged in.
        String requestUserName;
        if(SDK.getInstance().getUser() != null){
            requestUserName = SDK.getInstance().getUser().getUsername();
        } else {
            requestUserName = "";
        }

        HttpUtils.getInstance().post()
                .url("https://adnotify.acme.example/mvc/web/index.php?r=gdt/success-report")
                .addParams("ad_id", "1")
                .addParams("action_type", action_type)
                .addParams("user_name", requestUserName)
                .addParams("order_id", orderId)
                .useCommMd5keyToSign()
                .build()
                .execute(new Callback<GdtReportResult>(GdtReportResult.class) {
                    @Override
                    protected void onError(int ret, String msg) {
                        Log.e(TAG, "gdt then report to acme fail ret is " + ret + " msg is " + msg);
                    }

                    @Override
                    protected void onNext(GdtReportResult result) {
                        Log.e(TAG, "gdt then report to acme success ");
                        // Only the activate action sets the first-start flag. For example,
                        // "activate_app" matches, while "purchase" or "retain" leave the flag
                        // untouched.
                        if(action_type.endsWith(activate)) {
                            Log.e(TAG, "set first start to false");
                            RUtils.setSharePreferences(context, "NOT_FIRST_START_APP", true);
                        }
                    }
                });
    }

    @Override
    public void onPayReport(PayParams payParams, String payMoneyType ,boolean skipFlag) {
        // Pay reports reuse the full get-order flow; payMoneyType and skipFlag are not used.
        onGetOrderReport(payParams);
    }

    private void onPurchase(GuangDianTongGetOrderResult result, PayParams mPayParams){
        try {
            JSONObject param = new JSONObject();

            param.put("orderID",mPayParams.getOrderID());
            param.put("name",mPayParams.getProductName());
            param.put("uuid", CommonUtils.getDeviceParams(BaseInfo.gContext));
            // The value is in hundredths of the amount: the server's money when it is above 0,
            // else the local price. For example, money 0 and price 6 give 6 * 100.0F = 600.0, and
            // money 6 gives 600.
            param.put("value",result.getInfo().getMoney() > 0 ? result.getInfo().getMoney()*100 : mPayParams.getPrice()*100.0F);

            GDTAction.logAction("PURCHASE", param);
            Log.e(TAG, "gdt purchase");

            // The application context is passed because these events come from network callbacks,
            // not from an activity.
            gdt_reportFendatro(purchase, mPayParams.getOrderID(), SDK.getInstance().getApplication().getApplicationContext());
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void onOuterActionId(GuangDianTongGetOrderResult result, PayParams mPayParams){
        try {
            JSONObject param = new JSONObject();

            param.put("orderID",mPayParams.getOrderID());
            param.put("name",mPayParams.getProductName());
            param.put("uuid", CommonUtils.getDeviceParams(BaseInfo.gContext));
            // The same value rule as in onPurchase applies: server money times 100 when positive,
            // otherwise price times 100.
            param.put("value",result.getInfo().getMoney() > 0 ? result.getInfo().getMoney()*100 : mPayParams.getPrice()*100.0F);

            GDTAction.logAction("COMPLETE_ORDER", param);
            Log.e(TAG, "gdt complete_order");

            // The mirror carries the order id even though the verify request for this action sent
            // none.
            gdt_reportFendatro(compelete_order, mPayParams.getOrderID(), SDK.getInstance().getApplication().getApplicationContext());
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void onAddToCart(PayParams mPayParams){
        try {
            JSONObject param = new JSONObject();

            param.put("orderID",mPayParams.getOrderID());
            param.put("name",mPayParams.getProductName());
            param.put("uuid", CommonUtils.getDeviceParams(BaseInfo.gContext));
            // outer_action_id carries the same device parameters as uuid.
            param.put("outer_action_id", CommonUtils.getDeviceParams(BaseInfo.gContext));

            GDTAction.logAction("ADD_TO_CART", param);
            Log.e(TAG, "gdt add to cart");

            // Add to cart is mirrored on every order report, because there is no server check
            // before it.
            gdt_reportFendatro(add_to_cart, mPayParams.getOrderID(), SDK.getInstance().getApplication().getApplicationContext());
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void onApply(PayParams mPayParams){
        try {
            JSONObject param = new JSONObject();

            param.put("orderID",mPayParams.getOrderID());
            param.put("name",mPayParams.getProductName());
            param.put("uuid", CommonUtils.getDeviceParams(BaseInfo.gContext));
            // As in onAddToCart, uuid and outer_action_id hold the same device parameters.
            param.put("outer_action_id", CommonUtils.getDeviceParams(BaseInfo.gContext));

            GDTAction.logAction("APPLY", param);
            Log.e(TAG, "gdt apply");

            // Reached only after the verify callback in onApplyReport returns report 0.
            gdt_reportFendatro(apply, mPayParams.getOrderID(), SDK.getInstance().getApplication().getApplicationContext());
        } catch(Exception e){
            e.printStackTrace();
        }
    }

}
