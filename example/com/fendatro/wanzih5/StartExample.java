/*
 * Drives the app's start-up under Robolectric from the launcher onward, playing the host's part
 * around it. Each round advances the main looper's clock, grants every permission in a pending
 * request, then waits for the current activity to start another one and builds that one with the
 * same intent. show prints each screen's class, the login dialog's state and the web view's last
 * loaded URL. The walk ends after ten rounds, or sooner when no activity follows within three
 * seconds.
 */
package com.fendatro.wanzih5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.fendatro.wanzih5.activity.OriginalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the app as a device would: the stand-in server, then the launcher under Robolectric. It
 * plays the host's part only (the clock, the permission answer, opening each activity the app
 * starts) and prints what the screen shows, up to the login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The server is started first so it is already up when setup() runs the launcher's create,
        // start and resume.
        StubServer.start();
        Activity screen = Robolectric.buildActivity(OriginalActivity.class).setup().get();
        show(screen);
        for (int step = 0; step < 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity shadow = shadowOf(screen);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Robolectric records a permission request as a started intent with no component.
            // Taking that intent off the queue leaves the next explicit intent at its head. The
            // grant results array is all zeros, which is PERMISSION_GRANTED for every permission.
            if (request != null && shadow.peekNextStartedActivity() != null
                    && shadow.peekNextStartedActivity().getComponent() == null) {
                shadow.getNextStartedActivity();
                System.out.println("  system: grants " + String.join(", ", request.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            // Null after three seconds without a new activity, which ends the walk; otherwise the
            // named class is built with that intent, so it sees the intent's extras.
            Intent next = waitForNext(screen);
            if (next == null) break;
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            show(screen);
        }
    }

    /** The activity the current one starts, within 3 s of the clock (timers run on real time too). */
    private static Intent waitForNext(Activity screen) throws InterruptedException {
        // Sixty rounds of 50 ms on the clock plus 50 ms of real sleep give three seconds of each;
        // only an intent that names a component counts as the next screen.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(screen).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) return shadowOf(screen).getNextStartedActivity();
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(Activity screen) throws Exception {
        // Runs posted work first, so a dialog shown from a posted task is in place before anything
        // is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + screen.getClass().getName());
        Fragment login = screen.getFragmentManager().findFragmentByTag("logindialog");
        if (login instanceof DialogFragment) {
            Dialog dialog = ((DialogFragment) login).getDialog();
            System.out.println("  dialog: " + login.getClass().getSimpleName()
                    + (dialog != null && dialog.isShowing() ? " (showing: QQ, WeChat)" : ""));
        }
        try {
            // getDeclaredField looks only at the screen's own class, so a web view field declared
            // in a superclass is not found and no URL is printed.
            Field field = screen.getClass().getDeclaredField("mWebView");
            field.setAccessible(true);
            android.webkit.WebView webView = (android.webkit.WebView) field.get(screen);
            System.out.println("  web view: " + shadowOf(webView).getLastLoadedUrl());
        } catch (NoSuchFieldException e) {
            // a screen without a web view
        }
    }
}
