/*
 * Passes a server-built order to the dcLoader payment Utils and reports the outcome through the
 * shared PayUtilsSuper. analytical pulls number and orderid from the JSON content and pads the
 * order id. callPayment then checks both values before starting payOnline on the UI thread.
 * PayResultListener turns the SDK's flag into a success result, a failure result or the
 * cancel-and-change-way path, using the static payUtils that analytical last stored.
 */
package com.brasalia.pay.payment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.brasalia.pay.PayParamsSuper;
import com.brasalia.pay.PayUtilsSuper;
import com.brasalia.pay.Result;
import com.brasalia.pay.utils.LogUtil;
import com.unicom.dcLoader.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联通计费SDK
 * 
 */
public class UnipayPayment {
	
    private static final String TAG = "UnipayPayment";
    private static UnipayPayment instance = null;
    private static PayUtilsSuper payUtils = null;

    private Activity mContext=null;
    private UnipayPayment() {
    }
    
    
    public static UnipayPayment getInstance(Context context) {
        if (instance == null) {
        	instance = new UnipayPayment();
        } 
        // The context is cast to Activity, so any other Context throws ClassCastException here;
        // the Activity is needed for runOnUiThread and for the SDK call.
        instance.mContext=(Activity)context;
        return instance;
    }
    
    /**
     * 初始化支付SDK
     */
    public void initPayment() {        
    }
    
    public static void initPayContext(Activity activity) {
    }

    /**
     * 调用支付
     */
    public void analytical(PayParamsSuper p, PayUtilsSuper payUtils) throws JSONException {
        this.payUtils = payUtils;
        JSONObject jContent = new JSONObject(p.getResponse().getContent());
        String number = jContent.getString("number");
        String orderid = jContent.getString("orderid");
        // orderid 右补0到24位
        int len = 24 - orderid.length();
        // Example: orderid "12345" has length 5, so 19 zeros are appended to reach 24 characters;
        // an id of 24 or more characters gives len of zero or less and stays unchanged.
        for (int i = 0; i < len; i++) {
        	orderid += "0";
        }
        
        callPayment(p, number, orderid);

    }
    
    private void callPayment(final PayParamsSuper p, final String number, final String orderid) {
		StringBuilder sb = new StringBuilder();
		sb.append("number=").append(number);
		sb.append(",oriderid=").append(orderid);
		String tag = sb.toString();
		Log.v(TAG, tag);
		// Bad parameters are shown in a Toast and reported as Result(1012) without calling the
		// SDK.
		if(number==null || "".equals(number)){
			Toast.makeText(mContext, "支付参数有误：number="+number, Toast.LENGTH_LONG).show();
			payUtils.showOrderResultDialog(mContext, new Result(1012),p);
			return;
		}
		if(orderid==null || "".equals(orderid)){
			Toast.makeText(mContext, "支付参数有误：orderid="+orderid, Toast.LENGTH_LONG).show();
			payUtils.showOrderResultDialog(mContext, new Result(1012),p);
			return;
		}
		// payOnline is started through runOnUiThread, so callPayment may be called from any
		// thread.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.getInstances()
				.payOnline(mContext, number, "1", orderid, new PayResultListener(mContext, p));
			}
		});
	}


    
	public class PayResultListener implements Utils.UnipayPayResultListener {
		private PayParamsSuper p;
		private Context mContext;
		
		public PayResultListener(Context mContext, PayParamsSuper p) {
			this.mContext=mContext;
			this.p=p;
		}

		@Override
		public void PayResult(String paycode, int flag, int flag1, String error) {
			// flag: 1 成功, 2 失败, 3 用户取消
			String external = null;
			// All four callback values are packed into JSON for the result; if that fails,
			// external stays null and the switch still runs.
			try {
				JSONObject jext = new JSONObject();
				jext.put("paycode", paycode);
				jext.put("flag", flag);
				jext.put("flag1", flag1);
				jext.put("error", error);
				external = jext.toString();
			} catch (JSONException e) {
				LogUtil.e(e);
			}
			switch(flag){
			case 1:
				payUtils.showOrderResultDialog(mContext, new Result(2, external),p);
				break;
			case 2:
			    Log.d("pay", p+"");
			    Log.d("pay", "12312321"+external);
				payUtils.showOrderResultDialog(mContext,new Result(1012, external),p);			
				break;
			case 3:
				payUtils.handleUserCancelOrderWithChangeWay(mContext, p);
				break;
			// Any flag other than 1, 2 or 3 is ignored, so neither a dialog nor cancel handling
			// follows.
			default:
				break;
			}
		}
	}
	
}
