/*
 * Drives MainActivity through calls the page makes on its JavaScript interface and through keys
 * and lifecycle events. Results are read from the WebView's URL and visibility, the StubServer's
 * user records and request log, the latest AlertDialog, and YSDKApi.CALLS, which records each
 * forwarded lifecycle call. Which exit dialog appears depends on the
 * FENDATRO_IS_FENDATRO_EXITDIALOG meta-data. Whether a new intent reaches YSDKApi depends on the
 * flag set through Tsdk.setNeedNewIntent.
 */
package com.fendatro.wanzih5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.fendatro.SDK;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.third.Tsdk;
import com.fendatro.wanzih5.activity.MainActivity;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stubserver.StubServer;

/** Switch user, role report, exit and the lifecycle, as the page and the player drive them. */
public class PageCallsTest extends AppTestBase {

    @Test
    public void switchUserBlanksThePageAndLogsInAnotherUser() throws Exception {
        MainActivity main = loggedInMain();
        String firstUid = SDK.getInstance().getUser().getUserID();
        page(main).switchUser();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", urlOf(main));
        // Switching user also hides the WebView and makes the game area a tap target again.
        assertEquals(View.GONE, webView(main).getVisibility());
        assertTrue(main.findViewById(R.id.llGame).isClickable());
        assertEquals("the next login carries no old session", "", BaseInfo.tempPhpsessid);

        chooseLogin(main, "fendatro_imgbtn_wx");
        // urlOf stays about:blank until the new login loads the game, so the wait is for an https
        // URL.
        waitFor("new game url", () -> urlOf(main).startsWith("https://"));
        String uid = SDK.getInstance().getUser().getUserID();
        // The wechat login gets a different stub user from the first one.
        assertNotEquals(firstUid, uid);
        assertTrue(urlOf(main).contains("&uid=" + uid + "&"));
    }

    @Test
    public void roleReportIsKeptForTheLoggedInUser() throws Exception {
        MainActivity main = loggedInMain();
        page(main).reportUserInfo("{\"dataType\":3,\"roleID\":\"r1\",\"roleName\":\"剑客\",\"roleLevel\":\"12\","
                + "\"serverID\":\"s9\",\"serverName\":\"九区\"}");
        StubServer.User user = server.userById(SDK.getInstance().getUser().getUserID());
        // The report is sent asynchronously; the stub keeps the JSON fields on the user, with
        // roleName and roleLevel as strings.
        waitFor("role kept", () -> "剑客".equals(user.role.get("roleName")));
        assertEquals("12", user.role.get("roleLevel"));
    }

    @Test
    public void roleReportWithoutLoginSendsNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main).reportUserInfo("{\"roleID\":\"r1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // A short real wait gives any background post time to reach the stub before its request
        // log is searched for report_role.
        Thread.sleep(300);
        assertFalse(server.requests.toString().contains("report_role"));
    }

    @Test
    public void backKeyShowsTheGamesExitDialogAndCancelStays() throws Exception {
        MainActivity main = loggedInMain();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出提示", shadowOf(dialog).getTitle().toString());
        assertEquals("取消退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // In the game's own exit dialog, the positive button cancels the exit.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // onBackPressed also shows the dialog instead of finishing the activity.
        main.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse("the dialog decides", main.isFinishing());
    }

    @Test
    public void exitDialogMetaDataShowsTheSdksOwnDialog() throws Exception {
        // The flag must be set before setup so that the SDK's exit dialog replaces the game's.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putBoolean("FENDATRO_IS_FENDATRO_EXITDIALOG", true);
        MainActivity main = loggedInMain();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出游戏？", shadowOf(dialog).getTitle().toString());
        // In this dialog the positive button leaves the game running, and only the neutral button
        // below finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("返回 stays", main.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", again.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void lifecycleReachesYsdk() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Clearing after setup leaves only the calls made by the steps below in the list.
        YSDKApi.CALLS.clear();
        controller.pause().stop().restart().start().resume();
        shadowOf(controller.get()).callOnActivityResult(7, 0, null);
        // With the flag false the first newIntent is not forwarded, so the single handleIntent
        // comes from the second.
        Tsdk.getInstance().setNeedNewIntent(false);
        controller.newIntent(new Intent());
        Tsdk.getInstance().setNeedNewIntent(true);
        controller.newIntent(new Intent());
        controller.pause().stop().destroy();
        // start() runs twice, yet onStart is absent from the expected list, so it is not among the
        // recorded calls.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onResume", "onActivityResult",
                "handleIntent", "onPause", "onStop", "onDestroy"), YSDKApi.CALLS);
    }
}
