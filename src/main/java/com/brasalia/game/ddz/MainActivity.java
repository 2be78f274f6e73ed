/*
 * Hosts the game's Cocos2d-x activity and connects it to the native SDKs. On creation it
 * optionally starts logging, loads a server override file, starts YSDK with its listeners,
 * resolves and caches a device MAC address, and loads saved account names into AppConfig.
 * Lifecycle events, activity results and new intents are each passed to YSDKApi after the
 * superclass call. The script side reaches jsShare and login through the OnMainActivityListen
 * registration with jsBridge, and their ShareSDK callbacks answer back through jsBridge. State is
 * shared mostly through static fields on AppConfig, Global and DeviceHelper.
 */
package com.brasalia.game.ddz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.brasalia.congfig.AppConfig;
import com.brasalia.congfig.utils;
import com.brasalia.pay.sdk.MingyouSdkWrapper;
import com.brasalia.pay.sdk.YsdkCallBack;
import com.brasalia.pay.utils.CacheLog;
import com.brasalia.pay.utils.DeviceHelper;
import com.brasalia.pay.utils.Global;
import com.brasalia.pay.utils.OnMainActivityListen;
import com.brasalia.pay.utils.StoreHelper;
import com.brasalia.pay.utils.jsBridge;
import com.tencent.ysdk.api.YSDKApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppActivity implements OnMainActivityListen {
    /**
     * Static so that onKeyDown can change the music stream; it is assigned in onCreate, so it
     * stays null until the first activity is created.
     */
    public static AudioManager audio;

    private Bitmap cacheBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Global.getInstance(); // 全局设置类
        // Published statically so that code outside this instance, such as the login callbacks
        // below, can reach the running activity.
        Global.mainActivity = this;

        utils.readChannelId(this);

        MingyouSdkWrapper.getInstance().initInActivity(this);
        // Registers this activity as the receiver for the jsShare and login requests that come
        // from the script side.
        jsBridge.getInstance(this).setOnMainActivityListen(this);

        // Logging starts only when a switch file exists (see openlogfileIsExists). It starts
        // before getIpConfig, so the file that turns logging on is loaded right after.
        if (openlogfileIsExists()) {
            CacheLog log = CacheLog.getInstance();
            log.startLog();
        }


        // Overrides the AppConfig server settings from the optional properties file when it is
        // present.
        getIpConfig();

        // 生命周期回调
        YSDKApi.onCreate(this);

        //设置登录回调监听
        YSDKApi.setUserListener(new YsdkCallBack(this));
        YSDKApi.setBuglyListener(new YsdkCallBack(this));

        // DeviceHelper is initialized before its mac_address field is filled in below.
        DeviceHelper.initialize(this);

        String mac = StoreHelper.getStoreMac();

        //读取之前保存的mac地址
        if(mac.length() < 2){
            mac =  getMac();
            //保存mac地址到本地
            if(mac == null){
                // A null becomes "0" so that the length check below and DeviceHelper never see
                // null.
                mac = "0";
            }
            // Only values longer than two characters are lowercased and saved. A fallback "0" or
            // an empty result is used for this run only, and the lookup runs again on the next
            // launch.
            if(mac.length() > 2){
                mac = mac.toLowerCase();
                StoreHelper.saveStoreMac(mac);
            }
        }
        DeviceHelper.mac_address = mac;  //获取mac地址
        getAccountInfo(this);//获取账户信息

    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        Log.d("js","onKeyDown : " + keyCode);
        int volume = 0;
        boolean ret = true;
        // Each volume key moves STREAM_MUSIC by one step, and FLAG_SHOW_UI shows the system volume
        // panel; at level 5, VOLUME_UP asks for 6. ret is true on every path, so every key press
        // is reported as handled here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: // 按下音量键
                volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC); // 获得声音
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume + 1, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC); // 获得声音
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume - 1, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                ret = true;
        }
        return ret;
    }

    //把结果回调到onActivityResult方法里
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The superclass handles the result first; YSDK then gets the same request code, result
        // code and data for its login handling.
        super.onActivityResult(requestCode, resultCode, data);

        //登录回调添加onActivityResult
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in the other lifecycle overrides here, the superclass runs first and the same event
        // is then passed to YSDKApi.
        YSDKApi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YSDKApi.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YSDKApi.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YSDKApi.onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YSDKApi.onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents that reach the running activity arrive here rather than in onCreate, so they are
        // handed to YSDK at this point.
        YSDKApi.handleIntent(intent);
    }


    @Override
    public void jsShare(String wxinfo) {
        Log.d("xxx", "jsShare: " + wxinfo);


        try {
            // wxinfo must be a JSON object with the string keys content, imgUrl and query and the
            // boolean screenShot. A missing key throws JSONException, which skips the whole share
            // and sends no callback. With screenShot true and query "", the image is set by file
            // path and no link is attached.
            JSONObject jContent = new JSONObject(wxinfo);
            String content = jContent.getString("content");
            final String imgUrl = jContent.getString("imgUrl");
            String url = jContent.getString("query");

            boolean screenShot = jContent.getBoolean("screenShot");

            Log.d("MainActivity","jsShare:content :"+content + "  imgUrl :"+imgUrl + " url :"+url);

            OnekeyShare oks = new OnekeyShare();
            oks.setText(content);
            oks.setTitle("名游斗地主");
            // 截图分享使用本地路径，否则使用网络图片地址
            if (screenShot) {
                oks.setImagePath(imgUrl);
            } else {
                oks.setImageUrl(imgUrl);
            }
            // An empty query leaves the share without a link.
            if (url.length() > 0) {
                oks.setUrl(url);
            }

            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // The message only triggers the Handler callback, which never reads what or
                    // obj.
                    Message msg = new Message();
                    msg.what = 0; // 填什么都行，用于区分消息
                    msg.obj = platform; // 用于区分Platform

                    // A one-off Handler on the main looper runs the toast and the SHARE_SUCCESS
                    // notification, whatever thread this callback arrives on.
                    new Handler(Looper.getMainLooper(), new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            Toast.makeText(Cocos2dxActivity.getContext(), "分享成功", Toast.LENGTH_SHORT).show();
                            jsBridge.sendShareCallBack(AppConfig.SHARE_SUCCESS);
                            return false;
                        }
                    }).sendMessage(msg);
                    // Removes the platform's stored authorization after a successful share.
                    platform.removeAccount(true);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    // onError and onCancel both report SHARE_FAIL, so the script side gets the
                    // same code for a failed share and a cancelled one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            jsBridge.sendShareCallBack(AppConfig.SHARE_FAIL);
                        }
                    });
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            jsBridge.sendShareCallBack(AppConfig.SHARE_FAIL);
                        }
                    });
                }
            });

            // 启动分享菜单
            oks.show(this);
        } catch (JSONException e) {
            // A malformed request only prints the stack trace; the share menu is not shown.
            e.printStackTrace();
        }

    }

    @Override
    public void login() {

        Log.d("js", "login: xxxxxxxxxxxxxxxxxxxx");
        // Any saved WeChat authorization is removed first, so each call normally goes through
        // authorization again.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.removeAccount(true);
        wechat.SSOSetting(false);

        // The result is only logged. Login goes ahead either way, and a missing client is handled
        // in onError.
        boolean vaild = wechat.isClientValid();
        if (vaild) {
            Log.d("MainActivity", "wechat.isClientValid");
        }
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, final HashMap<String, Object> hashMap) {
                // The login type is set before the profile is read, so it goes into the JSON
                // below.
                AppConfig.loginType = AppConfig.LOGIN_TYPE_WX; // 微信登录
                Log.d("js", "onComplete: " + hashMap.toString() + "   hashMap.get(\"sex\") :" + hashMap.get("sex"));
                String gender = "1";

                // Each value comes from the profile map that showUser delivers, and toString is
                // called on it directly.
                String sex = hashMap.get("sex").toString();
                String openid = hashMap.get("openid").toString();
                String sexResult;
                String city = hashMap.get("city").toString();
                String province = hashMap.get("province").toString();
                String nickname = hashMap.get("nickname").toString();
                String headimgurl = hashMap.get("headimgurl").toString();

                AppConfig.openId = openid;

                Log.d("MainActivity", " sex: " + sex + " openid: " + openid + " city: " + city + " province: " + province + " nickname: " + nickname + " headimgurl: " + headimgurl );
                // 性别为"0"时按默认值"1"处理
                if (sex.equals("0"))
                    sexResult = gender;
                else

                    sexResult = sex;

                //登录成功才保存信息
                try {
                    // AppConfig.userInfo is assigned before jsBridge.sendInitSDK, so the new
                    // profile is in place when that call runs. province is stored under the key
                    // provice, and a sex of "0" is sent as gender "1", while "2" passes through
                    // unchanged.
                    JSONObject jobj = new JSONObject();
                    jobj.put("nick_name", nickname);
                    jobj.put("picture_small", headimgurl);
                    jobj.put("gender", sexResult);
                    jobj.put("city", city);
                    jobj.put("provice", province);
                    jobj.put("openId", AppConfig.openId);
                    jobj.put("loginType", AppConfig.loginType);
                    AppConfig.userInfo = jobj.toString();

                    Log.d("MainActivity", "onComplete: AppConfig.userInfo : " + AppConfig.userInfo);
                    jsBridge.sendInitSDK();
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("js", "onError: " + throwable.toString());
                // The toString result equals the bare class name only when the exception has no
                // message. Only that missing-client case shows the install hint; other errors are
                // only logged.
                if (throwable.toString().equals("cn.sharesdk.wechat.utils.WechatClientNotExistException")) {
                    Global.mainActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Global.mainActivity, "请检查是否安装微信客户端后重试", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d("js", "onCancel: " + i);


            }
        });
        // If an authorization is already valid, only a toast is shown. Otherwise showUser(null)
        // starts authorization and delivers the user profile to onComplete above.
        if (wechat.isAuthValid()) {
            Global.mainActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Global.mainActivity, "已经授权过了", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            wechat.showUser(null);


        }
    }

    /**
     * Returns true when openlog.txt exists at the root of external storage or
     * IP_PORT_CONFIG_DDZ.txt exists in the app's external files directory. Any exception gives
     * false.
     */
    public boolean openlogfileIsExists() {
        boolean isopenlog = false;
        try {
            String filePath = null;

            filePath = Environment.getExternalStorageDirectory().getPath();

            if (filePath != null) {
                String fileName = filePath + "/openlog.txt";
                File file = new File(fileName);
                // 存在日志开关文件或IP配置文件时开启日志
                if (file.exists()) {
                    isopenlog = true;
                } else {
                    File configfile = new File(getExternalFilesDir(null), "IP_PORT_CONFIG_DDZ.txt");
                    if (configfile.exists()) {
                        isopenlog = true;
                    }
                }
            }

        } catch (Exception e) {
        }
        return isopenlog;

    }


    /**
     * Reads the wlan0 address through a cat process and keeps its first line, trimmed. If that
     * gives nothing, it reads eth0's address file, uppercases it and keeps the first 17
     * characters, the length of a colon-separated address such as 00:11:22:33:44:55. If both fail,
     * it returns the empty string.
     */
    public String getMac() {
        String macSerial = "";
        String str = "";
        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Ends after the first non-null line or at the end of the stream.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            process.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (macSerial == null || "".equals(macSerial)) {
            try {
                // substring throws when the file holds fewer than 17 characters; the catch then
                // leaves the empty result.
                return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macSerial;
    }

    /**
     * read returns -1 at the end of the stream. Only the count actually read is appended each
     * time. The caller closes the reader.
     */
    public static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    public static String loadFileAsString(String fileName) throws Exception {
        // FileReader decodes with the platform default charset.
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * 读取本地保存的账号列表
     *
     * @param context
     */
    public void getAccountInfo(Context context) {
        // Only the first line of account_list.db in internal storage is read.
        String path = context.getFilesDir().getPath();
        String fname = "/account_list.db";
        String filepath = path + fname;
        File f = new File(filepath);

        if (f.exists()) {
            try {
                BufferedReader br;
                br = new BufferedReader(new InputStreamReader(new FileInputStream(filepath)));
                String line = br.readLine();


                // The class keeps letters, digits, whitespace and the range + to /, which covers +
                // , - . and /. Any other character splits the line, so "alice|bob;x" gives alice,
                // bob and x.
                String patternStr = "[^a-zA-Z0-9+-/\\s]"; // 匹配特殊字符
                Pattern pattern = Pattern.compile(patternStr); // 编译正则表达式

                String[] fields = pattern.split(line);

                int index = 0;

                for (String field : fields
                ) {

                    Log.d("MainActivity", "result: " + field + "string Length : " + field.length());

                    // Fields of one character or less are skipped, including the empty fields made
                    // by adjacent separators. In that example, alice and bob fill slots 0 and 1,
                    // and later slots are left untouched. An empty file gives a null line, so
                    // split throws and the catch only logs it.
                    if (field.length() > 1) {
                        AppConfig.accountList[index] = field;
                        index++;

                    }


                }

                for (String str : AppConfig.accountList) {
                    Log.d("MainActivity", "accountList :" + str);
                }

                br.close();
            } catch (Exception e) {
                Log.d("MainActivity","e" + e);
            }
        }


    }

    /**
     * Loads ip, port and get_iplist from the properties file in the app's external files
     * directory, and any missing key becomes an empty string. If loading fails, none of the three
     * AppConfig fields changes. The stream is closed in finally in both cases.
     */
    public void getIpConfig() {
        File file = new File(getExternalFilesDir(null), "IP_PORT_CONFIG_DDZ.txt");
        InputStream ins = null;
        if (file.exists()) {
            try {
                Properties pro = new Properties();

                ins = new FileInputStream(file);
                pro.load(ins);
                String ip = pro.getProperty("ip");
                String port = pro.getProperty("port");
                String iplist = pro.getProperty("get_iplist");
                if (ip == null) {
                    ip = "";
                }
                if (port == null) {
                    port = "";
                }

                if (iplist == null) {
                    iplist = "";
                }
                AppConfig.config_ip = ip;
                AppConfig.config_port = port;
                AppConfig.config_ipList = iplist;

            } catch (Exception e) {
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
