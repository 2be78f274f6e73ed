/*
 * Fetches an update APK on a new thread into ddz_update.apk on external storage, hashing each
 * chunk as it is written so the MD5 is ready when the stream ends. A matching digest leads to an
 * install intent posted to the main thread. A mismatch deletes the file, and either kind of
 * failure shows a toast through the same main-thread Handler. The caller gets nothing back and
 * learns the outcome only from the log and the toast.
 */
package com.brasalia.pay.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brasalia.congfig.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 强制更新: downloads the APK, checks its MD5 against AppConfig.new_ver_app_md5 and asks Android
 * to install it.
 */
public class QWYXUpdateManager {

    private final Context mContext;
    /**
     * Bound to the main looper so that toasts and startActivity run on the UI thread even though
     * download runs on a background thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public QWYXUpdateManager(Context context) {
        mContext = context;
    }

    /**
     * Returns at once. Each call starts its own thread, and every call writes to the same file
     * name.
     */
    public void UpdateClient(final String apkurl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(apkurl);
            }
        }).start();
    }

    private void download(String apkurl) {
        final File apk = new File(Environment.getExternalStorageDirectory(), "ddz_update.apk");
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            HttpURLConnection conn = (HttpURLConnection) new URL(apkurl).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop. The same bytes go
                // to both the file and the digest, so the hash covers exactly what was saved.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    md5.update(buffer, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            StringBuilder sum = new StringBuilder();
            // %02x gives two lowercase hex digits per byte, so byte 0x0A becomes "0a". The
            // expected sum must therefore be 32 lowercase hex characters for equals to match.
            for (byte b : md5.digest()) {
                sum.append(String.format("%02x", b));
            }
            if (!sum.toString().equals(AppConfig.new_ver_app_md5)) {
                LogUtil.e("UpdateClient: md5 " + sum + " is not " + AppConfig.new_ver_app_md5);
                apk.delete();
                tell("更新包校验失败，请稍后重试");
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    // NEW_TASK lets startActivity work even when mContext is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        } catch (Exception e) {
            LogUtil.e("UpdateClient: " + e);
            tell("更新包下载失败，请检查网络后重试");
        }
    }

    private void tell(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
