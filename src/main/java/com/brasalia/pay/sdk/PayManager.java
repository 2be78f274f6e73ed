/*
 * Routes a purchase to a payment class chosen by name and called through reflection. The game
 * first calls getParameter code that fills PLIST_TABLE, and getInstance stores the context that
 * each payment's getInstance receives. dispatchSDKPurchase stores the content in the shared
 * PayParamsSuper and looks up payID. It then loads the matching class and calls
 * getInstance(Context), analytical(PayParamsSuper) and setPayCallBackListen in that order. An
 * unknown payID does nothing, and a reflection failure reports ERROR to jsBridge.
 */
package com.brasalia.pay.sdk;

import android.content.Context;

import com.brasalia.pay.payment.PayParamsSuper;
import com.brasalia.pay.utils.LogUtil;
import com.brasalia.pay.utils.PayConfig;
import com.brasalia.pay.utils.jsBridge;
import com.brasalia.pay.utils.payCallBackListen;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Description：针对现在存在的多种计费方式，进行管理和调用
 * 调用时，先将需要计费的字符串在游戏中定义好，在PAY_LIST_CONFIG中注册
 * 调用时，传入相应的字符串即可
 */
public class PayManager {

    private static PayManager instance=null;
    /**
     * Maps a paysign to a class name in com.brasalia.pay.payment. It is filled by
     * MingyouSdkWrapper.getPayParameter.
     */
    public static final Hashtable<String, String> PLIST_TABLE = new Hashtable<String, String>();
    /**
     * One object is reused for every purchase; each dispatch overwrites its response content.
     */
    public static PayParamsSuper payParamsSuper=null;
    /**
     * Static and null until getInstance is called; it is passed unchanged to the payment class.
     */
    private static Context mContext;
    public static PayManager getInstance(Context context){
        mContext=context;
        if(instance==null){
            instance=new PayManager();
        }
        return instance;
    }

    /*根据传入的计费字符串，进行相应的解析分发*/
    public static void dispatchSDKPurchase(String payID, String content){
        if(payParamsSuper==null){
            payParamsSuper=new PayParamsSuper();
        }
        LogUtil.d("PLIST_TABLE："+PLIST_TABLE.toString());
        LogUtil.d("payID: " + payID);
        LogUtil.d("PLIST_TABLE.containsKey(paysignStr): " + PLIST_TABLE.containsKey(payID));

        payParamsSuper.getResponse().setContent(content);
       // 具体的支付类
        if(PLIST_TABLE.containsKey(payID)){
            // A table value of "MidasPayment" gives com.brasalia.pay.payment.MidasPayment.
            String payClassName="com.brasalia.pay.payment."+PLIST_TABLE.get(payID);
            LogUtil.d("Pay_className："+payClassName);
            try {
                Class<?> payClass=Class.forName(payClassName);
                /*java反射*/
                Method getInstance=payClass.getMethod("getInstance",Context.class) ;
                Method analytical=payClass.getMethod("analytical",PayParamsSuper.class);
                Method setPayCallBackListen=payClass.getMethod("setPayCallBackListen",payCallBackListen.class);
                // getInstance is static, so the receiver passed to invoke is ignored.
                Object payment=getInstance.invoke(payClass,mContext);
                analytical.invoke(payment,payParamsSuper);
                // Every flag the payment reports is passed on to the JS side through jsBridge.
                setPayCallBackListen.invoke(payment,new payCallBackListen() {
                    @Override
                    public void payCallBack(String flag) {
                        jsBridge.sendPayCallBack(flag);
                    }
                });

            } catch (Exception e) {
                LogUtil.d("Exception xxx" + e.toString());
                e.printStackTrace();
                jsBridge.sendPayCallBack(PayConfig.ERROR);
            }

        }
    }

}
