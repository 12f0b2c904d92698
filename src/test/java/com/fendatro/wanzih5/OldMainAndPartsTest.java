/*
 * Covers the MainActivity of the com.fendatro.wanzih5yyb package together with small helpers. That
 * screen requests SEND_SMS and READ_SMS before any login, then logs in and loads a URL ending in
 * sdk_version, and switchUser blanks the page and reopens the login dialog. Screen orientation
 * comes from the H5GAME_ORIENTATION meta-data unless the system's accelerometer rotation setting
 * is on. ApkUtils.getApkPkg returns the name of the running process set up below with processState
 * 2, falling back to pkgName.
 */
package com.fendatro.wanzih5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;

import com.fendatro.SDK;
import com.fendatro.sdk.versionupdates.ApkUtils;
import com.fendatro.wanzih5yyb.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** The 1.1.2 game screen and the small parts. */
public class OldMainAndPartsTest extends AppTestBase {

    @Test
    public void oldMainAsksForSmsThenLogsInAndSwitchesUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission request is made during setup, before any login dialog appears.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS),
                Arrays.asList(request.requestedPermissions));
        assertNull("no login before the grant", fragment(main, "logindialog"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int[2] holds two zeros, granting both permissions, after which the login dialog
        // can be used.
        main.onRequestPermissionsResult(1, request.requestedPermissions, new int[2]);
        chooseLogin(main, "fendatro_imgbtn_qq");
        waitFor("game url", () -> urlOf(main) != null);
        assertTrue(urlOf(main).startsWith("https://h5.example/h_g/"));
        assertTrue(urlOf(main).contains("&uid=" + SDK.getInstance().getUser().getUserID() + "&"));
        assertTrue(urlOf(main).endsWith("&sdk_version=1.1.2"));

        page(main).switchUser();
        shadowOf(Looper.getMainLooper()).idle();
        // switchUser loads about:blank into the WebView, and the login dialog comes back.
        assertEquals("about:blank", urlOf(main));
        assertNotNull("login again", fragment(main, "logindialog"));
    }

    @Test
    public void orientationComesFromMetaDataUnlessAutoRotateIsOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The orientation name is put into the installed package info's meta-data before setup
        // reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("H5GAME_ORIENTATION", "SensorLandscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Robolectric.buildActivity(
                com.fendatro.wanzih5.activity.MainActivity.class).setup().get().getRequestedOrientation());
        resetSdk();
        // After resetSdk, turning ACCELEROMETER_ROTATION on makes the screen ignore the meta-data
        // and request portrait.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Robolectric.buildActivity(
                com.fendatro.wanzih5.activity.MainActivity.class).setup().get().getRequestedOrientation());
    }

    @Test
    public void apkPkgIsTheForegroundTopProcess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo cached = new ActivityManager.RunningAppProcessInfo("cached", 1, null);
        // Both processes have importance 100, so only processState, which is set by reflection
        // below, tells them apart.
        cached.importance = 100;
        ActivityManager.RunningAppProcessInfo top = new ActivityManager.RunningAppProcessInfo("com.game.top", 2, null);
        top.importance = 100;
        Field state = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        state.setAccessible(true);
        state.setInt(cached, 5);
        state.setInt(top, 2);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(cached, top));
        assertEquals("com.game.top", ApkUtils.getApkPkg(app));
        // With only the processState 5 entry, and also with a null context, the fallback string
        // pkgName is returned.
        shadowOf(am).setProcesses(Collections.singletonList(cached));
        assertEquals("pkgName", ApkUtils.getApkPkg(app));
        assertEquals("pkgName", ApkUtils.getApkPkg(null));
    }
}
