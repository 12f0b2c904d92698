// Stand-in for YSDK's pay listener (billing service, not rebuilt).
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
