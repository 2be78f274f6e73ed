/*
 * Starts a YSDK buyGoods purchase from a JSON order and reports the result as a PayConfig flag
 * string to a registered listener. A caller gets the shared instance with getInstance, which
 * stores the given context as the Activity, and then calls analytical. analytical reads zoneId,
 * goodsTokenUrl and ysdkExt from the "content" object and passes them to callPayment. callPayment
 * encodes a drawable as PNG bytes and calls YSDKApi.buyGoods. OnPayNotify later maps the result
 * fields to SUCCESS, CANCEL or ERROR through sendCallBackFlag.
 */
package com.brasalia.pay.payment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brasalia.game.R;
import com.brasalia.pay.utils.PayConfig;
import com.brasalia.pay.utils.payCallBackListen;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Description：米大师计费方式
 */
@SuppressWarnings("ALL")
public class MidasPayment {

    private static final String TAG = "MidasPayment";
    /**
     * Created on the first getInstance call and reused after that; each call replaces mContext.
     */
    private static MidasPayment instance = null;
    /**
     * Must be an Activity because getInstance casts to it; callPayment reads resources from it.
     */
    private Activity mContext;

    /**
     * May be null; sendCallBackFlag then only logs the flag.
     */
    private payCallBackListen listen;
    public void setPayCallBackListen(payCallBackListen listen){
        this.listen=listen;
    }

    /*单件*/
    private MidasPayment() {
    }

    /*获取单例对象*/
    public static MidasPayment getInstance(Context context) {
        if (instance == null) {
            instance = new MidasPayment();
        }
        // A context that is not an Activity makes this cast throw ClassCastException.
        instance.mContext=(Activity) context;

        return instance;
    }

    public void initPayment(Activity context) {
    }

    /*解析json*/
    public void analytical(PayParamsSuper payParams) {
        String json = payParams.getResponse().getContent();
        Log.d(TAG, "analytical: " + json);
        try {
            final JSONObject jObject = new JSONObject(payParams.getResponse().getContent());
            Log.d("xxx", "jContent : " + jObject.toString());
            // Expects {"content":{"goodsTokenUrl":..,"ysdkExt":..,"zoneId":..}}; a missing key
            // makes getString throw and control goes to the catch.
            final JSONObject content = jObject.getJSONObject("content");

            String goodsTokenUrl = content.getString("goodsTokenUrl");
            String ordId = content.getString("ysdkExt");
            String zoneId = content.getString("zoneId");
            String appKey = "1";

            callPayment(zoneId, payParams, goodsTokenUrl, ordId, appKey);
        } catch (Exception e) {
            toast(e.toString());
            e.printStackTrace();
        }
    }

    /*米大师 计费*/
    private void callPayment(String zoneId, PayParamsSuper payParams, String goodsTokenUrl, String ordId, String appKey) {

        // PNG is lossless, so the quality value 100 has no effect; the bytes go to buyGoods as the
        // app resource image.
        byte[] appResData;
        {
            //游戏自己的图片资源
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sample_yuanbao);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            appResData = baos.toByteArray();
        }

        // The result arrives asynchronously in OnPayNotify, not as a return value of this call.
        YSDKApi.buyGoods(zoneId, goodsTokenUrl, appResData, ordId, new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {
                // When ret is 0, payState decides the flag: -1 and 2 give ERROR, 0 gives SUCCESS
                // and 1 gives CANCEL. Any other value sends no flag.
                if (ret.ret == 0) {
                    switch (ret.payState) {
                        case -1:
                            //状态异常需要查询余额来确定是否支付成功
                            sendCallBackFlag(PayConfig.ERROR);
                            toast("用户支付结果未知，建议查询余额：" + ret.toString());
                            break;
                        case 0:
                            //支付成功
                            sendCallBackFlag(PayConfig.SUCCESS);
                            Log.d(TAG, "OnPayNotify: 用户支付成功，支付金额" + ret.realSaveNum + ";使用渠道：" + ret.payChannel + ";发货状态：" + ret.provideState + ";业务类型：" + ret.extendInfo + ";建议查询余额：" + ret.toString());
                            break;
                        case 1:
                            //用户取消支付
                            sendCallBackFlag(PayConfig.CANCEL);
                            break;
                        case 2:
                            //支付异常，游戏内需要查询余额来确定支付是否成功
                            sendCallBackFlag(PayConfig.ERROR);
                            toast("支付异常" + ret.toString());
                            break;
                        default:
                            break;
                    }

                } else {
                    // Any non-zero ret reports ERROR, even flag 4001 (user cancel); the switch
                    // only chooses the log text.
                    sendCallBackFlag(PayConfig.ERROR);
                    switch (ret.flag) {

                        case 4001:
                            toast("用户取消支付：" + ret.toString());
                            break;
                        case 4002:
                            toast("支付失败，参数错误" + ret.toString());
                            break;
                        default:
                            toast("支付异常" + ret.toString());
                            break;

                    }
                }
            }
        });
    }

    /**
     * Writes only to the debug log and shows nothing on screen.
     */
    public void toast(String s) {
        Log.d(TAG, "toast: " + s);
    }
    /**
     * The flag is logged and then forwarded when a listener is set.
     */
    public void sendCallBackFlag(String flag){
        toast(flag);
        if(listen!=null){
            listen.payCallBack(flag);
        }
    }
}
