/*
 * Listener registered through IWebview.setCallback for load completion.
 */
package com.fendatro.wanzih5yyb.callback;

public interface WebViewLoadProcess {

    /**
     * 数据加载完毕
     */
    void onLoadFinish();
}
