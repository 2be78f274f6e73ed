package com.tencent.ysdk.module.pay;

/**
 * Stand-in for YSDK's pay listener (stubs/, see README).
 */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
