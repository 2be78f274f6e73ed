/*
 * Checks what jsBridge.share hands to the share menu and what it reports back to JS. It also
 * checks that the YSDK screen capturer returns the window minus the status bar, and that each JS
 * notice escapes its argument. The share menu and WeChat platform used here come from the stubs,
 * where the wechat.openid system property decides whether the WeChat client counts as installed.
 * AppRun.start runs again before each share case, so each case sees its own log and JS lists.
 */
package com.brasalia.game.ddz;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.brasalia.pay.utils.jsBridge;
import com.tencent.ysdk.api.YSDKApi;

import java.util.Arrays;
import java.util.Collections;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Share, the screenshot for YSDK and the notices to JS. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The share request JSON; the later cases edit it by string replacement.
     */
    private static final String SHARE =
            "{\"content\":\"来玩斗地主\",\"imgUrl\":\"/sdcard/shot.png\",\"query\":\"http://game.example/?r=1\",\"screenShot\":true}";

    @Test
    public void shareSendsContentAndReportsTheOutcome() {
        AppRun.start();
        // A non-empty wechat.openid makes the stub WeChat client count as installed, so the share
        // completes with code 1 and the 分享成功 toast.
        System.setProperty("wechat.openid", "wxOpen1");
        jsBridge.share(SHARE);
        assertEquals(Collections.singletonList("share text=来玩斗地主 title=名游斗地主 image=/sdcard/shot.png url=http://game.example/?r=1"),
                AppRun.log(OnekeyShare.TAG));
        assertEquals(Collections.singletonList("cc.mykj.javaToJs.shareCallBack(\"1\")"), AppRun.js());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // no WeChat client: the share fails
        AppRun.start();
        jsBridge.share(SHARE.replace("\"screenShot\":true", "\"screenShot\":false").replace("http://game.example/?r=1", ""));
        // An empty query reaches the menu as url=null.
        assertEquals(Collections.singletonList("share text=来玩斗地主 title=名游斗地主 image=/sdcard/shot.png url=null"),
                AppRun.log(OnekeyShare.TAG));
        assertEquals(Collections.singletonList("cc.mykj.javaToJs.shareCallBack(\"2\")"), AppRun.js());

        // a key missing: nothing is shared
        AppRun.start();
        // screenShot is the missing key here, while content, imgUrl and query are all present.
        jsBridge.share("{\"content\":\"x\",\"imgUrl\":\"y\",\"query\":\"\"}");
        assertEquals(Collections.emptyList(), AppRun.log(OnekeyShare.TAG));
        assertEquals(Collections.emptyList(), AppRun.js());
    }

    @Test
    public void screenshotIsTheWindowWithoutTheStatusBar() {
        MainActivity activity = AppRun.start();
        Bitmap shot = YSDKApi.getScreenCapturer().caputureImage();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        assertEquals(metrics.widthPixels, shot.getWidth());
        // Subtracting the visible frame's top removes the status bar from the display height.
        assertEquals(metrics.heightPixels - frame.top, shot.getHeight());
    }

    @Test
    public void noticesReachJsEscaped() {
        AppRun.start();
        // One quote and one backslash, which every notice that passes a string must escape for a
        // JS string literal.
        String odd = "a\"b\\c";
        jsBridge.sendTokenToJS(odd);
        jsBridge.sendUserInfoJS(odd);
        jsBridge.sendInitSDK();
        jsBridge.sendLoginFail();
        jsBridge.sendPayCallBack(odd);
        jsBridge.sendShareCallBack("1");
        jsBridge.sendVideoStatus(odd);
        jsBridge.sendChangeLogin();
        // getUserInfo is called with no argument even though sendUserInfoJS received a string.
        assertEquals(Arrays.asList(
                "cc.mykj.javaToJs.getLoginToken(\"a\\\"b\\\\c\")",
                "cc.mykj.javaToJs.getUserInfo()",
                "cc.mykj.javaToJs.compInitSDK()",
                "cc.mykj.javaToJs.LoginFail()",
                "cc.mykj.javaToJs.payCallBack(\"a\\\"b\\\\c\")",
                "cc.mykj.javaToJs.shareCallBack(\"1\")",
                "cc.mykj.javaToJs.videoGGCallBack(\"a\\\"b\\\\c\")",
                "cc.mykj.javaToJs.loginOutBySdk()"), AppRun.js());
    }
}
