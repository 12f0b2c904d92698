/*
 * Contract for the game web view: loading a URL or a blank page, cleanup, background and
 * visibility, and a load-finished callback through WebViewLoadProcess.
 */
package com.fendatro.wanzih5yyb.callback;

public interface IWebview {
    <T extends IWebview> T setBasicUrl(String baseUrl);

    /**
     * 加载webview
     */
    void loadwebUrl(String local_url);

    /**
     * 加载空白页
     */
    void loadBlank();

    /**
     * 释放内存
     */
    void onDestroy();

    /**
     * 设置背景图
     */
    void setBackgroundResource(int resId);

    /**
     * 设置可见性
     */
    void setVisibility(int visibility);

    void setCallback(WebViewLoadProcess webLoadProcess);
}
