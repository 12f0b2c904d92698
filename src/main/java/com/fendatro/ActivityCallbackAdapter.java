/*
 * Empty lifecycle hooks that SDK forwards from the game's activity once a channel has registered a
 * subclass through SDK.setActivityCallback.
 */
package com.fendatro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity's lifecycle as the SDK forwards it; a channel overrides what it needs.
 */
public class ActivityCallbackAdapter {
    /**
     * Each hook is empty, so a subclass overrides only the calls it needs and the rest stay
     * no-ops.
     */
    public void onStart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onBackPressed() {
    }
}
