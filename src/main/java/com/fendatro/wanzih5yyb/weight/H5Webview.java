/*
 * A WebView that hosts an H5 game page: it turns on JavaScript, DOM storage and media autoplay,
 * tags the user agent, and exposes a WebJs bridge to the page as h5And. Pages load through
 * loadwebUrl or loadBlank. When a non-blank page finishes loading, the view notifies the
 * WebViewLoadProcess listener, becomes the sole child of the game LinearLayout, and dismisses the
 * loading dialog. Verification results from the bridge go back to the page by calling the callback
 * name the page supplied.
 */
package com.fendatro.wanzih5yyb.weight;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fendatro.sdk.widget.LoadingDialog;
import com.fendatro.sdk.model.FcmData;
import com.fendatro.sdk.utils.JsonUtils;
import com.fendatro.sdk.webview.js.WebJs;
import com.fendatro.wanzih5yyb.R;
import com.fendatro.wanzih5yyb.callback.WebViewLoadProcess;

import org.json.JSONObject;

public class H5Webview extends WebView {
    private Context mContext;
    private String mBasicUrl;
    RelativeLayout.LayoutParams layoutParams;
    private WebViewLoadProcess webViewLoadProcess;
    private LinearLayout mLlgame;
    private int cnt;
    private int mWebCnt;
    /**
     * Only this constructor sets mLlgame, which onPageFinished later adds the view to.
     */
    public H5Webview(Context context,LinearLayout ll) {
        super(context);
        Log.i("fendatro","normal webview");
        mContext = context;
        mLlgame = ll;
        initwebview();
    }
public H5Webview(Context context, AttributeSet attrs) {
    super(context, attrs);
    Log.i("fendatro","normal webview");
        mContext = context;
    initwebview();
}


    /**
     * Field initializers run after super() returns and before the constructor body, so
     * forceVerifyLintener is already set when this method passes it to WebJs.
     */
    private H5Webview initwebview(){
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // This setting exists only from API 17, hence the version check; it lets the page
            // start audio or video without a tap.
            this.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        this.getSettings().setDomStorageEnabled(true);
        setUa();
        this.getSettings().setJavaScriptEnabled(true);
        // The context is cast to Activity, so building this view with any other Context throws
        // ClassCastException here.
        this.addJavascriptInterface(new WebJs((Activity) mContext, forceVerifyLintener), "h5And");
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("fendatro", "load finish");
                // Only show the webview in the game container once a real page has loaded
                if (!TextUtils.isEmpty(view.getUrl()) && !view.getUrl().equals("about:blank")) {
                if(webViewLoadProcess!=null)webViewLoadProcess.onLoadFinish();
                H5Webview.this.setLayoutParams(layoutParams);
                H5Webview.this.setBackgroundResource(R.drawable.loadingbg);
                // Removing the current children first also detaches this view if an earlier load
                // already added it, since addView throws IllegalStateException for a child that
                // still has a parent.
                if(mLlgame.getChildCount() > 0) mLlgame.removeAllViews();
                mLlgame.addView(H5Webview.this);
                    LoadingDialog.cancelDialogForLoading();
                }
                super.onPageFinished(view, url);
            }
        });
        this.setWebChromeClient(new WebChromeClient());
        return this;
    }


    /**
     * Answers the page's forceVerify by calling its callback: callback(type, true|false, info),
     * info being the real-name data as JSON, or null.
     */
    private final WebJs.ForceVerifyLintener forceVerifyLintener = new WebJs.ForceVerifyLintener() {
        @Override
        public void onForceVerifySuccess(String type, String callback, FcmData.FcmDataInfo userCertificationInfo) {
            String info = userCertificationInfo == null ? "null" : JsonUtils.toJson(userCertificationInfo);
            // JSONObject.quote wraps type in double quotes and escapes any quotes or backslashes
            // in it. For example, type real and callback cb give cb("real",true,{...}). The
            // script's return value is ignored because the result callback is null.
            evaluateJavascript(callback + "(" + JSONObject.quote(type) + ",true," + info + ")", null);
        }

        @Override
        public void onForceVerifyFail(String type, String callback) {
            evaluateJavascript(callback + "(" + JSONObject.quote(type) + ",false,null)", null);
        }
    };

    /**
     * Returns this so calls can be chained.
     */
    public H5Webview setBasicUrl(String basicUrl){
        mBasicUrl =  basicUrl;
        return this;
    }

    // Appends " wzweb/<versionName>.<versionCode>" to the default user agent
    private void setUa() {
        String ua = this.getSettings().getUserAgentString();
        String vu = "";
        try {
            // For example, versionName 1.2 and versionCode 5 give " wzweb/1.2.5". If the package
            // lookup fails, vu stays empty and the user agent is left unchanged.
            vu += " wzweb/" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName+"."+mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ua += vu;
        this.getSettings().setUserAgentString(ua);
    }



    public void setWebViewLoadProcess(WebViewLoadProcess webViewLoadProcess){
        this.webViewLoadProcess = webViewLoadProcess;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void loadwebUrl(String gameUrl){
        this.loadUrl(gameUrl);
    }

    /**
     * Blank pages are skipped by the check in onPageFinished, so this neither re-adds the view nor
     * cancels the loading dialog.
     */
    public void loadBlank() {
        Log.i("fendatro", "gameUrl is loadBlank");
        this.loadUrl("about:blank");
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
    }
}
