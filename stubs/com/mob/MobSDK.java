package com.mob;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for MobSDK, the base of ShareSDK (stubs/, see README): there is no server to register
 * with, so init only logs the app key.
 */
public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
        Log.i("MobSDK", "init " + appKey);
    }
}
