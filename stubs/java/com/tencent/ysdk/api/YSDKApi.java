// Stand-in for YSDK (the app store's sign-in and billing SDK), which is not rebuilt here. It keeps
// the login record in the app's preferences, answers login with flag 0 for the chosen platform,
// and answers every recharge unpaid unless a test itself calls setRechargePaid(true).
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class YSDKApi {
    private static Context context;
    private static UserListener userListener;
    private static boolean rechargePaid;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The lifecycle calls YSDK has had, by name, in order. */
    public static final List<String> CALLS = new ArrayList<>();

    public static void onCreate(Activity activity) {
        context = activity.getApplicationContext();
        CALLS.add("onCreate");
    }

    public static void handleIntent(Intent intent) {
        CALLS.add("handleIntent");
    }

    public static void onResume(Activity activity) {
        CALLS.add("onResume");
    }

    public static void onPause(Activity activity) {
        CALLS.add("onPause");
    }

    public static void onStop(Activity activity) {
        CALLS.add("onStop");
    }

    public static void onRestart(Activity activity) {
        CALLS.add("onRestart");
    }

    public static void onDestroy(Activity activity) {
        CALLS.add("onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        CALLS.add("onActivityResult");
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    private static SharedPreferences record() {
        return context.getSharedPreferences("ysdk_login_record", Context.MODE_PRIVATE);
    }

    /** Signs in on the chosen platform: one stable open id per platform and device. */
    public static void login(ePlatform platform) {
        // Here login succeeds at once with made-up tokens and notifies the listener through the
        // main looper; the real YSDK login hands the user over to QQ or WeChat sign-in, which can
        // fail or be cancelled.
        String token = UUID.randomUUID().toString().replace("-", "");
        record().edit()
                .putInt("platform", platform.val())
                .putString("open_id", platform.name().toUpperCase() + "_" + deviceId())
                .putString("access_token", "at" + token)
                .putString("pay_token", "pt" + token)
                .putString("refresh_token", platform == ePlatform.WX ? "rt" + token : "")
                .apply();
        final UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) userListener.OnLoginNotify(ret);
            }
        });
    }

    private static String deviceId() {
        SharedPreferences sp = context.getSharedPreferences("ysdk_device", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().substring(0, 8);
            sp.edit().putString("id", id).apply();
        }
        return id;
    }

    /** Fills ret from the kept record: flag 0 when there is one, else 3100 (no record). */
    public static int getLoginRecord(UserLoginRet ret) {
        if (ret == null) return 0;
        SharedPreferences sp = record();
        ret.platform = sp.getInt("platform", 0);
        if (ret.platform == 0) {
            ret.flag = 3100;
            ret.open_id = "";
            ret.accessToken = ret.payToken = ret.refreshToken = "";
            return ret.platform;
        }
        ret.flag = 0;
        ret.open_id = sp.getString("open_id", "");
        ret.accessToken = sp.getString("access_token", "");
        ret.payToken = sp.getString("pay_token", "");
        ret.refreshToken = sp.getString("refresh_token", "");
        ret.pf = "desktop_m_qq-73213123-android-" + ret.platform;
        ret.pf_key = "pfkey" + ret.open_id.hashCode();
        return ret.platform;
    }

    public static void logout() {
        if (context != null) record().edit().clear().apply();
    }

    public static boolean switchUser(boolean useLaunchUser) {
        return false;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, final PayListener listener) {
        // Every argument, including the amount in saveValue, is ignored and no payment screen
        // appears, unlike the real recharge, which opens the store's payment flow; ret stays 0 and
        // only payState varies.
        final PayRet ret = new PayRet();
        ret.ret = 0;
        ret.payState = rechargePaid ? 0 : 2;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    /** Only for a test's own call: makes recharge answer paid. */
    public static void setRechargePaid(boolean paid) {
        rechargePaid = paid;
    }
}
