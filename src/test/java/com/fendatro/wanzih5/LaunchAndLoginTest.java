/*
 * Follows the app from its launcher screen to a loaded game page. OriginalActivity forwards to
 * SplashActivity, which asks for permissions or skips the request when they are already held, then
 * starts MainActivity. MainActivity either shows the login dialog or logs in from a stored record.
 * Login success is read from the URL the WebView loads, whose query carries uid, uname and
 * phpsessid matching the user the StubServer created; a server refusal is forced by changing
 * BaseInfo.gAppKey. The tests also cover the splash background flag, a duplicate splash, a denied
 * permission routed through the settings screen, and tap-to-retry.
 */
package com.fendatro.wanzih5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.fendatro.SDK;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.wanzih5.activity.MainActivity;
import com.fendatro.wanzih5.activity.OriginalActivity;
import com.fendatro.wanzih5.activity.SplashActivity;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** Launch, init and login, through the launcher and the screens. */
public class LaunchAndLoginTest extends AppTestBase {

    @Test
    public void launcherOpensSplashThenAfterPermissionTheGame() throws Exception {
        OriginalActivity original = Robolectric.buildActivity(OriginalActivity.class).setup().get();
        // Advancing the main looper by 2000 ms lets the launcher's posted work run before the test
        // looks for the started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent toSplash = shadowOf(original).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertTrue(original.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull("permissions are asked for", request);
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        // With the permission screen's intent popped, nothing else may be queued: the game must
        // not start before the grant.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which equals PERMISSION_GRANTED for every entry.
        int[] granted = new int[request.requestedPermissions.length];
        // The result is delivered by hand because Robolectric does not answer a permission request
        // by itself.
        splash.onRequestPermissionsResult(1, request.requestedPermissions, granted);
        waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The splash forwards its onCreate to YSDKApi, which records it in CALLS.
        assertTrue(YSDKApi.CALLS.contains("onCreate"));
        assertNotNull("splash background from FENDATRO_IS_SPLASH_BG",
                splash.findViewById(R.id.llGame).getBackground());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // A fresh install has no login record, so the login dialog fragment appears.
        assertNotNull("login dialog without a login record", fragment(main, "logindialog"));
    }

    @Test
    public void splashWithoutBackgroundFlagAndGrantedPermissionsGoesStraightOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Changing the flag in the installed package info's meta-data makes the splash leave its
        // background unset.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("FENDATRO_IS_SPLASH_BG", false);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both permissions are already held, so no request is made.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(splash.findViewById(R.id.llGame).getBackground());
        waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        shadowOf(splash).getNextStartedActivity();

        SplashActivity duplicate = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A second splash finishes itself during setup.
        assertTrue(duplicate.isFinishing());
        // A real sleep followed by idling covers any delayed start, so the null below means no
        // game intent was ever queued by the duplicate.
        Thread.sleep(2200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a duplicate opens no game", shadowOf(duplicate).peekNextStartedActivity());
    }

    @Test
    public void deniedPermissionOffersSettingsAndAllowedThereTheGameOpens() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        String[] asked = first.requestedPermissions;
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        // The first permission is denied and the second granted (0), which brings up the settings
        // dialog.
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, 0});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the application's details screen in the system settings.
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The wait goes past any delayed start, showing that a denied permission still blocks the
        // game as time passes.
        Thread.sleep(2200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no game without the permission", shadowOf(splash).peekNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Coming back from settings makes the splash ask again, and a different PermissionsRequest
        // object proves that a second request was made.
        shadowOf(splash).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        assertNotSame("asked again", first, shadowOf(splash).getLastRequestedPermission());
        // All zeros now grant every permission, so the game starts.
        splash.onRequestPermissionsResult(1, asked, new int[asked.length]);
        waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qqAndWechatLoginsLoadTheGameForTheirOwnUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        chooseLogin(main, "fendatro_imgbtn_qq");
        waitFor("game url", () -> urlOf(main) != null);
        String qqUrl = urlOf(main);
        // The stub has created exactly one user at this point, so the first value in usersByOpenId
        // is the QQ user.
        StubServer.User qq = server.usersByOpenId.values().iterator().next();
        assertTrue(qqUrl.startsWith("https://h5.game-portal.example/h_g/"));
        assertTrue(qqUrl.contains("&uid=" + qq.userID + "&"));
        assertTrue(qqUrl.contains("&uname=" + qq.username + "&"));
        assertTrue(qqUrl.contains("&phpsessid=" + qq.token + "&"));
        assertTrue(qq.openId.startsWith("QQ_"));
        // After a successful login the game area is not clickable; it becomes a retry target only
        // after a failure, as the last test shows.
        assertFalse(main.findViewById(R.id.llGame).isClickable());

        // Logging out of YSDKApi and resetting the SDK let a new MainActivity log in again as a
        // different user.
        YSDKApi.logout();
        resetSdk();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        chooseLogin(again, "fendatro_imgbtn_wx");
        waitFor("game url", () -> urlOf(again) != null);
        // A second open id means the stub created a separate user for the wechat login.
        assertEquals(2, server.usersByOpenId.size());
        assertTrue(SDK.getInstance().getUser().getUserID() != null
                && !SDK.getInstance().getUser().getUserID().equals(qq.userID));
        assertTrue(urlOf(again).contains("&uid=" + SDK.getInstance().getUser().getUserID() + "&"));
    }

    @Test
    public void secondStartLogsInFromTheRecordWithoutTheDialog() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        chooseLogin(first, "fendatro_imgbtn_qq");
        waitFor("game url", () -> urlOf(first) != null);
        // Whatever survives resetSdk is enough for the second screen to log in without the dialog.
        resetSdk();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(fragment(second, "logindialog"));
        waitFor("game url", () -> urlOf(second) != null);
        // Still one user, so the second start reused the first account instead of creating
        // another.
        assertEquals(1, server.usersByOpenId.size());
    }

    @Test
    public void refusedServerLoginToastsLoadsNothingAndATapRetries() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a wrong app key, the client's request fails the stub's signature check.
        BaseInfo.gAppKey = "not-the-app-key";
        chooseLogin(main, "fendatro_imgbtn_qq");
        waitFor("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        assertNull(urlOf(main));
        // No user is created when the login is refused.
        assertTrue(server.usersByOpenId.isEmpty());

        BaseInfo.gAppKey = StubServer.APP_KEY;
        View game = main.findViewById(R.id.llGame);
        // After the refusal the game area is clickable, and a tap repeats the login, now with the
        // restored key.
        assertTrue(game.isClickable());
        game.performClick();
        waitFor("game url", () -> urlOf(main) != null);
        assertEquals(1, server.usersByOpenId.size());
    }
}
