/*
 * Robolectric tests of jsBridge.fastPay with the midas paysign. The content fields of the order
 * JSON reach YSDKApi's buyGoods, which logs them under YSDKApi.TAG, and the billing answer returns
 * to the game as a payCallBack script carrying a PayConfig flag. An answer placed in
 * YSDKApi.payAnswer before the call decides which flag is sent.
 */
package com.brasalia.game.ddz;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasalia.game.R;
import com.brasalia.pay.utils.PayConfig;
import com.brasalia.pay.utils.jsBridge;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** fastPay through PayManager and MidasPayment to YSDK's buyGoods. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The content object carries the three fields that buyGoods is logged with. A content holding
     * only zoneId, as in the second test, reaches no purchase.
     */
    private static final String ORDER =
            "{\"content\":{\"goodsTokenUrl\":\"/v1/goods/token42\",\"ysdkExt\":\"order42\",\"zoneId\":\"1\"}}";

    private static String payCallBack(String flag) {
        return "cc.mykj.javaToJs.payCallBack(\"" + flag + "\")";
    }

    @Test
    public void fastPayReachesBuyGoodsAndReportsTheAnswer() {
        MainActivity activity = AppRun.start();
        jsBridge.fastPay("midas", ORDER);

        // appResData is the sample_yuanbao image re-encoded as PNG at quality 100, so the expected
        // byte count is the size of this same encoding.
        Bitmap yuanbao = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sample_yuanbao);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        yuanbao.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(Collections.singletonList("buyGoods zoneId=1 goodsTokenUrl=/v1/goods/token42 ysdkExt=order42 appResData="
                + png.size() + " bytes"), AppRun.log(YSDKApi.TAG));
        // the stand-in answers unpaid: the person cancelled
        assertEquals(Collections.singletonList(payCallBack(PayConfig.CANCEL)), AppRun.js());
    }

    @Test
    public void unregisteredPaysignOrContentWithoutItsKeysPaysNothing() {
        AppRun.start();
        // An unknown paysign and a content missing its keys each stop before buyGoods, so neither
        // YSDK's log nor the game receives anything.
        jsBridge.fastPay("unregistered", ORDER);
        jsBridge.fastPay("midas", "{\"content\":{\"zoneId\":\"1\"}}");
        assertEquals(Collections.emptyList(), AppRun.log(YSDKApi.TAG));
        assertEquals(Collections.emptyList(), AppRun.js());
    }

    /**
     * Each call restarts the app so one answer's script can't mix into the next, and it returns
     * every script the game received.
     */
    private static List<String> answer(int ret, int payState, int flag) {
        AppRun.start();
        PayRet answer = new PayRet();
        answer.ret = ret;
        answer.payState = payState;
        answer.flag = flag;
        YSDKApi.payAnswer = answer;
        jsBridge.fastPay("midas", ORDER);
        return AppRun.js();
    }

    @Test
    public void billingAnswersMapToFlags() {
        // ret 0 with payState 0 gives SUCCESS, and payState -1 or 2 gives ERROR. payState 7 sends
        // no callback, and ret 1 with payState 1 and flag 4001 gives ERROR.
        assertEquals(Collections.singletonList(payCallBack(PayConfig.SUCCESS)), answer(0, 0, 0));
        assertEquals(Collections.singletonList(payCallBack(PayConfig.ERROR)), answer(0, -1, 0));
        assertEquals(Collections.singletonList(payCallBack(PayConfig.ERROR)), answer(0, 2, 0));
        assertEquals(Collections.emptyList(), answer(0, 7, 0));
        assertEquals(Collections.singletonList(payCallBack(PayConfig.ERROR)), answer(1, 1, 4001));
    }
}
