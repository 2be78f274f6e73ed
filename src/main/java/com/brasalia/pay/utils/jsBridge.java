/*
 * Connects the Cocos2d-x JavaScript layer with Android. Static methods called from script either
 * read settings from AppConfig and DeviceHelper and return them as JSON strings, or start login,
 * payment, share and update actions. UI work such as toasts, the update download and the web
 * dialog is posted as Message codes to mHandler and handled there. Results go back to script by
 * formatting a cc.mykj.javaToJs call and evaluating it on the GL thread. getInstance must run
 * before any method that posts to mHandler, since only it creates the handler, and every field is
 * static and shared by all callers.
 */
package com.brasalia.pay.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import com.brasalia.congfig.AppConfig;
import com.brasalia.game.lib.R;
import com.brasalia.login.ThirdLoginStart;
import com.brasalia.pay.sdk.MingyouSdkWrapper;
import com.brasalia.pay.sdk.PayManager;
import com.widget.WebDialog;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state; the single instance from getInstance is used just to register the
 * listener.
 */
public class jsBridge {

	/**
	 * Kept from the first getInstance call that finds it null, so contexts passed in later calls
	 * are ignored.
	 */
	public static Context mContext;

	public static jsBridge bridge = null;
	private static Toast toast;

	private static WebDialog webDialog;

	public static Handler mHandler ;

	/**
	 * Receives official-channel login and share requests; thirdLogin on that channel and share
	 * dereference it, so it must be registered before script calls them.
	 */
	public static OnMainActivityListen listen;

	/**
	 * Creates the instance and the handler together, once; later calls return the same instance
	 * and leave mHandler untouched.
	 */
	public static jsBridge getInstance(Context context) {
		if (mContext == null) {
			mContext = context;
		}
		if (bridge == null) {
			bridge = new jsBridge();
			initHandler();
		}
		return bridge;
	}

