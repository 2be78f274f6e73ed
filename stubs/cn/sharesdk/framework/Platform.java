package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform (stubs/, see README). The WeChat account comes from system
 * properties wechat.* (openid, nickname, gender, city, province, picture); with no openid set,
 * the WeChat client counts as not installed. Listener calls come later on the main thread.
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int SHARE = 9;

    private final String name;
    private PlatformActionListener listener;
    private boolean authorized;

    Platform(String name) {
        this.name = name;
    }

    static String account(String key) {
        return System.getProperty("wechat." + key, "");
    }

    public String getName() {
        return name;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    public void SSOSetting(boolean disable) {
    }

    public boolean isClientValid() {
        return !account("openid").isEmpty();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void showUser(String account) {
        final HashMap<String, Object> res = new HashMap<String, Object>();
        if (isClientValid()) {
            authorized = true;
            res.put("openid", account("openid"));
            res.put("nickname", account("nickname"));
            res.put("sex", account("gender"));
            res.put("city", account("city"));
            res.put("province", account("province"));
            res.put("headimgurl", account("picture"));
        }
        report(listener, ACTION_USER_INFOR, res);
    }

    void report(final PlatformActionListener to, final int action, final HashMap<String, Object> res) {
        final boolean valid = isClientValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    to.onComplete(Platform.this, action, res);
                } else {
                    to.onError(Platform.this, action, new WechatClientNotExistException());
                }
            }
        });
    }

    /** Shares to this platform, as the share menu does once the person picks it. */
    public void share(PlatformActionListener to) {
        report(to, SHARE, new HashMap<String, Object>());
    }
}
