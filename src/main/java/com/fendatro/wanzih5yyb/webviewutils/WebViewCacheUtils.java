/*
 * Builds the signed game URL for a logged-in SDK user and holds a WebView settings preset. getUrl
 * combines app credentials from BaseInfo, device and network details, the user's token, name and
 * ID, and the agent and site IDs into a query string. initSettings enables JavaScript and DOM
 * storage and fixes zoom, file-access and mixed-content behavior.
 */
package com.fendatro.wanzih5yyb.webviewutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fendatro.sdk.model.SDKUser;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.MD5;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.SystemUtil;

public class WebViewCacheUtils {
    public static String getUrl(Activity activity, SDKUser sdkUser) {
        // Seconds since the epoch; the same value goes into the sign input, the time parameter and
        // the path, so all three match.
        long time = System.currentTimeMillis() / 1000;
        // The sign is the MD5 of the app key followed by the time; for example, key K at time 100
        // hashes the string "K100". Only the token and the username pass through Uri.encode, and
        // the other values are inserted as returned.
        String pram = "appid=" + BaseInfo.gAppId + "&time=" + time + "&sign=" + MD5.getMD5String(BaseInfo.gAppKey + time) +
                "&os=" + "android" + "&devicebrand=" + SystemUtil.getDeviceBrand() +
                "&model=" + SystemUtil.getSystemModel() + "&system_version=" + SystemUtil.getSystemVersion() +
                "&mnos=" + SystemUtil.getNetwordType(activity) + "&mtype=" + BaseInfo.gChannelId +
                "&uuid=" + CommonUtils.getDeviceParams(activity) + "&app_version=" + CommonUtils.getVersion(activity) +
                "&phpsessid=" + Uri.encode(sdkUser.getToken()) + "&agent_id=" + CommonUtils.getAgentId(activity) +
                "&site_id=" + CommonUtils.getSiteId(activity) + "&uname=" + Uri.encode(sdkUser.getUsername()) +
                "&uid=" + sdkUser.getUserID() +
                "&adid=" +
                "&turn=" +
                "&g_ext" + "&sdk_version=" + "1.1.2";
        return "https://h5.example/h_g/" + time + "?" + pram;
    }

    @SuppressLint("NewApi")
    public void initSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may not read other files or any other origin, although file access itself
            // stays allowed.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }
}
