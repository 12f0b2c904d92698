/*
 * Builds the game URL that MainActivity loads after login from the fixed base b_url, the current
 * time in seconds, app and channel values from BaseInfo, device details from SystemUtil and
 * CommonUtils, and the logged-in user's token, name and id.
 */
package com.fendatro.wanzih5.utils;

import android.app.Activity;
import android.net.Uri;

import com.fendatro.sdk.model.SDKUser;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.net.utilss.MD5;
import com.fendatro.sdk.utils.CommonUtils;
import com.fendatro.sdk.utils.SystemUtil;

public class UrlUtils {

    /**
     * The URL is the base, then "/" plus the time in seconds, then the query. The token and the user
     * name are URL-encoded.
     */
    public static String getUrl(Activity activity,SDKUser sdkUserInfo){
        StringBuffer sb = new StringBuffer(b_url);

        // Integer division truncates, so 5,999 ms gives 5; this one value is used in the path, the
        // time parameter and the sign.
        long time = System.currentTimeMillis()/1000;
        String methodname = "/" + time;
        sb.append(methodname);
        sb.append("?").append("appid=").append(BaseInfo.gAppId);
        sb.append("&").append("time=").append(time);
        // The sign is the MD5 string of the app key with the time digits appended, for example key
        // K and time 5 hash "K5".
        sb.append("&").append("sign=").append(MD5.getMD5String(BaseInfo.gAppKey+time));
        sb.append("&").append("os=").append("android");
        sb.append("&").append("devicebrand=").append(SystemUtil.getDeviceBrand());
        sb.append("&").append("model=").append(SystemUtil.getSystemModel());
        sb.append("&").append("system_version=").append(SystemUtil.getSystemVersion());
        sb.append("&").append("mnos=").append(SystemUtil.getNetwordType(activity));
        sb.append("&").append("mtype=").append(BaseInfo.gChannelId);
        sb.append("&").append("uuid=").append(CommonUtils.getDeviceParams(activity));
        sb.append("&").append("app_version=").append(CommonUtils.getVersion(activity));
        // A null user throws NullPointerException here, before any URL is returned.
        sb.append("&").append("phpsessid=").append(Uri.encode(sdkUserInfo.getToken()));
        sb.append("&").append("agent_id=").append(CommonUtils.getAgentId(activity));
        sb.append("&").append("site_id=").append(CommonUtils.getSiteId(activity));
        sb.append("&").append("uname=").append(Uri.encode(sdkUserInfo.getUsername()));
        sb.append("&").append("uid=").append(sdkUserInfo.getUserID());
        // adid and turn are sent with empty values.
        sb.append("&").append("adid=");
        sb.append("&").append("turn=");
        sb.append("&").append("g_ext");
        // A fixed literal, not read from BuildConfig.
        sb.append("&").append("sdk_version=").append("1.1.5");
        return sb.toString();
    }

    private static String b_url = "https://h5.game-portal.example/h_g";
}
