/*
 * Robolectric tests of the login paths started by jsBridge.thirdLogin, where "1" is used with QQ
 * accounts and "2" with WeChat, plus wake-up notices, logout, exit and the crash note. Account
 * data is fed in through system properties, and results are read from the scripts sent to the
 * game, the user info JSON, toasts and the openId kept in preferences. The official channel is
 * chosen by rewriting CHANNEL_ID in the package meta-data before AppRun.start.
 */
package com.brasalia.game.ddz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.brasalia.congfig.AppConfig;
import com.brasalia.pay.utils.jsBridge;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login, wake-up, logout and exit, as the scripts and the SDKs start them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Returns null when no openId is saved, which the tests use to check that a failed or
     * logged-out session cleared it.
     */
    private static String storedOpenId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("openId", Context.MODE_PRIVATE)
                .getString("openId", null);
    }

    /**
     * Sets the fields one platform's login returns. Nickname and token are derived from the
     * openId, so wxOpen1 gives "Nick wxOpen1" and "token-wxOpen1".
     */
    private static void account(String platform, String openId, String gender) {
        System.setProperty(platform + ".openid", openId);
        System.setProperty(platform + ".nickname", "Nick " + openId);
        System.setProperty(platform + ".gender", gender);
        System.setProperty(platform + ".city", "Shenzhen");
        System.setProperty(platform + ".province", "Guangdong");
        System.setProperty(platform + ".token", "token-" + openId);
    }

    /** The shipped channel setting, changed where the app reads it. */
    private static void shipChannel(String channelId) {
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package info that Robolectric's package manager hands out, so the meta-data
        // read at the next start holds the new CHANNEL_ID.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL_ID", channelId);
    }

    private static void startOfficialChannel() {
        shipChannel("20040003");
        AppRun.start();
    }

    @Test
    public void officialChannelLogsInWithWechat() throws Exception {
        startOfficialChannel();
        // On this channel the WeChat gender "0" is reported as "1", and only compInitSDK reaches
        // the game, with no getLoginToken script.
        account("wechat", "wxOpen1", "0");
        jsBridge.thirdLogin("2");
        assertEquals(Collections.singletonList("cc.mykj.javaToJs.compInitSDK()"), AppRun.js());
        JSONObject user = new JSONObject(jsBridge.getUserInfo());
        assertEquals("Nick wxOpen1", user.getString("nick_name"));
        assertEquals("1", user.getString("gender"));
        assertEquals("Shenzhen", user.getString("city"));
        assertEquals("Guangdong", user.getString("provice"));
        assertEquals("wxOpen1", user.getString("openId"));
        assertEquals("2", user.getString("loginType"));
    }

    @Test
    public void officialChannelWithoutWechatAsksToInstallIt() {
        startOfficialChannel();
        jsBridge.thirdLogin("2");
        assertEquals(Collections.emptyList(), AppRun.js());
        assertEquals("请检查是否安装微信客户端后重试", ShadowToast.getTextOfLatestToast());
        // Without a WeChat account nothing is sent to the game, and user info stays an empty
        // string rather than an empty JSON object.
        assertEquals("", jsBridge.getUserInfo());
    }

    @Test
    public void qqLoginThroughYsdk() throws Exception {
        AppRun.start();
        account("qq", "qqOpen1", "女");
        jsBridge.thirdLogin("1");
        // getLoginToken with the openId comes before compInitSDK. The openId is kept in the openId
        // preferences, and the token becomes AppConfig.openkey.
        assertEquals(Arrays.asList("cc.mykj.javaToJs.getLoginToken(\"qqOpen1\")", "cc.mykj.javaToJs.compInitSDK()"),
                AppRun.js());
        assertEquals("qqOpen1", storedOpenId());
        assertEquals("token-qqOpen1", AppConfig.openkey);
        JSONObject user = new JSONObject(jsBridge.getUserInfo());
        assertEquals("Nick qqOpen1", user.getString("nick_name"));
        // QQ's gender text "女" comes back as the number 2, while "男" in the WeChat case below
        // gives 1.
        assertEquals(2, user.getInt("gender"));
        assertEquals("1", user.getString("loginType"));
    }

    @Test
    public void ysdkLoginBranches() throws Exception {
        // WeChat through YSDK
        AppRun.start();
        account("wechat", "wxOpen2", "男");
        jsBridge.thirdLogin("2");
        assertEquals(Arrays.asList("cc.mykj.javaToJs.getLoginToken(\"wxOpen2\")", "cc.mykj.javaToJs.compInitSDK()"),
                AppRun.js());
        assertEquals(AppConfig.LOGIN_TYPE_WX, AppConfig.loginType);
        assertEquals(1, new JSONObject(jsBridge.getUserInfo()).getInt("gender"));

        // a stored openId logs in at once, without YSDK's login screen
        assertEquals("wxOpen2", storedOpenId());
        // The log is cleared without restarting, so the saved openId stays. The script is read
        // without draining the looper, so getLoginToken must be sent during the thirdLogin call
        // itself.
        ShadowLog.clear();
        jsBridge.thirdLogin("2");
        assertEquals("cc.mykj.javaToJs.getLoginToken(\"wxOpen2\")",
                ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).get(0).msg);

        // no QQ client: LoginFail, stored openId cleared
        AppRun.start();
        // After the restart no qq properties are set, so QQ login fails and the openId saved by
        // the WeChat run is removed, since AppRun.start leaves preferences alone.
        jsBridge.thirdLogin("1");
        assertEquals(Collections.singletonList("cc.mykj.javaToJs.LoginFail()"), AppRun.js());
        assertNull(storedOpenId());

        // no WeChat client
        AppRun.start();
        jsBridge.thirdLogin("2");
        assertEquals(Collections.singletonList("cc.mykj.javaToJs.LoginFail()"), AppRun.js());
        assertEquals("手机未安装微信，请安装后重试", ShadowToast.getTextOfLatestToast());

        // a stored openId that YSDK has no login record for: LoginFail, openId cleared
        RuntimeEnvironment.getApplication().getSharedPreferences("openId", Context.MODE_PRIVATE)
                .edit().putString("openId", "stale").commit();
        // This start keeps the "stale" openId written just above, because AppRun.start doesn't
        // touch preferences.
        AppRun.start();
        jsBridge.thirdLogin("1");
        assertEquals(Collections.singletonList("cc.mykj.javaToJs.LoginFail()"), AppRun.js());
        assertNull(storedOpenId());
    }

    @Test
    public void wakeupLogsOutButFor3302And3303() {
        AppRun.start();
        // Flags 3302 and 3303 send nothing, while 3301 and 0 each send one LoginFail, giving two
        // scripts in all.
        for (int flag : new int[] {3302, 3303, 3301, 0}) {
            WakeupRet ret = new WakeupRet();
            ret.flag = flag;
            YSDKApi.getUserListener().OnWakeupNotify(ret);
        }
        assertEquals(Arrays.asList("cc.mykj.javaToJs.LoginFail()", "cc.mykj.javaToJs.LoginFail()"), AppRun.js());
    }

    @Test
    public void logoutForgetsTheLogin() {
        AppRun.start();
        account("qq", "qqOpen3", "男");
        jsBridge.thirdLogin("1");
        AppRun.idle();
        assertEquals("qqOpen3", storedOpenId());

        // Logout removes both the saved openId and YSDK's login record, so getLoginRecord then
        // reports a nonzero ret.
        jsBridge.thridLoginOut();
        assertNull(storedOpenId());
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        assertTrue(record.ret != 0);
    }

    @Test
    public void exitEndsTheGame() {
        MainActivity activity = AppRun.start();
        // exitLogin finishes the activity through the exit path, which the test checks with
        // isFinishing.
        jsBridge.exitLogin();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crashNoteIsDated() {
        AppRun.start();
        String note = YSDKApi.getBuglyListener().OnCrashExtMessageNotify();
        // Only the fixed text, the date and the following space are compared, leaving whatever
        // comes after free.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(note, note.startsWith("new Upload extra crashing message for bugly on " + today + " "));
    }
}
