/*
 * Receives YSDK login, wake-up, relation and crash-report callbacks and turns them into shared app
 * state for a JS layer. A successful login notification leads to letUserLogin, which reads the
 * stored login record, saves the open id in the SharedPreferences file "openId", sends it through
 * jsBridge, copies the credentials into AppConfig and starts a profile query. The profile is
 * handled in OnRelationNotify, which packs it with those AppConfig credentials into
 * AppConfig.userInfo and calls jsBridge.sendInitSDK. Failures go to letUserLogout. Construct an
 * instance first, because letUserLogin and letUserLogout dereference the static context.
 */
package com.brasalia.pay.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.brasalia.congfig.AppConfig;
import com.brasalia.login.ThirdLoginStart;
import com.brasalia.pay.utils.jsBridge;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class YsdkCallBack implements UserListener, BuglyListener {
	/**
	 * Static and shared by every instance, so each constructor call replaces it and the last
	 * Activity passed in is the one used for toasts and preferences.
	 */
	public static Activity context;
	public static String pf_key = null;
    public static String pf = null;
    public static Vector token = null;
    /**
     * Written by letUserLogin from the login record, alongside the SharedPreferences copy and
     * AppConfig.openId.
     */
    public static String openId = null;
    public static String pay_token = null;
    public static String access_token = null;
    public static String loginType = null;

	public YsdkCallBack(Activity activity) {
		context = activity;
	}

	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		// Only flag 0 goes on to read the login record. For example, flag 1002 logs a tip and logs
		// out, and an unlisted flag such as 9999 logs out without a tip.
		switch(ret.flag){
		case 0:
			 letUserLogin();
			break;
		case 1001: 						//用户取消授权
			showToastTips("用户取消授权，请重试");
			letUserLogout();
			break;
		case 1002: 		//登录失败
			showToastTips("QQ登录失败，请重试");
			letUserLogout();
			break;
		case 1003: 			//网络异常，请重试
			showToastTips("QQ登录异常，请重试");
			letUserLogout();
			break;
		case 1004: 							//手机未安装手Q
			showToastTips("手机未安装手Q，请安装后重试");
			letUserLogout();
			break;
		case 1005: 		//手机手Q版本太低
			showToastTips("手机手Q版本太低，请升级后重试");
			letUserLogout();
			break;
			
		case 2002: 						//用户取消授权
			showToastTips("用户取消授权，请重试");
			letUserLogout();
			break;
		case 2003: 					//用户拒绝了授权
			showToastTips("用户拒绝了授权，请重试");
			letUserLogout();
			break;
		case 2004: 		//登录失败
			showToastTips("微信登录失败，请重试");
			letUserLogout();
			break;
		case 2000: 							//手机未安装微信，请安装后重试
			// This is the only case that puts a message on screen, because showToastTips only
			// writes to the log.
			Toast.makeText(context, "手机未安装微信，请安装后重试", Toast.LENGTH_LONG).show();
			letUserLogout();
			break;
		case 2001: 		//手机微信版本太低
			showToastTips("手机微信版本太低，请升级后重试");
			letUserLogout();
			break;
		case 3100: 					//您尚未登录或者之前的登录已过期，请重试
			// Unlike its neighbours, this case does not call letUserLogout, so the YSDK session
			// and the saved openId are left as they are.
			showToastTips("您尚未登录或者之前的登录已过期，请重试");
			
			break;
		case 3101: 							//您的账号没有进行实名认证，请实名认证后重试
			showToastTips("您的账号没有进行实名认证，请实名认证后重试");
			letUserLogout();
			break;
		default:
			letUserLogout();
			break;
		}
	}

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		// Flags 3302 and 3303 take no action here; 3301 and every other flag log out.
		if (3302 == ret.flag
				|| 3303 == ret.flag) {
			// QQ、微信在处理拉起游戏时，如果发现本次拉起和之前的游戏拉起冲突了，那么会把上一个拉起先处理掉，回调3302，然后再处理新的拉起
			// 3302: 取消该次拉起，回到游戏登陆界面，游戏需要开始新的拉起来处理本次拉起
			// 3303:处理拉起，如果游戏这时已经在玩了，则应该按照拉起指示，弹出比如组队邀请等；如果是游戏刚启动，则应该保存这些信息待后面处理（比如到主界面的时候再弹出对应界面）

		} else if (ret.flag == 3301) {
			letUserLogout();

		} else {
			// 拉起信息不对，这里游戏按照需要，做新的拉起
			letUserLogout();

		}

	}

	@Override
	public void OnRelationNotify(UserRelationRet ret) {
		String desc = "";
        desc += "flag:" + ret.flag + "\n";
        desc += "msg:" + ret.msg + "\n";
        desc += "platform:" + ret.platform + "\n";
        // Only the first person is used. An empty or null list skips building userInfo, so
        // sendInitSDK is not called.
        if(ret.persons != null && ret.persons.size() > 0){
            PersonInfo person = ret.persons.firstElement();
            String json = "nick_name: " + person.nickName + "\n";
                json += "open_id: " + person.openId + "\n";
                json += "userId: " + person.userId+ "\n";
                json += "gender: " + person.gender + "\n";
                json+= "picture_small: " + person.pictureSmall + "\n";
                json+= "picture_middle: " + person.pictureMiddle + "\n";
                json+= "picture_large: " + person.pictureLarge + "\n";
                json+= "provice: " + person.province + "\n";
                json+= "city: " + person.city + "\n";
                json+= "country: " + person.country+ "\n";
            desc += "UserInfoResponse json: \n" + json;
            
            JSONObject obj = new JSONObject();
            
            
            try {
				obj.put("nick_name", person.nickName);
				obj.put("picture_small", person.pictureSmall);
				// Maps "女" to 2 and any other gender string to 1.
				obj.put("gender", person.gender.equals("女")?2:1);
				obj.put("city", person.city);
				obj.put("provice", person.province);
				// The credentials come from AppConfig, which letUserLogin fills on a successful QQ
				// or WeChat login.
				obj.put("openId", AppConfig.openId);
				obj.put("openkey", AppConfig.openkey);
				obj.put("pf", AppConfig.pf);
				obj.put("pfkey", AppConfig.pfkey);
				obj.put("loginType", AppConfig.loginType);
				// userInfo is assigned before sendInitSDK is called.
				AppConfig.userInfo = obj.toString();
				jsBridge.sendInitSDK();
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            

        }else{
        	 desc += "relationRet.persons is bad";
        }
	}

	public void sendResult(String result) {

	}
	
	@Override
	public String OnCrashExtMessageNotify() {
		//此处游戏补充crash时的担带额外信息
	    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date now = new Date();
		return "new Upload extra crashing message for bugly on " + sf.format(now);

	}

	@Override
	public byte[] OnCrashExtDataNotify(){
		return null;
	}

	public static void letUserLogin(){
		// A fresh result object is filled in place by getLoginRecord; a nonzero ret means no
		// usable login.
		UserLoginRet ret = new UserLoginRet();
		  YSDKApi.getLoginRecord(ret);
		  if(ret.ret != 0){
			showToastTips("UserLogin error!!!");
		      // Toasts must be shown on the UI thread, so the visible message is posted to the
		      // Activity before logging out.
		      context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "授权失败,请检查网络后重试", Toast.LENGTH_LONG).show();
				}
			});
		      letUserLogout();
		  }else{
			  // Platform 1 stores the pay token as AppConfig.openkey, and platform 2 stores the
			  // access token. Any other platform value changes no state. When ThirdLoginStart has
			  // an instance, a null open_id skips the whole step; otherwise the same steps run
			  // even with a null id.
			  if(ret.platform == 1){ // QQ
					if (ThirdLoginStart.getInstance() != null){
						if(ret.open_id != null){
							openId = ret.open_id;
							String pay_token = ret.getPayToken();
				      	    String pf_key = ret.pf_key;
				            String pf = ret.pf;
				            Log.d("js", "qq 0登陆成功 id : " + openId + " pf_key:"+pf_key+"  pf :"+pf);
				            showToastTips("qq 登陆成功 id :" + openId);
				            // 保存openId到本地
				            SharedPreferences mySharedPreferences = context.getSharedPreferences("openId",Activity.MODE_PRIVATE); 
				            SharedPreferences.Editor editor = mySharedPreferences.edit();
				            editor.putString("openId", openId);
				            editor.commit();
				            
				            // Order is JS notification, then profile query, then AppConfig update.
				            jsBridge.sendTokenToJS(openId);
				            
				            YSDKApi.queryUserInfo(ePlatform.QQ);
				            
				            AppConfig.openId = openId;
				            AppConfig.openkey = pay_token;
				            AppConfig.pf = pf;
				            AppConfig.pfkey = pf_key;
				            AppConfig.loginType = AppConfig.LOGIN_TYPE_QQ;
				            
						}
					}else{
						// These locals hold the record's values only long enough to copy them into
						// AppConfig.
						String pay_token = ret.getPayToken();
						openId    = ret.open_id;
						String pf_key    = ret.pf_key;
						String pf        = ret.pf;
						
						Log.d("js", "qq 1登陆成功 id : " + openId + " pf_key:"+pf_key+"  pf :"+pf);
						showToastTips("qq 登陆成功 id :" + openId);
						// 保存openId到本地
			            SharedPreferences mySharedPreferences = context.getSharedPreferences("openId",Activity.MODE_PRIVATE); 
			            SharedPreferences.Editor editor = mySharedPreferences.edit();
			            editor.putString("openId", openId);
			            editor.commit();
			            
						jsBridge.sendTokenToJS(openId);
						YSDKApi.queryUserInfo(ePlatform.QQ);
						AppConfig.openId = openId;
			            AppConfig.openkey = pay_token;
			            AppConfig.pf = pf;
			            AppConfig.pfkey = pf_key;
			            AppConfig.loginType = AppConfig.LOGIN_TYPE_QQ;
					}
					
				}else if(ret.platform == 2){ // 微信
					// Mirrors the QQ branch, but queries the WX profile and records LOGIN_TYPE_WX.
					if (ThirdLoginStart.getInstance() != null) { 
				        if(ret.open_id != null){
				        	openId    = ret.open_id;
				        	String pf_key    = ret.pf_key;
							String pf        = ret.pf;
				        	String access_token =ret.getAccessToken();
				            showToastTips("wx 登陆成功 id :" + openId +" pf_key:"+pf_key+"  pf :"+pf);
				            // 保存openId到本地
				            SharedPreferences mySharedPreferences = context.getSharedPreferences("openId",Activity.MODE_PRIVATE); 
				            SharedPreferences.Editor editor = mySharedPreferences.edit();
				            editor.putString("openId", openId);
				            editor.commit();
				            
				          jsBridge.sendTokenToJS(openId);
				          YSDKApi.queryUserInfo(ePlatform.WX);
				          AppConfig.openId = openId;
				          AppConfig.openkey = access_token;
				          AppConfig.pf = pf;
				          AppConfig.pfkey = pf_key;
				          AppConfig.loginType = AppConfig.LOGIN_TYPE_WX;
				        }
				    }else{
				    	openId    = ret.open_id;
				    	String pf_key    = ret.pf_key;
						String pf        = ret.pf;
						String access_token = ret.getAccessToken();
				        showToastTips("wx 登陆成功 id :" + openId +" pf_key:"+pf_key+"  pf :"+pf);
				     // 保存openId到本地
			            SharedPreferences mySharedPreferences = context.getSharedPreferences("openId",Activity.MODE_PRIVATE); 
			            SharedPreferences.Editor editor = mySharedPreferences.edit();
			            editor.putString("openId", openId);
			            editor.commit();
				        
				        jsBridge.sendTokenToJS(openId);
				        YSDKApi.queryUserInfo(ePlatform.WX);
				        AppConfig.openId = openId;
			            AppConfig.openkey = access_token;
			            AppConfig.pf = pf;
			            AppConfig.pfkey = pf_key;
			            AppConfig.loginType = AppConfig.LOGIN_TYPE_WX;
				    }
				}
		  }
    }
	
	public static void letUserLogout(){
		// The JS side is told of the failure first, then the YSDK session is ended.
		jsBridge.sendLoginFail(); //发送登录失败
		YSDKApi.logout();   
		
		// 清空本地保存的openId
        SharedPreferences mySharedPreferences = context.getSharedPreferences("openId",Activity.MODE_PRIVATE); 
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // Putting null removes the key, so a later read of "openId" returns the caller's default.
        editor.putString("openId", null);
        editor.commit();
	}
	
	/****
	 * 将提示信息输出到日志
	 * 
	 * @param msg 提示内容
	 */
	public static void showToastTips(final String msg) {
		// Only logs under tag "mykj"; nothing is shown to the user.
		Log.d("mykj", "showToastTips: "+msg);
	}

}
