/*
 * Receives the pay result as one of PayConfig's flag strings.
 */
package com.brasalia.pay.utils;

/**
 * 支付结果回调
 */
public interface payCallBackListen {
    void payCallBack(String flag);
}
