package com.brasalia.pay.jni;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the native pay bridge of the game's library (stubs/, see README): each call logs
 * what it got.
 */
public class MingyouPay {
    public static final String TAG = "MingyouPay";

    public static void init(Activity activity) {
        Log.i(TAG, "init " + activity.getClass().getName());
    }

    public static void nativeTest() {
        Log.i(TAG, "nativeTest");
    }

    public static void nativeOnSDKPayEvent(String event) {
        Log.i(TAG, "nativeOnSDKPayEvent " + event);
    }

    public static void nativeOnSDKLogin(String login) {
        Log.i(TAG, "nativeOnSDKLogin " + login);
    }
}
