/*
 * Starts an Alipay payment from server-supplied order content and turns the SDK's result string
 * into calls on the shared PayUtilsSuper. analytical stores the PayUtilsSuper in a static field,
 * and then callPayment runs the blocking PayTask on a worker thread. The worker posts the raw
 * result back through mHandler, which decides the outcome. getInstance must have been given an
 * Activity before paying, because the worker casts mContext to Activity.
 */
package com.brasalia.pay.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.brasalia.pay.PayParamsSuper;
import com.brasalia.pay.PayUtilsSuper;
import com.brasalia.pay.Result;
import com.brasalia.pay.utils.LogUtil;

/**
 * 支付宝支付
 * 
 */
public class AlixPayment {
    private static final String TAG = "AlixPayment";
    
    private static AlixPayment instance = null;    
    private static PayUtilsSuper payUtils = null;
    private static final int RQF_PAY = 1;

    private static final int RQF_LOGIN = 2;

    private static final int ALI_PAY = 3;
    private Context mContext = null;
    PayParamsSuper payParams = null;
    
    //Handler对象  
    Handler mHandler = new Handler() {  
            //处理消息方法  
            public void handleMessage(Message msg) { 
            	
            	PayParamsSuper p = (PayParamsSuper)msg.getData().get(Constants.BUNDLE_KEY_PAYPARAMS);
            	
                // A null result string skips parsing and is reported as Result(1012).
                if(msg.obj==null){
                	payUtils.showOrderResultDialog(mContext, new Result(1012),p);
        			return;
        		}
                
                AliResult result = new AliResult((String) msg.obj);
                switch (msg.what) {
                case RQF_PAY:
                case RQF_LOGIN: {
    					
                    // Result codes 4000, 6001 and 6002 go to the cancel-and-change-way path; any
                    // other code is shown as Result(2).
                    if(result.result_code.equals("4000")||
                       result.result_code.equals("6001")||
                       result.result_code.equals("6002")){
                        payUtils.handleUserCancelOrderWithChangeWay(mContext, p);
                    }else{
                        payUtils.showOrderResultDialog(mContext, new Result(2),p);
                    }
                    break;
                }
          
                default:
                    break;
            }
        }  
    };
    
    private AlixPayment() {
    }

    public static AlixPayment getInstance(Context context) {
        if (instance == null) {
        	instance = new AlixPayment();
        }
        // The singleton keeps only the latest context, so each call replaces the one an earlier
        // caller set.
        instance.mContext = context;
        return instance;
    }
    
    /**
     * 初始化支付SDK
     */
    public void initPayment() {        
    }
    
    /**
     * 调用支付
     */
    public void analytical(PayParamsSuper p, PayUtilsSuper payUtils) {
    	// Kept in a static field because mHandler reads it when the result arrives; a later call
    	// replaces it for any result still pending.
    	AlixPayment.payUtils = payUtils;
    	payParams = p;
        // 发起支付操作
    	callPayment(p);

    }
    
    
	/**
	 * call alipay.
	 * 
	 */
	private void callPayment(final PayParamsSuper p) {

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask((Activity) mContext);
				// pay() blocks until the payment flow returns, which is why it runs on its own
				// thread and its string is posted to mHandler instead of being handled here.
				String result = alipay.pay(p.getResponse().getContent());
				LogUtil.e("alipay=" + result);

				// 把支付结果发送给mHandler处理
				Message msg = mHandler.obtainMessage(RQF_PAY);
				msg.what = RQF_PAY;
				msg.obj = result;
				//传递PayParams参数
				msg.getData().putSerializable(Constants.BUNDLE_KEY_PAYPARAMS, p);
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