	public void setOnMainActivityListen(OnMainActivityListen listen) {
		jsBridge.listen = listen;
	}

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so messages are
     * handled on the thread that first called getInstance, which must already have a Looper.
     */
    public static void initHandler(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.d("jsBridge","handleMessage: "+msg.what);
				// msg.obj is the package address from strongUpdateClient; the expected md5 reaches
				// the update code separately through AppConfig.new_ver_app_md5.
				if (msg.what == AppConfig.UPDATE_APP) {
					String apkurl = (String) msg.obj;
					QWYXUpdateManager manager = new QWYXUpdateManager(
							mContext);
					manager.UpdateClient(apkurl);
				} else if (msg.what == AppConfig.SHOW_TOAST) {
					toast = Toast.makeText(mContext,
							(String) msg.obj, Toast.LENGTH_SHORT);
					toast.show();
				}else if(msg.what==AppConfig.READY_VIDEOGG||msg.what==AppConfig.SHOW_VIDEOGG){
					// 视频广告消息不做处理
				} else if (msg.what == AppConfig.SHOW_WEBDIALOG) {
					// Dismissing the open dialog first keeps at most one WebDialog referenced, so
					// a second SHOW_WEBDIALOG replaces the first rather than stacking.
					if (webDialog != null) {
						webDialog.dismiss();
						webDialog = null;
					}
					webDialog = new WebDialog(mContext,
							R.style.WebDialogThreme, true, 0);
					webDialog.setUrl((String) msg.obj);
				} else if (msg.what == AppConfig.CLOSE_WEBDIALOG) {
					if (webDialog != null) {
						webDialog.dismiss();
						webDialog = null;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	public static void initVideo() {
	}

	/**
	 * Posting to mHandler lets callers on any thread request a short toast; showToast instead goes
	 * through runOnUiThread with a long duration.
	 */
	public static void sendToast(String data) {

		Message msg = mHandler.obtainMessage(AppConfig.SHOW_TOAST);
		msg.obj = data;
		mHandler.sendMessage(msg);
	}
	
	// 登录插件
	public static void thirdLogin( String loginType) {
		// Only the one fixed channel id goes through the registered listener; every other channel
		// uses the SDK login path.
		if (AppConfig.channelId.equals("20040003")) {
			Log.d("xxx", "thirdLogin:官方渠道 ");
			listen.login();
		} else {
			Log.d("xxx","thirdLogin:ysdk AppConfig.channelId : "+AppConfig.channelId);
			// The returned instance is discarded; the call runs before the static loginType is
			// assigned.
			MingyouSdkWrapper.getInstance();
			MingyouSdkWrapper.loginType = loginType;
			ThirdLoginStart.getInstance().showThirdLogin();
		}
	}

	// 退出游戏
	public static void exitLogin() {
		ThirdLoginStart.getInstance().exitGame();
		Log.d("jsBridge","exitLogin ");
	}

	// 退出登录
	public static void thridLoginOut() {
		Log.d("jsBridge","thridLoginOut ");
		ThirdLoginStart.getInstance().logoutSDK();
	}

	public static void fastPay(String payId, String content) {
		// 调用支付
		Log.d("mykj","fastPay: "+payId+"  :  "+content);
		// As in thirdLogin, getInstance is called with the main activity before the static
		// dispatch, and its result is not kept.
		PayManager.getInstance(Global.mainActivity);
		PayManager.dispatchSDKPurchase(payId, content);
		Log.d("mykj","1111111111111111111111111111111");
	}

	public static String getAppConfig() {
		Log.d("mykj","getAppConfig");
		JSONObject jobj = new JSONObject();
		// A failed put is only printed, so the caller then gets the keys added before the failure.
		try {
			// 渠道ID
			jobj.put("channelId", AppConfig.channelId);
			// 子渠道ID
			jobj.put("childChannelId", AppConfig.childChannelId);
			// 是否支持第三方登陆
			jobj.put("bThirdLogin", AppConfig.bThirdLogin);
			// 是否需要第三方退出登陆
			jobj.put("bThirdExit", AppConfig.bThirdExit);
			// 版本号
			jobj.put("versionName", AppConfig.versionName);
			// 分享信息
			jobj.put("share", AppConfig.share);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("jsBridge","getAppConfig: "+jobj.toString());
		return jobj.toString();
	}

	public static String getUserInfo(){
		Log.d("jsBridge", "getUserInfo: "+AppConfig.userInfo);
		return AppConfig.userInfo;
	}

	/**
	 * JS 调用App分享
	 * 
	 * @param shareInfo 分享的内容
	 */
	public static void share(String shareInfo) {
		listen.jsShare(shareInfo);
	}

	/**
	 * @Description: js调用该方法结束游戏进程
	 */
	public static void gameDestory() {
		Log.d("js","gameDestory: 游戏进程结束");
		if (Global.mainActivity != null) {
			Global.mainActivity.finish();
		}
	}

	/**
	 * @param apkurl
	 *            : 更新包地址
	 * @param md5
	 *            ：更新包的MD5
	 * 强制更新
	 */
	public static void strongUpdateClient(String apkurl, String md5) {
		// Stored lowercased, e.g. "AB12" becomes "ab12"; a null md5 throws NullPointerException
		// before anything is posted.
		AppConfig.new_ver_app_md5 = md5.toLowerCase();
		Message msg = mHandler.obtainMessage(AppConfig.UPDATE_APP);
		msg.obj = apkurl;
		mHandler.sendMessage(msg);
	}

	/**
	 * 返回网络状况
	 */
	public static String getNetWorkStatus() {
		String str = null;
		// Returns the NET_NOTINIT marker instead of querying when the activity is not yet set, so
		// script can call this early.
		if (Global.mainActivity == null) {
			Log.d("jsBridge","getNetWorkStatus:Global.mainActivity not init ");
			str = NetStatus.NET_NOTINIT;
		} else {
			str = NetStatus.getAPNType(Global.mainActivity);
		}
		return str;

	}

	/**
	 * 返回硬件信息
	 * 
	 * @return
	 */
	public static String getPhoneInfo() {

		JSONObject jobj = new JSONObject();
		// Every value comes from DeviceHelper.cSoftInfo except mac_address, which is a separate
		// DeviceHelper field.
		try {
			jobj.put("HardName", DeviceHelper.cSoftInfo.HardName); // 手机型号
			jobj.put("SysVer", DeviceHelper.cSoftInfo.SysVer); // 手机系统版本
			jobj.put("HardType", DeviceHelper.cSoftInfo.HardType);
			// 手机硬编码
			jobj.put("HardCode", DeviceHelper.cSoftInfo.HardCode);
			jobj.put("CardCode", DeviceHelper.cSoftInfo.CardCode);
			jobj.put("SystemID", DeviceHelper.cSoftInfo.SystemID);
			jobj.put("RomVer", DeviceHelper.cSoftInfo.RomVer); // rom版本
			jobj.put("Iccid", DeviceHelper.cSoftInfo.Iccid);
			jobj.put("mac_address", DeviceHelper.mac_address);
			jobj.put("version_str", DeviceHelper.cSoftInfo.version_str);
			jobj.put("RomSize", DeviceHelper.cSoftInfo.RomSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("jsBridge","getPhoneInfo: "+jobj.toString());
		return jobj.toString();
	}

	public static String getAccountInfo() {
		JSONObject jobj = new JSONObject();

		// accountList needs at least three entries in the order name, token, password, or this
		// throws ArrayIndexOutOfBoundsException.
		String loginName = AppConfig.accountList[0];
		String loginToken = AppConfig.accountList[1];
		String loginPassWord = AppConfig.accountList[2];

		// All three keys are always present; with a null or empty name all are blank, even if a
		// token is stored, e.g. name "" with token "t1" yields three empty strings.
		if (loginName != null && loginName.length() >= 1) {

			try {
				jobj.put("loginName", loginName);
				jobj.put("loginToken", loginToken);
				jobj.put("loginPassWord", loginPassWord);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				jobj.put("loginName", "");
				jobj.put("loginToken", "");
				jobj.put("loginPassWord", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("jsBridge","getAccountInfo: "+loginName);

		return jobj.toString();
	}

	/**
	 * 返回分配的服务器地址
	 * 
	 * @return
	 */
	public static String getConfigIp() {
		JSONObject jobj = new JSONObject();
		// iplist is put as whatever object AppConfig.config_ipList holds, so its JSON form depends
		// on that type.
		try {
			jobj.put("ip", AppConfig.config_ip);
			jobj.put("port", AppConfig.config_port);
			jobj.put("iplist", AppConfig.config_ipList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("jsBridge","getConfigIp: "+jobj.toString());
		return jobj.toString();
	}

	public static void startVideoGG(){
		Message msg = mHandler.obtainMessage(AppConfig.READY_VIDEOGG);
		mHandler.sendMessage(msg);
	}

	/**
	 * javascript调用此接口弹出一个webdialog
	 *
	 * @param webInfo
	 *            js传入的json参数
	 *              String url = 地址
	 *              boolean isChangeSize = 是否改变大小
	 *              int height = 高
	 *              int width = 宽
	 *
	 */

	public static void showWebView(String webInfo) {
		try {
			Log.d("js","showWebView: "+webInfo);
			// A missing url or isChangeSize makes the getters throw; the catch only logs, so no
			// dialog is posted.
			JSONObject content = new JSONObject(webInfo);
			String url = content.getString("url");
			AppConfig.IsChangeViewSize = content.getBoolean("isChangeSize");
			// Height and width are read only when resizing is requested; otherwise the previous
			// sizes stay in AppConfig untouched.
			if(AppConfig.IsChangeViewSize){
				AppConfig.webViewHeight = content.getInt("height");
				AppConfig.webViewWidth = content.getInt("width");
			}

			Message msg = mHandler.obtainMessage(AppConfig.SHOW_WEBDIALOG);
			msg.obj = url;
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			Log.e("js","showWebView: "+e.toString());
		}

	}

	/**
	 * 关闭web弹窗；
	 */
	public static void closeWebView() {
		Message msg = mHandler.obtainMessage(AppConfig.CLOSE_WEBDIALOG);
		mHandler.sendMessage(msg);

	}

	/**
	 * cocos2dx调用此函数可以设置系统剪切板内容
	 *
	 * @param writeMe
	 *            要写入剪切板的字符串
	 */
	public static void setSysClipboardText(final String writeMe) {
		// Each call starts its own thread and prepares a Looper on it before the clipboard service
		// is used; quitSafely lets Looper.loop() return once the queue is empty, so the thread ends.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				ClipboardManager cm;
				// Global.mainActivity must be set before script calls this, since the service is
				// looked up through it on the new thread.
				cm = (ClipboardManager) Global.mainActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(writeMe);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();

	}

	public static void showToast(final String str){
		Global.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Global.mainActivity, str, Toast.LENGTH_LONG).show();
			}
		});
	}

	// 转义后放入js双引号字符串中
	private static String escapeJs(String value) {
		// A null value passes through, and String.format then writes the text null between the
		// quotes.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so those added for quotes and newlines are not doubled
		// again, e.g. a"b\c becomes a\"b\\c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * 主动调用js接口，回传登录token
	 * 
	 * @param token
	 */
	public static void sendTokenToJS(final String token) {
		// The token is kept in AppConfig.openId before the script call is queued, so it is stored
		// even if the call never runs.
		AppConfig.openId = token;
		Log.d("jsBridge","sendTokenToJS");
		Global.mainActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {

				// The escaped token sits inside a double-quoted JS string, so quotes or newlines
				// in it cannot end the literal early.
				final String javascriptCallback = String.format(
						"cc.mykj.javaToJs.getLoginToken(\"%s\")", escapeJs(token));
				Cocos2dxJavascriptJavaBridge.evalString(javascriptCallback);
			}
		});
	}

	/**
	 * 主动调用js接口，通知获取用户信息
	 */
	public static void sendUserInfoJS(final String userInfo){
		// userInfo appears only in this log; the script call below takes no arguments.
		Log.d("jsBridge","sendTokenToJS: "+userInfo);
		Global.mainActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {

				final String javascriptCallback = String.format(
						"cc.mykj.javaToJs.getUserInfo()");
				Cocos2dxJavascriptJavaBridge.evalString(javascriptCallback);
			}
		});
	}

	/**
	 * 主动调用js接口，通知SDK初始化完成
	 */
	public static void sendInitSDK() {

		// Like the other send methods, this needs Global.mainActivity set and queues the script
		// call on the GL thread, where Cocos2dxJavascriptJavaBridge evaluates it.
		Global.mainActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {

				final String javascriptCallback = String
						.format("cc.mykj.javaToJs.compInitSDK()");
				Cocos2dxJavascriptJavaBridge.evalString(javascriptCallback);
			}
		});
	}


	public static void sendLoginFail() {
		Log.d("js","sendLoginFail:-------------------------------- ");
		Global.mainActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				final String javascriptCallback = String
						.format("cc.mykj.javaToJs.LoginFail()");
				Cocos2dxJavascriptJavaBridge.evalString(javascriptCallback);
			}
		});
	}

	/**
	 * 主动调用js接口游戏内支付回调
	 *
	 * @param Flag
	 */
	public static void sendPayCallBack(final String Flag) {
		Log.d("js","sendPayCallBack:-------------------------------- "+Flag);

		// Flag is escaped and quoted the same way as the token in sendTokenToJS before reaching
		// payCallBack.
		Global.mainActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {

				final String javascriptCallback = String
						.format("cc.mykj.javaToJs.payCallBack(\"%s\")", escapeJs(Flag));
				Cocos2dxJavascriptJavaBridge.evalString(javascriptCallback);
			}
		});
	}

	public static void sendShareCallBack(final String Flag) {
		Log.d("js","sendShareCallBack:-------------------------------- "+Flag);

		// Follows the sendPayCallBack pattern with shareCallBack as the target.
		Global.mainActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {

				final String javascriptCallback = String
						.format("cc.mykj.javaToJs.shareCallBack(\"%s\")", escapeJs(Flag));
				Cocos2dxJavascriptJavaBridge.evalString(javascriptCallback);
			}
		});
	}

	public static void sendVideoStatus(final String Flag) {
		Log.d("js","sendVideoStatus:-------------------------------- "+Flag);

		// Follows the same pattern with videoGGCallBack as the target.
		Global.mainActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {

				final String javascriptCallback = String
						.format("cc.mykj.javaToJs.videoGGCallBack(\"%s\")", escapeJs(Flag));
				Cocos2dxJavascriptJavaBridge.evalString(javascriptCallback);
			}
		});
	}

	public static void sendChangeLogin() {
		Log.d("js","sendLoginFail:-------------------------------- ");
		// Evaluates loginOutBySdk with no arguments on the GL thread.
		Global.mainActivity.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				final String javascriptCallback = String
						.format("cc.mykj.javaToJs.loginOutBySdk()");
				Cocos2dxJavascriptJavaBridge.evalString(javascriptCallback);
			}
		});
	}


}
