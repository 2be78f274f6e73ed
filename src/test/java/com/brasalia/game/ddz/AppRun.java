/*
 * Test helper that resets the app's static state to what a new process would hold, builds
 * MainActivity through Robolectric's full lifecycle, and reads back the logcat lines captured by
 * ShadowLog. Each read first drains the main looper so that posted work has run. Scripts sent to
 * the game are recovered from the log tag of the Cocos2dx bridge.
 */
package com.brasalia.game.ddz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasalia.congfig.AppConfig;
import com.brasalia.pay.sdk.MingyouSdkWrapper;
import com.brasalia.pay.utils.DeviceHelper;
import com.brasalia.pay.utils.Global;
import com.brasalia.pay.utils.jsBridge;
import com.tencent.ysdk.api.YSDKApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does, in a fresh process state, and reads what reached the game. */
final class AppRun {
    private AppRun() {
    }

    /** Clears what a process restart clears, then creates, starts and resumes MainActivity. */
    static MainActivity start() {
        // Runs any tasks left on the main looper by an earlier start before the reset, so they
        // can't write into the cleared fields afterwards.
        idle();
        jsBridge.mContext = null;
        jsBridge.bridge = null;
        jsBridge.listen = null;
        Global.mainActivity = null;
        AppConfig.userInfo = "";
        AppConfig.openId = "";
        AppConfig.isCacheLog = false;
        AppConfig.config_ip = AppConfig.config_port = AppConfig.config_ipList = "";
        Arrays.fill(AppConfig.accountList, null);
        DeviceHelper.mac_address = "";
        MingyouSdkWrapper.loginType = "-1";
        YSDKApi.logout();
        YSDKApi.payAnswer = null;
        // Drops the per-platform account values that tests set as system properties, so no login
        // carries over into the next run.
        for (String key : new String[] {"openid", "nickname", "gender", "city", "province", "picture", "token", "pf", "pfkey"}) {
            System.clearProperty("qq." + key);
            System.clearProperty("wechat." + key);
        }
        // Clearing the log here makes js() and log() report only what this run produced.
        ShadowLog.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts that the shell sent to the game, in order. */
    static List<String> js() {
        // Drains the looper first so that scripts posted to the main thread are included.
        idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    static List<String> log(String tag) {
        idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }
}
