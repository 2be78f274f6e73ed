/*
 * Holds process-wide settings as public static, non-final fields with no methods or locking, so
 * any class can read or overwrite them at any time; strings start empty, flags false and sizes
 * zero.
 */
package com.brasalia.congfig;

public class AppConfig {

    public static String channelId = "";
    public static String childChannelId = "";

    public static String bThirdLogin = "";
    public static String userInfo = "";

    public static String share = "";
    public static String openId = "";
    public static String versionName = "";

    public static boolean isCacheLog = false;

    public static boolean isinit = false;

    /**
     * Unlike its neighbours this is a boxed Long with no initializer, so it starts null and
     * unboxing it before assignment throws NullPointerException.
     */
    public static Long haotime;

    public static String bThirdExit = "";
    public static String openkey = "";
    public static String pf = "";
    public static String pfkey = "";

    public static String config_ip = "";
    public static String config_port = "";
    public static String config_ipList = "";

    public static String loginType = "";

    public static boolean IsChangeViewSize = false;
    public static int webViewWidth = 0;
    public static int webViewHeight = 0;

    /**
     * Fixed at five slots, each starting null rather than empty.
     */
    public static String accountList[] = new String[5];

    /**
     * Codes are strings, so compare them with equals, not ==.
     */
    public static String LOGIN_TYPE_WX = "2";
    public static String LOGIN_TYPE_QQ = "1";

    public static String SHARE_SUCCESS = "1";
    public static String SHARE_FAIL = "2";

    public static String new_ver_app_md5 = "";

    /**
     * Six distinct int codes, 1 through 6.
     */
    public static int UPDATE_APP = 1;
    public static int SHOW_TOAST = 2;
    public static int READY_VIDEOGG = 3;
    public static int SHOW_VIDEOGG = 4;
    public static int SHOW_WEBDIALOG = 5;
    public static int CLOSE_WEBDIALOG = 6;


}
