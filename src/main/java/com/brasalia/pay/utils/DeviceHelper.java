package com.brasalia.pay.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brasalia.congfig.AppConfig;

/**
 * 硬件信息: the device fields that the game asks for, from Android's device and package
 * information.
 */
public class DeviceHelper {

    public static SoftInfo cSoftInfo = new SoftInfo();

    public static String mac_address = "";

    public static class SoftInfo {
        public String HardName = "";
        public String SysVer = "";
        public String HardType = "";
        public String HardCode = "";
        public String CardCode = "";
        public String SystemID = "";
        public String RomVer = "";
        public String Iccid = "";
        public String version_str = "";
        public int RomSize;
    }

    public static void initialize(Context context) {
        SoftInfo info = new SoftInfo();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        info.HardName = Build.MODEL;
        info.SysVer = Build.VERSION.RELEASE;
        info.HardType = Build.MANUFACTURER;
        info.HardCode = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        info.CardCode = tm.getSimOperator();
        info.SystemID = Build.ID;
        info.RomVer = Build.DISPLAY;
        // Iccid stays empty: Android gives the SIM serial to no ordinary app since Android 10
        info.version_str = AppConfig.versionName; // read by utils.readChannelId before this runs
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        info.RomSize = (int) (stat.getTotalBytes() / (1024 * 1024)); // MB
        cSoftInfo = info;
    }
}
