/*
 * Hands an order to the EgamePay SDK and maps its success, failure and cancel callbacks onto the
 * shared PayUtilsSuper. getInstance records the Activity in a static field that initPayment and
 * callPayment both use, so it must first be called with an Activity. analytical reads the order
 * number and price from the server's JSON content and passes them to callPayment, which registers
 * a FeeResultListener for this order. The listener reads the static payUtils, so every result goes
 * to whichever PayUtilsSuper analytical stored last.
 */
package com.brasalia.pay.payment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.brasalia.pay.PayParamsSuper;
import com.brasalia.pay.PayUtilsSuper;
import com.brasalia.pay.Result;
import com.brasalia.pay.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电信爱游戏支付
 * 
 */
public class TelecomEgamePayment {
	private static final String TAG = "TelecomEgamePayment";
	private static TelecomEgamePayment instance = null;
	private static PayUtilsSuper payUtils = null;
	
	private static Activity mActivity;
	
	private TelecomEgamePayment(Activity act){
	}

    public static TelecomEgamePayment getInstance(Context context) {
    	// A non-Activity context is only logged: the Activity field keeps its earlier value, and
    	// the method returns the existing instance, which is null if no Activity was ever given.
    	if(context instanceof Activity){
    		mActivity=(Activity) context;
    		if (instance == null) {
            	instance = new TelecomEgamePayment(mActivity);
            } 
    	}else{
    		Log.e(TAG, "TelecomEgamePayment 参数必须是Activity:" +context.getClass());
    	}
    	return instance;
    }
    
	
    /**
     * 初始化支付SDK
     */
    public void initPayment() {
		EgamePay.init(mActivity);        
    }

    /**
     * 调用支付
     */
    public void analytical(final PayParamsSuper p, PayUtilsSuper payUtils) throws JSONException {
        this.payUtils = payUtils;
        JSONObject jContent = new JSONObject(p.getResponse().getContent());
        
        Log.v(TAG, "TelecomEgamePayment p.getResponse().getContent():" +jContent);
        // getString throws JSONException when orderId or price is missing, so no payment is
        // started for such content.
        String orderNo = jContent.getString("orderId");
        String price = jContent.getString("price");
        
        
        callPayment(p, price, orderNo);

    }
    
    /**
	 * call 计费
	 * 
	 */
	public void callPayment(final PayParamsSuper p, String fee, String serialNo) {
		
		Log.v(TAG, "TelecomEgamePayment callPayment start...");
		
		HashMap<String, String> payParams = new HashMap<String, String>();
		// Both values are passed to the SDK as strings, exactly as they appear in the JSON
		// content.
		payParams.put("toolsPrice", fee); // 计费金额
		payParams.put("cpParams", serialNo); // 开发者自定义参数(订单号)

		EgamePay.pay(mActivity, payParams, new FeeResultListener(mActivity, p));
	}
	
	
    
	private static class FeeResultListener implements EgamePayListener{
		private PayParamsSuper p;
		private Context mContext;
		
		public FeeResultListener(Context mContext, PayParamsSuper p) {
			this.mContext=mContext;
			this.p=p;
		}

		@Override
		public void paySuccess(Map<String, String> params) {
			String external = null;
			// The callback map is copied to JSON and attached to the result; if copying fails,
			// external stays null and the result is still shown.
			JSONObject jext = getExtJobj(params);
			if(jext != null){
				external = jext.toString();
			}
		    LogUtil.d("external " + "paySuccess: " + external);
			payUtils.showOrderResultDialog(mContext, new Result(2, external),p);
		}

		@Override
		public void payFailed(Map<String, String> params, int errorInt) {
		               // 支付失败 处理
			String external = null;
			JSONObject jext = getExtJobj(params);
			if(jext != null){
				try {
					// The SDK error code is added to the same JSON under errorInt before it is
					// attached to Result(1012); if that put fails, the JSON is still sent without
					// it.
					jext.put("errorInt", errorInt);
				} catch (JSONException e) {
					LogUtil.e(e);
				}
				external = jext.toString();
			}
		    LogUtil.d("external " + "payFailed: " + external);
			payUtils.showOrderResultDialog(mContext, new Result(1012, external),p);
		}

		@Override
		public void payCancel(Map<String, String> params) {
			LogUtil.d("external " + "payCancel: ");
			payUtils.handleUserCancelOrderWithChangeWay(mContext, p);
		}
		
		/**
		 * 支付回调的参数转为JSONObject, 出错时返回null
		 * 
		 * @param params
		 * @return JSONObject
		 */
		private JSONObject getExtJobj(Map<String, String> params) {
			// Each map entry becomes a string field, and any JSONException discards the whole
			// object, so callers get null rather than a partial copy.
			JSONObject object = null;
			try {
				object = new JSONObject();
				for (String key : params.keySet()) {
					object.put(key, params.get(key));
				}
			} catch (JSONException e) {
				LogUtil.e(e);
				object = null;
			}
			return object;
		}
	}
	
}
