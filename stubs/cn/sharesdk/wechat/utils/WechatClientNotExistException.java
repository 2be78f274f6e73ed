package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's "WeChat not installed" error (stubs/, see README). With no message,
 * toString() is exactly the class name.
 */
public class WechatClientNotExistException extends Exception {
}
