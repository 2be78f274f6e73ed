/*
 * Runs once per process before any activity. It records the start time in AppConfig.haotime, sets
 * up the payment wrapper and its parameters, and then initializes MobSDK with an app key and
 * secret.
 */
package com.brasalia.game.ddz;

import android.app.Application;

import com.mob.MobSDK;
import com.brasalia.congfig.AppConfig;
import com.brasalia.pay.sdk.MingyouSdkWrapper;

public class MainApplication extends Application {
    private static final String TAG = "MainApplication";
    private static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        AppConfig.haotime = System.currentTimeMillis();

        // This local name hides the static instance field, which keeps the Application.
        MingyouSdkWrapper instance = MingyouSdkWrapper.getInstance();

        instance.initInApplication(this);
        instance.getPayParameter();

        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
    }

}
