package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for ShareSDK's share menu (stubs/, see README). There is one platform, WeChat: show
 * logs what is shared and shares it there (see Platform for the WeChat setting).
 */
public class OnekeyShare {
    public static final String TAG = "OnekeyShare";

    private String text;
    private String title;
    private String image;
    private String url;
    private PlatformActionListener callback;

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImagePath(String imagePath) {
        this.image = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.image = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Log.i(TAG, "share text=" + text + " title=" + title + " image=" + image + " url=" + url);
        ShareSDK.getPlatform(Wechat.NAME).share(callback);
    }
}
