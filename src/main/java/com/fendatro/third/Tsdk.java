/*
 * Bridges the game-facing SDK layer to the YSDK platform for activity lifecycle forwarding, login,
 * payment and exit. init registers lifecycle forwarding and an auth-result listener, then marks
 * the adapter initialized. login either reuses a stored login record or shows a login-type
 * chooser, and each successful YSDK login becomes a JSON string handed to SDK.onLoginResult.
 * Payment runs in stages: pay stores the params and sets isPay, the auth listener then starts a
 * server balance query, ysdkPay recharges only the shortfall or goes straight to the server
 * callback, and payFinishCallBack asks the server to settle the order. The login credentials held
 * on the single shared instance feed every signed server request, so a login must come before any
 * payment.
 */
package com.fendatro.third;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.fendatro.ActivityCallbackAdapter;
import com.fendatro.PayParams;
import com.fendatro.SDK;
import com.fendatro.SDKParams;
import com.fendatro.connect.ConnectSDK;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.dialog.CommomDialog;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.ExtLoginResult;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.EncryptUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.ResourceHelper;
import com.fendatro.sdk.utils.SignUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tsdk extends SDKAdapter {
    /**
     * Set from the login result; together with openKey, pf, pfKey, payToken and accessToken it is
     * sent, and signed, with both server requests.
     */
    private String openId;
    /**
     * Which token lands here depends on the login platform; see ysdkLoginCallBack.
     */
    private String openKey;
    public static final int LOGIN_TYPE_QQ = 1;
    public static final int LOGIN_TYPE_WX = 2;
    public static final int LOGIN_TYPE_Guest = 3;
    private String pf;
    private String pfKey;
    private String payToken;
    private UserLoginRet mRet;
    /**
     * Cached login JSON; pay re-sends it through SDK.onLoginResult instead of logging in again.
     */
    private String onLoginResultStr;
    /**
     * Holds the raw YSDK platform value, not the LOGIN_TYPE_* constants.
     */
    private int accountType = 0;
    private boolean multiServers = false;
    /**
     * Sent as the zone on recharge and server calls; replaced by the order's server id only when
     * multiServers is true.
     */
    private String zoneid = "1";
    private PayParams mPayParams;
    /**
     * From WG_RATIO; multiplies the order price to get the amount recharged in platform currency.
     */
    private int ratio;
    private String accessToken;
    private String refreshToken = "";
    /**
     * True means the next login result is reported to the game as a new login; cleared once an
     * auth succeeds.
     */
    private boolean isCallBackToCp = true;
    private static Tsdk mInstance;
    private boolean isNeedNewIntent = true;
    /**
     * Stays -1 until getBalance answers; a failed query sets it to 0 so the full amount is
     * recharged.
     */
    private int ysdkBalance = -1;
    private String TAG = "fendatro";
    /**
     * Set by pay and cleared by getBalance, so one successful auth after pay starts exactly one
     * balance query.
     */
    private boolean isPay = false;

    private Tsdk() {

    }


    public boolean isNeedNewIntent() {
        return isNeedNewIntent;
    }

    public void setNeedNewIntent(boolean needNewIntent) {
        isNeedNewIntent = needNewIntent;
    }

    /**
     * Lazily creates the one instance on first call; YSDKCallback reaches this same object through
     * here.
     */
    public static Tsdk getInstance() {
        if (null == mInstance) {
            mInstance = new Tsdk();
        }
        return mInstance;
    }



    /**
     * Called by YSDKCallback on every login notify, failed ones included, so login later checks
     * the latest record.
     */
    public void setmRet(UserLoginRet mRet) {
        this.mRet = mRet;
    }

    @Override
    public void getParams(SDKParams sdkParams) {
        Log.i(TAG, "s get params");
        Log.i(TAG, "params is " + sdkParams.toString());
        // ratio must be set here before any payment; with 0 every order costs nothing and skips
        // the recharge.
        ratio = sdkParams.getInt("WG_RATIO");
        Log.i(TAG, "multiServers : " + multiServers + "\n" + "ratio : " + ratio);
    }

    @Override
    public void init() {
        super.init();
        Log.i(TAG, "s initThird sdk");
        // Captured once for the YSDKApi.onCreate and intent handling below; the lifecycle
        // callbacks use the activity they are given.
        final Activity mActivity = SDK.getInstance().getActivity();
        SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onStop(Activity activity) {
                Log.i(TAG, "ysdk onStop");
                YSDKApi.onStop(activity);
            }

            @Override
            public void onResume(Activity activity) {
                Log.i(TAG, "ysdk onResume");
                YSDKApi.onResume(activity);
            }

            @Override
            public void onRestart(Activity activity) {
                Log.i(TAG, "ysdk onRestart");
                YSDKApi.onRestart(activity);
            }

            @Override
            public void onPause(Activity activity) {
                Log.i(TAG, "ysdk onPause");
                YSDKApi.onPause(activity);
            }

            @Override
            public void onNewIntent(Intent intent) {
                Log.i(TAG, "ysdk onNewIntent");
                // isNeedNewIntent gates intent handling here and in init, so both launch and later
                // intents can be switched off together.
                if (isNeedNewIntent()) {
                    Log.i(TAG, "ysdk real onNewIntent2");
                    YSDKApi.handleIntent(intent);
                }
            }

            @Override
            public void onDestroy(Activity activity) {
                Log.i(TAG, "ysdk onDestroy");
                YSDKApi.onDestroy(activity);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.i(TAG, "ysdk onActivityResult");
                YSDKApi.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onBackPressed() {
                // Back press goes through exit, so the meta-data flag decides between the confirm
                // dialog and exitSucc.
                exit();
            }
        });
        SDK.getInstance().setOnAuthResultListener(new SDK.onThirdSDKAuthResultListener() {
            @Override
            public void onAuthResult(boolean isSucc, int resultCode, String desc, ExtLoginResult loginResult) {
                if (isSucc) {
                    // Registration and retention are reported only for the first success after
                    // login, before the state reaches StateLogined and while isCallBackToCp is
                    // still true.
                    if (state.ordinal() < SDKState.StateLogined.ordinal() && isCallBackToCp) {//统计注册
                        LogReportUtils.getDefault().onRegisterSuccReport(SDK.getInstance().getActivity(), loginResult.getInfo().getUsername());
                        LogReportUtils.getDefault().onRetainReport(SDK.getInstance().getActivity());
                    }

                    state = SDKState.StateLogined;
                    isCallBackToCp = false;
                    Log.e(TAG, "ysdk gettoken succ");
                    // This is the second stage of pay: an auth success while isPay is set starts
                    // the balance query.
                    if (isPay) {
                        getBalance();
                    }
                } else {
                    // A failure with resultCode 1 shows nothing; other failures show the token
                    // dialog during payment and a toast while the state is still at or before
                    // StateLogin.
                    if (resultCode != 1) {
                        if (isPay) showAuthErrorResult();
                        if (state.ordinal() <= SDKState.StateLogin.ordinal()) { //登录状态
                            Toast.makeText(SDK.getInstance().getActivity(), desc, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        YSDKApi.onCreate(mActivity);
        if (isNeedNewIntent()) {
            Log.i(TAG, "ysdk real onNewIntent1");
            YSDKApi.handleIntent(mActivity.getIntent());
        }
        Log.i(TAG, "ysdk onCreate");

        // One YSDKCallback handles user events and another handles crash hooks; each recharge
        // passes its own instance for pay results.
        YSDKApi.setUserListener(new YSDKCallback());
        YSDKApi.setBuglyListener(new YSDKCallback());

        state = SDKState.StateInited;
        // The game is told init succeeded right after registration, without waiting for any YSDK
        // callback.
        SDK.getInstance().onResult(1, "initThird success");
    }

    @Override
    public void login() {
        super.login();
        Log.i(TAG, "s login sdk");
        // isCallBackToCp is reset so this login's result counts as a fresh login for the game and
        // for registration reports.
        state = SDKState.StateLogin;
        isCallBackToCp = true;
        // When a stored login is still valid, ysdkLoginCallBack has already reported it and no
        // chooser is shown.
        if (checkIsAutoLogin(mRet)) return;
        FragmentManager fm = SDK.getInstance().getActivity().getFragmentManager();
        ChooseLoginTypeActivity loginActivity = new ChooseLoginTypeActivity();
        if (!loginActivity.isAdded() && !loginActivity.isVisible() && !loginActivity.isRemoving()) {
            fm.beginTransaction().add(loginActivity, "logindialog").commitAllowingStateLoss();
        } else {
            fm.beginTransaction().show(loginActivity).commitAllowingStateLoss();
        }
    }

    /**
     * Turns a successful YSDK login into the credential fields and reports them; called both by
     * auto-login and by YSDKCallback on flag 0.
     */
    public void ysdkLoginCallBack(UserLoginRet ret) {
        // A login that the game did not start itself is still recorded, but passed on with
        // isCallBackToCp false.
        if (!super.isInvokeLogin()) isCallBackToCp = false;
        mRet = ret;
        openId = ret.open_id;
        accessToken = mRet.getAccessToken();
        // platform: 1 = QQ, 2 = WeChat, 7 = guest
        if (ret.platform == 1) {
            openKey = ret.getPayToken();
        } else if (ret.platform == 2) {
            openKey = ret.getAccessToken();
            refreshToken = ret.getRefreshToken();
        } else if (ret.platform == 7) {
            openKey = ret.getPayToken();
            // For this platform the pay token also replaces the access token read above.
            accessToken = ret.getPayToken();
        }
        accountType = ret.platform;
        pf = ret.pf;
        pfKey = ret.pf_key;
        payToken = ret.getPayToken();
        onLoginResultStr = loginResult();
        Log.i(TAG, "now ysdk gettoken , accountType : " + accountType);
        Log.i(TAG, "isCallBackToCp : " + isCallBackToCp);
        SDK.getInstance().onLoginResult(onLoginResultStr, isCallBackToCp);
    }

    /**
     * Serializes the current credential fields; a failing put is only logged, so the string may
     * lack the remaining keys.
     */
    private String loginResult() {
        Activity mActivity = SDK.getInstance().getActivity();
        JSONObject json = new JSONObject();
        try {
            json.put("openid", mRet.open_id);
            json.put("accountType", accountType);
            json.put("openkey", openKey);
            json.put("pf", pf);
            json.put("pfkey", pfKey);
            json.put("refreshToken", refreshToken);
            json.put("paytoken", payToken);
            json.put("uuid", CommonUtils.getDeviceParams(mActivity));
            json.put("agent_id", CommonUtils.getAgentId(mActivity));
            json.put("site_id", CommonUtils.getSiteId(mActivity));
            json.put("accesstoken", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * With a null ret the stored YSDK login record is read; flag 0 reuses it via
     * ysdkLoginCallBack, anything else logs out and returns false so the chooser appears.
     */
    private boolean checkIsAutoLogin(UserLoginRet ret) {
        if (ret == null) {
            ret = new UserLoginRet();
            YSDKApi.getLoginRecord(ret);
        }
        if (ret.flag == 0) {
            Log.i(TAG, "checkIsAutoLogin Succ");
            ysdkLoginCallBack(ret);
            return true;
        } else {
            Log.i(TAG, "checkIsAutoLogin Fail");
            YSDKApi.logout();
            return false;
        }
    }

    @Override
    public void pay(PayParams params) {
        super.pay(params);
        Log.i(TAG, "s pay");

        mPayParams = params;
        isPay = true;
        Log.e("isCallBackToCp : " + isCallBackToCp);
        // Re-sends the cached login so that the auth listener can start the balance query once it
        // reports success.
        SDK.getInstance().onLoginResult(onLoginResultStr, isCallBackToCp);
    }

    /**
     * Shown when auth fails during payment; only the right button has a listener, which logs out
     * and drops the pending payment.
     */
    private void showAuthErrorResult() {
        CommomDialog.getDefault()
                .setTitle("token失效提示")
                .setLiftText("继续游戏").setRightText("重新登录")
                .setContent("token已失效,会导致本次充值不到账，请重新登录游戏后再进行充值")
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logout();
                        isPay = false;
                        CommomDialog.getDefault().dismiss();
                    }
                }).show(SDK.getInstance().getActivity().getFragmentManager(), "onAuthResult");
    }

    /**
     * isPay is cleared first so later auth successes do not query again; success or failure both
     * continue to ysdkPay.
     */
    private void getBalance() {
        isPay = false;
        String sign = generateSign();
        HttpUtils.getInstance()
                .post().url("https://gateway.example/api/ysdk/query.php")
                .addParams("orderID", ConnectSDK.getInstance().getPayParams().getOrderID())
                .addParams("userID", SDK.getInstance().getUser().getUserID())
                .addParams("sign", sign)
                .addParams("pf", pf)
                .addParams("pfkey", pfKey)
                .addParams("zoneid", zoneid)
                .addParams("paytoken", payToken)
                .addParams("accountType", accountType + "")
                .addParams("channelID", BaseInfo.gChannelId)
                .addParams("openKey", openKey)
                .addParams("openID", openId)
                .addParams("accesstoken", accessToken)
                .build()
                .execute(new CallBackAdapter<YSDKBalanceResult>(YSDKBalanceResult.class) {
                    @Override
                    protected void onNext(YSDKBalanceResult response) {
                        ysdkBalance = response.getInfo().getMoney();
                        Log.e("余额查询成功 : " + ysdkBalance);

                        ysdkPay();
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        ysdkBalance = 0;
                        Log.e("余额查询失败");
                        ysdkPay();
                    }
                });
    }

    private void ysdkPay() {
        Log.i(TAG, "pay Start");
        Activity mActivity = SDK.getInstance().getActivity();
        if (multiServers) { //多服不同号
            zoneid = mPayParams.getServerId();
        }
        // Shortfall in platform currency: price 6 at ratio 10 gives 60; with a balance of 20 it
        // recharges 40, with a balance of 80 it gets -20 and skips the recharge. The int cast
        // drops any fraction.
        int savedValue = (int) ((mPayParams.getPrice() * ratio) - ysdkBalance);
        if (savedValue <= 0) {
            Log.e(TAG, "余额充足，使用" + ysdkBalance + "进行支付");
            // The balance already covers the order, so the server is asked to settle it straight
            // away.
            payFinishCallBack();
            return;
        }


        boolean billNo = false; //选填

        int iconId = ResourceHelper.getIdentifier(mActivity, "R.drawable.coin_icon");
        Bitmap bp = BitmapFactory.decodeResource(mActivity.getResources(), iconId);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 argument has no effect; the bytes are the icon shown
        // by the recharge screen.
        bp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] icon = stream.toByteArray();
        Log.i("zoneid is " + zoneid + " , savedValue is " + savedValue + " orderid is " + mPayParams.getOrderID());
        // The pay result arrives in YSDKCallback.OnPayNotify, which calls payFinishCallBack when
        // the recharge succeeds.
        YSDKApi.recharge(zoneid, "" + savedValue, billNo, icon, mPayParams.getOrderID(), new YSDKCallback());
    }

    @Override
    public void logout() {
        Log.i(TAG, "s logout sdk");
        isCallBackToCp = true;
        YSDKApi.logout();
        // Refreshes mRet from the record after logout, so the next login's auto-login check sees
        // the logged-out record.
        YSDKApi.getLoginRecord(mRet);
        state = SDKState.StateInited;
        SDK.getInstance().runOnMainThread(SDK.getInstance().getActivity(),
                new Runnable() {
                    @Override
                    public void run() {
                        SDK.getInstance().onResult(
                                8,
                                "logout success");
                    }
                });
    }

    @Override
    public void exit() {
        super.exit();
        Log.i(TAG, "exit sdk");
        if (CommonUtils.getBooleanFromMateData(SDK.getInstance().getActivity(), "FENDATRO_IS_FENDATRO_EXITDIALOG")) {
            showExitDialog(SDK.getInstance().getActivity());
        } else {
            exitSucc();
        }
    }


    /**
     * Last stage of payment: the server answers, and only a ret of 1 counts as paid; any other ret
     * or a request error reports a failed payment.
     */
    public void payFinishCallBack() {
        String sign = generateSign();
        HttpUtils.getInstance()
                .post().url("https://gateway.example/api/ysdk/callback.php")
                .addParams("orderID", mPayParams.getOrderID())
                .addParams("userID", SDK.getInstance().getUser().getUserID())
                .addParams("sign", sign)
                .addParams("pf", pf)
                .addParams("pfkey", pfKey)
                .addParams("zoneid", zoneid)
                .addParams("paytoken", payToken)
                .addParams("accountType", accountType + "")
                .addParams("channelID", BaseInfo.gChannelId)
                .addParams("openKey", openKey)
                .addParams("openID", openId)
                .addParams("accesstoken", accessToken)
                .build()
                .execute(new CallBackAdapter<YSDKBalanceResult>(YSDKBalanceResult.class) {
                    @Override
                    protected void onNext(YSDKBalanceResult response) {
                        if (response.getRet() == 1) {
                            Tsdk.this.paySucc();
                        } else {
                            Tsdk.this.payFail();
                        }
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        Tsdk.this.payFail();
                    }
                });

    }

    /**
     * Builds the sign: the eleven request fields go through SignUtils.getMapStr, the app key is
     * appended, and the MD5 is lowercased. Both server requests send these same fields, so adding
     * a request parameter needs a matching entry here if the server signs it.
     */
    private String generateSign() {
        Map<String, String> signMap = new HashMap<>();
        signMap.put("orderID", mPayParams.getOrderID());
        signMap.put("channelID", BaseInfo.gChannelId);
        signMap.put("userID", SDK.getInstance().getUser().getUserID());
        signMap.put("accountType", accountType + "");
        signMap.put("openID", openId);
        signMap.put("openKey", openKey);
        signMap.put("pf", pf);
        signMap.put("pfkey", pfKey);
        signMap.put("zoneid", zoneid);
        signMap.put("paytoken", payToken);
        signMap.put("accesstoken", accessToken);
        String str = SignUtils.getMapStr(signMap);
        str += (BaseInfo.gAppKey);
        return EncryptUtils.md5(str).toLowerCase(Locale.getDefault());
    }

    private void showExitDialog(final Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("确认退出游戏？");
        dialog.setMessage("点击确认退出或者返回游戏");
        dialog.setCancelable(true);

        // AlertDialog buttons close the dialog themselves, so an empty listener just returns to
        // the game.
        dialog.setPositiveButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setNeutralButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        dialog.show();
    }
}
