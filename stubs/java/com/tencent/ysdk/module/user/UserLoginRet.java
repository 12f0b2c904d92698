// Stand-in for YSDK's login result (sign-in service, not rebuilt): the fields this app reads.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag = -1;
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String accessToken = "";
    public String payToken = "";
    public String refreshToken = "";

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
