package com.fendatro.wanzih5;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import com.fendatro.SDK;
import com.fendatro.connect.ConnectSDK;
import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.API;
import com.fendatro.sdk.dialog.CommomDialog;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.permission.PermissionManager;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.webview.js.WebJs;
import com.fendatro.third.Tsdk;
import com.fendatro.wanzih5.utils.YsdkFirstActivon;
import com.fendatro.wanzih5yyb.weight.H5Webview;
import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Starts the stand-in server and clears the SDK's singletons, which outlive a Robolectric test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        resetSdk();
    }

    /** As a new process: no SDK state is left, but the login record and the server's data stay. */
    protected void resetSdk() throws Exception {
        for (Class<?> c : new Class<?>[]{SDK.class, Tsdk.class, API.class, ConnectSDK.class, LogReportUtils.class,
                CommomDialog.class, PermissionManager.class}) {
            setStatic(c, "mInstance", null);
        }
        setStatic(YsdkFirstActivon.class, "mSplashActivity", null);
        setStatic(YSDKApi.class, "userListener", null);
        YSDKApi.setRechargePaid(false);
        YSDKApi.CALLS.clear();
        GDTAction.ACTIONS.clear();
        BaseInfo.tempPhpsessid = "";
        BaseInfo.isShowFloatView = true;
    }

    /** Lets the requests still under way answer within this test, not the next one. */
    @After
    public void drainRequests() throws Exception {
        Field field = HttpUtils.class.getDeclaredField("WORKERS");
        field.setAccessible(true);
        ThreadPoolExecutor workers = (ThreadPoolExecutor) field.get(null);
        for (int i = 0; i < 3; i++) {
            waitFor("requests under way", () -> workers.getActiveCount() == 0);
        }
    }

    /** The YSDK open id of the logged-in user, as the server keeps it. */
    protected String openId() {
        return server.userById(SDK.getInstance().getUser().getUserID()).openId;
    }

    /**
     * Runs the main looper a task at a time until the recharge is asked for, then puts its coins
     * into the server's balance, as the app store keeps them; the recharge's answer is still to run.
     */
    protected void rechargedCoinsReachTheServer() throws InterruptedException {
        Pattern recharge = Pattern.compile("savedValue is (\\d+)");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fendatro")) {
                Matcher m = recharge.matcher(item.msg);
                if (m.find()) {
                    server.balances.merge(openId(), Integer.parseInt(m.group(1)), Integer::sum);
                    return;
                }
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        fail("no recharge");
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until condition holds; requests answer on worker threads. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected static Fragment fragment(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The game activity's web view (both versions keep it in mWebView). */
    protected static H5Webview webView(Activity activity) throws Exception {
        Field field = activity.getClass().getDeclaredField("mWebView");
        field.setAccessible(true);
        return (H5Webview) field.get(activity);
    }

    /** Taps a login button of the open login dialog: "fendatro_imgbtn_qq" or "fendatro_imgbtn_wx". */
    protected static void chooseLogin(Activity activity, String button) {
        Fragment dialog = fragment(activity, "logindialog");
        dialog.getView().findViewById(activity.getResources()
                .getIdentifier(button, "id", activity.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The 1.1.5 game screen after a QQ login has reached the game. */
    protected static com.fendatro.wanzih5.activity.MainActivity loggedInMain() throws Exception {
        com.fendatro.wanzih5.activity.MainActivity main =
                Robolectric.buildActivity(com.fendatro.wanzih5.activity.MainActivity.class).setup().get();
        chooseLogin(main, "fendatro_imgbtn_qq");
        waitFor("game url", () -> urlOf(main) != null);
        return main;
    }

    /** The page's h5And object, as the web view hands it to the page. */
    protected static WebJs page(Activity activity) throws Exception {
        return (WebJs) shadowOf(webView(activity)).getJavascriptInterface("h5And");
    }

    protected static String urlOf(Activity activity) {
        try {
            return loadedUrl(activity);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static String loadedUrl(Activity activity) throws Exception {
        H5Webview webView = webView(activity);
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }
}
