// Stand-in for YSDK's wake-up result (sign-in service, not rebuilt).
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
}
