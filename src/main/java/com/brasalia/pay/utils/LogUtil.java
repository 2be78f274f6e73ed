package com.brasalia.pay.utils;

import android.util.Log;

import com.brasalia.congfig.AppConfig;

/**
 * 日志: to logcat, and to the cache file while AppConfig.isCacheLog is on.
 */
public class LogUtil {
    private static final String TAG = "mykj";

    public static void d(String msg) {
        Log.d(TAG, msg);
        if (AppConfig.isCacheLog) {
            CacheLog.getInstance().write("D", msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        if (AppConfig.isCacheLog) {
            CacheLog.getInstance().write("E", msg);
        }
    }
}
