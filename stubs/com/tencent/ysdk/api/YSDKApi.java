/*
 * Answers login, user queries and payment locally from system properties and the static payAnswer
 * field, and posts each answer to the main looper, where YSDK would talk to Tencent's servers.
 * With the qq.* or wechat.* properties set, login succeeds at once.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;

/**
 * Stand-in for Tencent's YSDK sign-in and billing (stubs/, see README). The QQ or WeChat account
 * that a person would log in with comes from system properties qq.* or wechat.* (openid,
 * nickname, gender, city, province, picture, token, pf, pfkey); with no openid set, the platform's
 * client counts as not installed. Every listener call comes later on the main thread.
 */
public class YSDKApi {
    public static final String TAG = "YSDKApi";

    /** What buyGoods answers; null: the person did not pay (payState 1, cancelled). */
    public static PayRet payAnswer;

    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static IScreenImageCapturer screenCapturer;
    private static ePlatform loggedIn;

    /**
     * This lifecycle hook and the ones below it have empty bodies here, so they track nothing.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void handleIntent(Intent intent) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static UserListener getUserListener() {
        return userListener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static BuglyListener getBuglyListener() {
        return buglyListener;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        screenCapturer = capturer;
    }

    public static IScreenImageCapturer getScreenCapturer() {
        return screenCapturer;
    }

    private static String account(ePlatform platform, String key) {
        return System.getProperty((platform == ePlatform.QQ ? "qq." : "wechat.") + key, "");
    }

    private static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void login(final ePlatform platform) {
        final UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.val();
        if (account(platform, "openid").isEmpty()) {
            // as on a phone without the platform's app
            ret.ret = 1;
            ret.flag = platform == ePlatform.QQ ? 1004 : 2000;
        } else {
            loggedIn = platform;
            getLoginRecord(ret);
        }
        later(new Runnable() {
            @Override
            public void run() {
                userListener.OnLoginNotify(ret);
            }
        });
    }

    public static void logout() {
        loggedIn = null;
    }

    public static void getLoginRecord(UserLoginRet ret) {
        if (loggedIn == null) {
            ret.ret = 1;
            ret.flag = 3100;
            return;
        }
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = loggedIn.val();
        ret.open_id = account(loggedIn, "openid");
        ret.pf = account(loggedIn, "pf");
        ret.pf_key = account(loggedIn, "pfkey");
        ret.token = account(loggedIn, "token");
    }

    public static void queryUserInfo(ePlatform platform) {
        final UserRelationRet ret = new UserRelationRet();
        ret.platform = platform.val();
        if (platform == loggedIn) {
            PersonInfo person = new PersonInfo();
            person.openId = account(platform, "openid");
            person.nickName = account(platform, "nickname");
            person.gender = account(platform, "gender");
            person.city = account(platform, "city");
            person.province = account(platform, "province");
            person.pictureSmall = person.pictureMiddle = person.pictureLarge = account(platform, "picture");
            ret.persons.add(person);
        } else {
            ret.flag = 3100;
            ret.msg = "not logged in";
        }
        later(new Runnable() {
            @Override
            public void run() {
                userListener.OnRelationNotify(ret);
            }
        });
    }

    /**
     * Opens no payment screen, unlike YSDK; it answers at once with payAnswer, or with payState 1
     * when that field is null.
     */
    public static void buyGoods(String zoneId, String goodsTokenUrl, byte[] appResData, String ysdkExt,
            final PayListener listener) {
        Log.i(TAG, "buyGoods zoneId=" + zoneId + " goodsTokenUrl=" + goodsTokenUrl + " ysdkExt=" + ysdkExt
                + " appResData=" + appResData.length + " bytes");
        PayRet ret = payAnswer;
        if (ret == null) {
            ret = new PayRet();
            ret.payState = 1;
            ret.extendInfo = ysdkExt;
        }
        final PayRet answer = ret;
        later(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(answer);
            }
        });
    }
}
