/*
 * Maps the active connection to a string. WIFI and MOBILE are chosen by type, NONE covers a
 * missing or unconnected network, and any other connected type is answered with its own type name.
 */
package com.brasalia.pay.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状况: the type of the current connection.
 */
public class NetStatus {
    /**
     * getAPNType never returns NOTINIT; AppStartTest shows the bridge answering it when
     * Global.mainActivity is null.
     */
    public static final String NET_NOTINIT = "NOTINIT";
    public static final String NET_NONE = "NONE";
    public static final String NET_WIFI = "WIFI";
    public static final String NET_MOBILE = "MOBILE";

    public static String getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NET_MOBILE;
        }
        return info.getTypeName();
    }
}
