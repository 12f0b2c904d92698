package com.fendatro.cache;

import android.content.Context;
import android.webkit.WebView;

import com.fendatro.sdk.log.Log;

import java.io.File;

/**
 * Sets up the web view's on-disk cache: the web view keeps its data (HTTP cache, storage) in its
 * own folder of the app's files, app_webview_h5cache.
 */
public class WebviewCacheUtils {
    public static final String SUFFIX = "h5cache";

    public static void init(Context context) {
        try {
            WebView.setDataDirectorySuffix(SUFFIX);
        } catch (IllegalStateException e) {
            Log.e("web view already started, its cache stays in the default folder");
        }
        File cacheDir = context.getDir("webview_" + SUFFIX, Context.MODE_PRIVATE);
        Log.i("web view cache at " + cacheDir.getAbsolutePath());
    }
}
