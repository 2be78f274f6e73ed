/*
 * Base SDK wrapper with empty lifecycle hooks; initInActivity only logs, and MingyouSdkWrapper
 * overrides these hooks and calls super.
 */
package com.brasalia.pay.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Description：本类是 具体sdk的封装类
 */
public class MingyouSdk {

    protected static MingyouSdk instance;
    public static Activity mainActivity;

    protected MingyouSdk() {
    }

    public void initInApplication(Context application){
    }
    public void initInActivity(Context context){
        Log.d("mykj", "initInActivity");
    }
    public void attachBaseContext(Application application){
    }
}
