/*
 * Static helpers that post form data with HttpURLConnection and hand the reply string to an
 * AbstractCrashCallback. doPost sends the map as a URL-encoded body, reads the whole response as a
 * UTF-8 string and calls onAfter with it. Every outcome, including a failed connection, therefore
 * goes through that callback's ret checks. init separately builds a static map of app, device,
 * hardware and user fields, signed with the app key and the current time.
 */
package com.fendatro.sdk.utils.crash;

import android.content.Context;

import com.fendatro.SDK;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.MD5;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.IdentityHashMap;
import java.util.Map;

public class CrashHttpUtils {
    /**
     * Static map replaced on every init call; it holds the last map built.
     */
    static Map<String, String> params;

    private static Map<String, String> init() {
        Context context = BaseInfo.gContext;
        String appid = BaseInfo.gAppId;
        long time = System.currentTimeMillis() / 1000;
        String md5Keys = BaseInfo.gAppKey + time;
        // The sign is the MD5 of the app key followed by the time in seconds. For example, key "k"
        // at time 100 hashes "k100".
        String sign = MD5.getMD5String(md5Keys);//md5
        // Keys are compared by reference. The two "mtype" puts use the same interned literal, so
        // the second replaces the first with the same value.
        params = new IdentityHashMap<>();
        params.put("time",time+"");
        params.put("sign",sign);
        params.put("os", "android");
        params.put("millisecond", System.currentTimeMillis() + "");
        params.put("appid",appid);
        params.put("agent_id",CommonUtils.getAgentId(BaseInfo.gContext));
        params.put("site_id",CommonUtils.getSiteId(BaseInfo.gContext));
        params.put("version", "1.1.5");
        params.put("sdk_version", "1.1.5");
        params.put("devicebrand", SystemUtil.getDeviceBrand());
        params.put("model", SystemUtil.getSystemModel());
        params.put("system_version", SystemUtil.getSystemVersion());
        params.put("mnos", "" + SystemUtil.getNetwordType(BaseInfo.gContext));
        params.put("mtype", BaseInfo.gChannelId);
        params.put("uuid", CommonUtils.getDeviceParams(BaseInfo.gContext));
        params.put("oaid", BaseInfo.gOAId);
        params.put("app_version", CommonUtils.getVersion(BaseInfo.gContext));
        params.put("sdk_version_code",CommonUtils.getSdkVersionInt());
        params.put("game_version_code",CommonUtils.getVersionInt(BaseInfo.gContext));
        params.put("phpsessid",BaseInfo.tempPhpsessid);
        params.put("mtype",BaseInfo.gChannelId);
        params.put("memory",com.fendatro.sdk.utils.MobileInfoUtil.getRamTotalMemory());
        params.put("remain_memory",com.fendatro.sdk.utils.MobileInfoUtil.getRamAvailableMemory(context));
        params.put("cpu_name",com.fendatro.sdk.utils.MobileInfoUtil.getCpuHardWare());
        params.put("cpu_max_frequency",com.fendatro.sdk.utils.MobileInfoUtil.getCpuMaxFrep());
        params.put("cpu_count",com.fendatro.sdk.utils.MobileInfoUtil.getCpuCores()+"");
        params.put("disk_size",com.fendatro.sdk.utils.MobileInfoUtil.getRomTotalMemory());
        params.put("remain_disk_size",com.fendatro.sdk.utils.MobileInfoUtil.getRomAvailableMemory());
        params.put("resolution", com.fendatro.sdk.utils.MobileInfoUtil.getScreenResolution(context));
        // User id and name are added only when a user is logged in.
        if(SDK.getInstance().getUser() != null){
            params.put("user_id",  SDK.getInstance().getUser().getUserID() + "" );
            params.put("user_name",SDK.getInstance().getUser().getUsername());
        }
        return params;
    }


    public static void doPost(String loginDetailurl, Map<String, String> formParams, AbstractCrashCallback abstractCallback) {

        // A null stream from a failed request gives a null result, which onAfter reports as error
        // 10011.
        InputStream stream = doPostAndGetStream(loginDetailurl, formParams);

        String result = streamToString(stream, "utf-8");// Stream 转成 string
        abstractCallback.onAfter(result);
    }
    /*
         * 服务器请求入口
         */
    private static InputStream doPostAndGetStream(final String uri, Map<String, String> params) {

        InputStream stream = null;
        try {
            URL url = new URL(uri);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // 设置链接的超时时间
            connection.setConnectTimeout(1500);
            // Connecting and reading are each limited to 1.5 s, so a slow server ends in a null
            // stream rather than a long wait.
            connection.setReadTimeout(1500);
            // 可以打开流
            connection.setDoInput(true);
            // 写入流
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // 拼接post参数 如name=xxx&path=ddddd&filename=ddd.png
            StringBuffer sb = new StringBuffer();
            // The body is written as key=value pairs joined with '&', each value URL-encoded. For
            // example, {a=1, b=2} gives "a=1&b=2".
            for (Map.Entry<String, String> m : params.entrySet()) {
                // Keys are written as given. A null value is sent as the text "null".
                sb.append(m.getKey()).append("=").append(URLEncoder.encode(String.valueOf(m.getValue()), "UTF-8")).append("&");
            }
            // Removes the trailing '&'. An empty map makes this throw, and the catch below turns
            // that into a null stream.
            sb.deleteCharAt(sb.length() - 1);
            connection.getOutputStream().write(sb.toString().getBytes());
            // 获取服务器返回的响应数据的流
            stream = connection.getInputStream();
        } catch (Exception e) {

        }
        // Any exception, from a bad URL to an error status on getInputStream, is swallowed and
        // null is returned.
        return stream;
    }


    /*
         * 将Stream 转成 String
         */
    private static String streamToString(InputStream stream, String charsetName) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        String resultString = null;
        if (stream == null) {
            Log.i("resultString = " + resultString);
            return resultString;
        }
        try {
            // Reads 1024-byte chunks until read returns -1, then decodes all bytes at once with
            // the given charset.
            while ((len = stream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();

            resultString = new String(data, charsetName);
        } catch (IOException e) {

            // After a read error the result stays null.
            e.printStackTrace();
        }
        Log.i("resultString = "+resultString);
        return resultString;

    }

}
