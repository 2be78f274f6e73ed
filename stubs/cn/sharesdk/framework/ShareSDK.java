package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's entry point (stubs/, see README).
 */
public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
