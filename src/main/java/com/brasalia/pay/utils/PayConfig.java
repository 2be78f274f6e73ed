package com.brasalia.pay.utils;

/**
 * 支付结果标志, sent to JS by payCallBack.
 */
public class PayConfig {

    public static String SUCCESS = "1";
    public static String ERROR = "2";
    public static String CANCEL = "3";
}
