/*
 * Appends timestamped log lines to cachelog.txt on external storage through one shared instance.
 * startLog must run first, because it sets the file and turns AppConfig.isCacheLog on, and that
 * flag is what makes LogUtil call write.
 */
package com.brasalia.pay.utils;

import android.os.Environment;
import android.util.Log;

import com.brasalia.congfig.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志缓存: once started, LogUtil's lines are kept in cachelog.txt on external storage.
 */
public class CacheLog {
    private static CacheLog instance;

    private File file;

    public static CacheLog getInstance() {
        if (instance == null) {
            instance = new CacheLog();
        }
        return instance;
    }

    public void startLog() {
        file = new File(Environment.getExternalStorageDirectory(), "cachelog.txt");
        AppConfig.isCacheLog = true;
        // The flag is already on here, so this line passes through write and becomes the first
        // line in the cache file.
        LogUtil.d("startLog: " + file.getPath());
    }

    /**
     * Synchronized so lines from different threads don't interleave. The file is reopened in
     * append mode for each line, and a failed write goes straight to logcat rather than back
     * through LogUtil.
     */
    synchronized void write(String level, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + level + " " + msg + "\n");
        } catch (IOException e) {
            Log.e("CacheLog", "write: " + e);
        }
    }
}
