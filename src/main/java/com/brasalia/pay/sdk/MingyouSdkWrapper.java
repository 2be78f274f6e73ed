/*
 * Connects YSDK to the game's ThirdLoginStart login flow and loads the payment routing table. One
 * of the init methods must run first, because getPayParameter needs the stored context.
 * initInActivity registers a login listener. On login, that listener uses a saved openId or starts
 * a WX or QQ YSDK login chosen by the static loginType, and on logout it clears that openId. It
 * also registers a screen capturer for YSDK. getPayParameter reads the PAY_LIST_CONFIG manifest
 * metadata into PayManager.PLIST_TABLE, which PayManager.dispatchSDKPurchase uses to look up
 * payment classes.
 */
package com.brasalia.pay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.brasalia.congfig.AppConfig;
import com.brasalia.login.ThirdLoginStart;
import com.brasalia.pay.utils.Global;
import com.brasalia.pay.utils.LogUtil;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description：本类是 具体sdk的封装类
 */
@SuppressWarnings("ALL")
public class MingyouSdkWrapper extends MingyouSdk {

    public static final String TAG = "mykj";
    /**
     * Hides MingyouSdk.instance; the base field is a separate static.
     */
    protected static MingyouSdkWrapper instance;
    /**
     * Compared with the AppConfig login-type constants; a value that matches neither starts no
     * YSDK login.
     */
    public static  String loginType = "-1";
    /**
     * Set by initInApplication or initInActivity; stays null until one of them runs.
     */
    private Context context;


    public static MingyouSdkWrapper getInstance() {
        if (instance == null)
            instance = new MingyouSdkWrapper();
        return instance;
    }

    @Override
    public void initInApplication(Context application) {
        this.context = application;
        super.initInApplication(application);
    }

    @Override
    public void initInActivity(Context context) {
        this.context = context;
        super.initInActivity(context);
        Log.d(TAG, "initInActivity: !!!!!");
        ThirdLoginStart.createInstance(context, "50");
        ThirdLoginStart.getInstance().initInActivity(new ThirdLoginStart.ThirdLoginListener() {
            @Override
            public void onInitSDK(Context context) {
                Log.d(TAG, "onInitSDK: ");
            }

            @Override
            public void onShowThridLogin(Context context) {

                // A stored openId means the account is already bound and login goes straight
                // ahead. It is the same file that onLogoutSDK clears.
                YsdkCallBack.openId =context.getSharedPreferences("openId", Context.MODE_PRIVATE).getString("openId", null);
                if(YsdkCallBack.openId!=null){ //绑定了
                    //登录  openId 不为空的情况
                    YsdkCallBack.letUserLogin();
                }else{
                    //注册绑定 openId为空
                    if(AppConfig.LOGIN_TYPE_WX.equals(loginType)){
                        YSDKApi.login(ePlatform.WX);
                    }else if(AppConfig.LOGIN_TYPE_QQ.equals(loginType)){
                        YSDKApi.login(ePlatform.QQ);
                    }
                }

                Log.d(TAG, "onShowThridLogin: ");
            }

            @Override
            public void onLogoutSDK(Context context) {
                Log.d("jsBridge", "onLogoutSDK " );
                YSDKApi.logout();
                SharedPreferences mySharedPreferences= context.getSharedPreferences("openId",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                // A null value removes the key, so the next onShowThridLogin reads null and starts
                // a fresh WX or QQ login. commit writes synchronously.
                editor.putString("openId", null);
                editor.commit();
            }
            @Override
            public void onExitGame(Context mcontext) {
                Log.d("jsBridge","onExitGame ");
                ThirdLoginStart.getInstance().onExitGame(false,false);
            }
        });
        //截屏回调
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap caputureImage() {
                // Global.mainActivity must be set before YSDK asks for a capture, or the next line
                // throws.
                Activity activity = Global.mainActivity;
                //view是你需要截图的View
                View view = activity.getWindow().getDecorView();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Rect frame = new Rect();
                view.getWindowVisibleDisplayFrame(frame);
                // The top of the visible frame is used as the status bar height so the crop starts
                // below it. For example, heightPixels 1920 with top 72 gives a 1848-row bitmap
                // starting at y = 72.
                final int statusBarHeight = frame.top;
                WindowManager manager = activity.getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                int height = outMetrics.heightPixels;
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight, width, height-statusBarHeight);
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);
                return bitmap;
            }
        });
    }

    /*获取游戏中支付相关参数，供支付使用*/
    public void getPayParameter() {
        //初始化PayManager
        PayManager.getInstance(context);
        // Cleared first, so a repeated call rebuilds the table instead of merging with older
        // entries.
        PayManager.PLIST_TABLE.clear();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Expects a JSON array such as [{"paysign":"midas","payclass":"MidasPayment"}], which
            // maps "midas" to "MidasPayment". Keys and values are trimmed, and a duplicate paysign
            // keeps the last class.
            String msg = appInfo.metaData.getString("PAY_LIST_CONFIG");
            LogUtil.d("当前配置的计费方式串:" + msg);
            JSONArray jsonArray = new JSONArray(msg);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PayManager.PLIST_TABLE.put(jsonObject.getString("paysign").trim(), jsonObject.getString("payclass").trim());
            }
        } catch (Exception e) {
            // Missing metadata, a null context or bad JSON ends here; entries added before the
            // error stay in the table.
            LogUtil.e("Get PAY_LIST_CONFIG pay parameter occur an error = " + e.getMessage());
        }
    }

    /**
     * Only checks that an init method has stored a context, and logs an error if none has.
     */
    public void jsInitSuccess(){
        if (context == null)
                Log.e("mykj", "jsInitSuccess:  context is null");
    }

}
