package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK's WeChat platform name (stubs/, see README).
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
