/*
 * Robolectric tests of what the bridge's getters return after a fresh AppRun.start. They cover
 * channel settings from the manifest meta-data, the server address and saved account from files,
 * device info, network type, and whether log lines reach the cache file. Files are written before
 * the start and checked after it, and each test relies on AppRun.start to reset static state
 * between runs.
 */
package com.brasalia.game.ddz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.brasalia.pay.sdk.PayManager;
import com.brasalia.pay.utils.Global;
import com.brasalia.pay.utils.NetStatus;
import com.brasalia.pay.utils.jsBridge;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** What the game reads once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Creates missing parent folders first, since the target directories may not exist yet in a
     * fresh test. Any earlier content is overwritten.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    /**
     * The shared external storage root, which is also where CacheLog writes and where the openlog
     * trigger is placed.
     */
    private static File external(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** The app's own folder on external storage, which other apps can't write. */
    private static File appExternal(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
    }

    /**
     * The account list lives in internal app storage. Each line holds fields split by '|': name,
     * then token, then password, as the account test expects.
     */
    private static File accountFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "account_list.db");
    }

    @Test
    public void startReadsPayListAndResumesMainActivity() {
        MainActivity activity = AppRun.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // The pay list maps the paysign midas to the class name MidasPayment, which PayTest's
        // fastPay calls depend on.
        assertEquals("MidasPayment", PayManager.PLIST_TABLE.get("midas"));
        assertEquals(activity, Global.mainActivity);
        assertTrue(activity.isResumed());
    }

    @Test
    public void appConfigIsTheShippedChannel() throws Exception {
        AppRun.start();
        JSONObject config = new JSONObject(jsBridge.getAppConfig());
        assertEquals("20040001", config.getString("channelId"));
        assertEquals("0", config.getString("childChannelId"));
        assertEquals("1", config.getString("bThirdLogin"));
        assertEquals("0", config.getString("bThirdExit"));
        // versionName comes from the package info, not from the meta-data, through
        // utils.readChannelId.
        assertEquals("1.0", config.getString("versionName"));
        assertEquals("1", config.getString("share"));
    }

    @Test
    public void configIpComesFromTheIpFile() throws Exception {
        // Three keys, one per line, in key=value form. get_iplist is answered under the name
        // iplist.
        write(appExternal("IP_PORT_CONFIG_DDZ.txt"), "ip=game.example\nport=8000\nget_iplist=http://list.example/ips\n");
        AppRun.start();
        JSONObject ip = new JSONObject(jsBridge.getConfigIp());
        assertEquals("game.example", ip.getString("ip"));
        assertEquals("8000", ip.getString("port"));
        assertEquals("http://list.example/ips", ip.getString("iplist"));
    }

    @Test
    public void configIpIsEmptyWithoutTheFileOrItsKeys() throws Exception {
        // a file that any app can write on shared storage is not read
        write(external("IP_PORT_CONFIG_DDZ.txt"), "ip=other.example\nport=9000\n");
        AppRun.start();
        assertEquals("{\"ip\":\"\",\"port\":\"\",\"iplist\":\"\"}", jsBridge.getConfigIp());

        // A file that holds only ip leaves the other two fields as empty strings rather than
        // dropping their keys.
        write(appExternal("IP_PORT_CONFIG_DDZ.txt"), "ip=game.example\n");
        AppRun.start();
        JSONObject ip = new JSONObject(jsBridge.getConfigIp());
        assertEquals("game.example", ip.getString("ip"));
        assertEquals("", ip.getString("port"));
        assertEquals("", ip.getString("iplist"));
    }

    @Test
    public void accountInfoComesFromTheSavedAccountList() throws Exception {
        write(accountFile(), "player01|tok123|pw456\n");
        AppRun.start();
        JSONObject account = new JSONObject(jsBridge.getAccountInfo());
        assertEquals("player01", account.getString("loginName"));
        assertEquals("tok123", account.getString("loginToken"));
        assertEquals("pw456", account.getString("loginPassWord"));
    }

    @Test
    public void accountInfoIsEmptyWithoutFileOrName() throws Exception {
        String empty = "{\"loginName\":\"\",\"loginToken\":\"\",\"loginPassWord\":\"\"}";
        AppRun.start();
        assertEquals(empty, jsBridge.getAccountInfo());

        // A line whose name is empty counts as no account and gives the same all-empty answer.
        write(accountFile(), "|\n");
        AppRun.start();
        assertEquals(empty, jsBridge.getAccountInfo());
    }

    @Test
    public void phoneInfoCarriesTheStoredMac() throws Exception {
        // The MAC is stored before the start in the "store" preferences, which StoreHelper reads
        // through Global.mainActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("store", Context.MODE_PRIVATE)
                .edit().putString("mac", "0a:1b:2c:3d:4e:5f").commit();
        // Registers 4096 total blocks, 1024 free and 1024 available for the data directory.
        // RomSize is total blocks times ShadowStatFs.BLOCK_SIZE divided by 1048576, cut down to
        // whole megabytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 1024, 1024);
        AppRun.start();
        JSONObject phone = new JSONObject(jsBridge.getPhoneInfo());
        assertEquals("0a:1b:2c:3d:4e:5f", phone.getString("mac_address"));
        assertEquals(Build.MODEL, phone.getString("HardName"));
        assertEquals(Build.VERSION.RELEASE, phone.getString("SysVer"));
        assertEquals("1.0", phone.getString("version_str"));
        assertEquals(4096L * ShadowStatFs.BLOCK_SIZE / (1024 * 1024), phone.getInt("RomSize"));
    }

    @Test
    public void networkStatusIsTheConnectionType() {
        MainActivity activity = AppRun.start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of TYPE_WIFI gives WIFI. A null active network then gives NONE
        // through getAPNType's first check.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetStatus.NET_WIFI, jsBridge.getNetWorkStatus());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetStatus.NET_NONE, jsBridge.getNetWorkStatus());

        // With Global.mainActivity cleared, the bridge answers NOTINIT.
        Global.mainActivity = null;
        assertEquals(NetStatus.NET_NOTINIT, jsBridge.getNetWorkStatus());
    }

    @Test
    public void openlogFileKeepsLogLinesInTheCacheFile() throws Exception {
        // An empty openlog.txt in shared storage at start turns the cache log on. fastPay with an
        // unknown paysign still logs its payID, and that line must land in cachelog.txt after
        // startLog's own line.
        write(external("openlog.txt"), "");
        AppRun.start();
        jsBridge.fastPay("not-registered", "{}");
        String cached = new String(Files.readAllBytes(external("cachelog.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(cached, cached.contains("startLog"));
        assertTrue(cached, cached.contains("payID: not-registered"));
    }

    @Test
    public void noLogFileAtStartKeepsNoCache() {
        AppRun.start();
        jsBridge.fastPay("not-registered", "{}");
        // If startLog had run, its own LogUtil.d line would have created the file, so the file's
        // absence shows the cache log stayed off.
        assertFalse(external("cachelog.txt").exists());
    }
}
