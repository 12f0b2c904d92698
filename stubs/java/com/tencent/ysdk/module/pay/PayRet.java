// Stand-in for YSDK's pay result (billing service, not rebuilt).
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret = -1;
    public int flag;
    public int payState = -1;
}
