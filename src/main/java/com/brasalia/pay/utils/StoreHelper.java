package com.brasalia.pay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存: the MAC address kept across starts in the game activity's preferences.
 */
public class StoreHelper {
    private static final String KEY_MAC = "mac";

    private static SharedPreferences store() {
        return Global.mainActivity.getSharedPreferences("store", Context.MODE_PRIVATE);
    }

    public static String getStoreMac() {
        return store().getString(KEY_MAC, "");
    }

    public static void saveStoreMac(String mac) {
        store().edit().putString(KEY_MAC, mac).commit();
    }
}
