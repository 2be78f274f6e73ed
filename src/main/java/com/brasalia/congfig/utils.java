package com.brasalia.congfig;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 读取渠道配置: the channel settings ship as the manifest's meta-data (CHANNEL_ID,
 * CHILD_CHANNEL_ID, THIRD_LOGIN, THIRD_EXIT, SHARE).
 */
public class utils {

    public static void readChannelId(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = appInfo.metaData;
            AppConfig.channelId = meta(meta, "CHANNEL_ID");
            AppConfig.childChannelId = meta(meta, "CHILD_CHANNEL_ID");
            AppConfig.bThirdLogin = meta(meta, "THIRD_LOGIN");
            AppConfig.bThirdExit = meta(meta, "THIRD_EXIT");
            AppConfig.share = meta(meta, "SHARE");
            AppConfig.versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("utils", "readChannelId: " + e);
        }
    }

    // aapt stores a number as an Integer, so each value is read as an object
    private static String meta(Bundle meta, String key) {
        Object value = meta == null ? null : meta.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
