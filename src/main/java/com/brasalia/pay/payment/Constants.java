package com.brasalia.pay.payment;

/**
 * 程序常量
 */
public class Constants
{
	/** 传递给支付功能函数的 充值参数 */
	public static final String BUNDLE_KEY_PAYPARAMS = "BUNDLE_KEY_PAYPARAMS";
	/** 传递给支付功能函数的 订单编号 */
	public static final String BUNDLE_KEY_ORDERNO = "BUNDLE_KEY_ORDERNO";

	/** 发送短信SDK的Action */
	public static final String ACTION_SEND_SMS_MFSDK = "pay.mykj.action.sms_send";
	/** 发送短信成功的orderno在sharedpreferences中的key */
	public static final String SP_KEY_ORDERNO_SENDSMS_SUCCESS = "orderno_sendsms_success";
	/** 支付请求key */
	public static final String PAY_REQUEST_KEY = "YOUR_PAY_REQUEST_KEY";

}
