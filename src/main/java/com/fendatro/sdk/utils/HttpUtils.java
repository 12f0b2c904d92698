/*
 * Builds one form POST through chained calls: a target (postBASE_URL or url), parameters in
 * insertion order, an optional signing key and connection type, then build, then execute or
 * executeSync. Each getInstance gives a fresh builder; only the static worker pool and main
 * handler are shared. build must follow every addParams, since the sign covers only what is in the
 * map at that point.
 */
package com.fendatro.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fendatro.sdk.Okhttp.HttpActionParams;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.net.http.Callback;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.MD5;
import com.fendatro.sdk.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POSTs to the SDK's servers. A request to the SDK's API (postBASE_URL) carries the app id,
 * channel, time and session and is signed with the app key; useCommMd5keyToSign signs with the
 * common key instead. execute runs on a worker and answers on the main thread; executeSync answers
 * on the calling thread.
 */
public class HttpUtils {
    /** The key shared by the SDK and the ad-notify server. */
    public static final String COMM_MD5_KEY = "fendatro_comm_md5_key";
    /**
     * A cached pool reuses idle threads and creates new ones as needed, so requests running at the
     * same time do not wait on each other.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Null means build adds neither the common fields nor a sign.
     */
    private String signKey;
    /**
     * Long connections by default use 15 s timeouts; shortConnectClient gives 5 s and closes the
     * connection.
     */
    private int connectType = HttpActionParams.longConnectClient;
    private Activity progressActivity;
    private String progressMsg;

    public static HttpUtils getInstance() {
        return new HttpUtils();
    }

    public HttpUtils post() {
        return this;
    }

    public HttpUtils postBASE_URL() {
        url = BaseService.BASE_URL;
        signKey = BaseInfo.gAppKey;
        return this;
    }

    public HttpUtils url(String url) {
        this.url = url;
        return this;
    }

    public HttpUtils addDo(String action) {
        return addParams("do", action);
    }

    public HttpUtils addParams(String key, String value) {
        // A null value becomes "" so URL encoding does not fail; a repeated key replaces the
        // earlier value but keeps its first position.
        params.put(key, value == null ? "" : value);
        return this;
    }

    public HttpUtils addMapParams(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            addParams(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public HttpUtils useCommMd5keyToSign() {
        signKey = COMM_MD5_KEY;
        return this;
    }

    public HttpUtils connectType(int type) {
        connectType = type;
        return this;
    }

    public HttpUtils isShowprogressDia(Context context, boolean show, String msg) {
        // The dialog needs an Activity; any other context, or show false, leaves the dialog off.
        if (show && context instanceof Activity) {
            progressActivity = (Activity) context;
            progressMsg = msg;
        }
        return this;
    }

    /** Adds the common fields and the sign; the parameters are final after this. */
    public HttpUtils build() {
        if (signKey != null) {
            params.put("appid", BaseInfo.gAppId);
            params.put("channelid", BaseInfo.gChannelId);
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            if (!TextUtils.isEmpty(BaseInfo.tempPhpsessid)) params.put("phpsessid", BaseInfo.tempPhpsessid);
            // An earlier sign is removed so that it is not part of the string being signed.
            params.remove("sign");
            // The signed string has the parameters sorted by key as k=v&k=v, with the key
            // appended; with only do=pay and appid=7 it is appid=7&do=pay followed by the key.
            // Values are signed before URL encoding.
            params.put("sign", MD5.getMD5String(SignUtils.getMapStr(params) + signKey));
        }
        return this;
    }

    public void execute(final Callback callback) {
        // Shown on the calling thread before the work starts, so execute should be called on the
        // main thread when a dialog is requested.
        if (progressActivity != null) LoadingDialog.showDialogForLoading(progressActivity, progressMsg);
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                final String body = request();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before the callback runs; a null body from a failed
                        // request is passed on as well.
                        if (progressActivity != null) LoadingDialog.cancelDialogForLoading();
                        callback.onAfter(body);
                    }
                });
            }
        });
    }

    public void executeSync(Callback callback) {
        // Blocks the calling thread for the whole request; on the main thread Android refuses the
        // network call, and request catches that and reports null.
        callback.onAfter(request());
    }

    /** The answer's body, or null when the server cannot be reached. */
    private String request() {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            boolean shortConnect = connectType == HttpActionParams.shortConnectClient;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(shortConnect ? 5000 : 15000);
            conn.setReadTimeout(shortConnect ? 5000 : 15000);
            // Asks the server to close the connection after this answer instead of keeping it for
            // reuse.
            if (shortConnect) conn.setRequestProperty("Connection", "close");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and above read the error stream, so an error page comes back as the
            // body rather than null; getErrorStream may be null, which the loop below allows.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("http " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
