/*
 * Starts the main activity through AppRun and checks the services it gives the game. Volume keys
 * step the music stream, and jsBridge runs the forced update, toasts, a web dialog, the clipboard
 * and quitting. Work posted to the main looper is run by AppRun.idle. Where one idle may not be
 * enough, await polls instead, as for the update download from a local HTTP server and for the
 * clipboard. Robolectric shadows read back the toasts, dialogs and started activities the app
 * produced.
 */
package com.brasalia.game.ddz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.brasalia.pay.utils.jsBridge;
import com.sun.net.httpserver.HttpServer;
import com.widget.WebDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Volume keys, forced update, toasts, web dialog, clipboard and quit. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Polls up to 500 times, sleeping 20 ms and idling the main looper each round, so it waits
     * about 10 seconds at most. On timeout it returns quietly and leaves the assertions that
     * follow to fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppRun.idle();
        }
    }

    @Test
    public void volumeKeysStepMusicVolume() {
        MainActivity activity = AppRun.start();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5 means one step up gives 6 and two steps down give 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // onKeyDown still returns true for KEYCODE_A, but the volume stays at 4, so only the
        // volume keys change the stream.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Serves the APK from this machine, then runs the update as the scripts start it. */
    private static Intent update(byte[] apk, String md5) throws Exception {
        // Port 0 lets the system pick a free loopback port, which getAddress reads back to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ddz.apk", exchange -> {
            // The declared length equals the APK size, so the body is sent with a fixed length.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            MainActivity activity = AppRun.start();
            // Clearing toasts first ensures that a toast seen by await comes from this update.
            ShadowToast.reset();
            jsBridge.strongUpdateClient("http://localhost:" + server.getAddress().getPort() + "/ddz.apk", md5);
            // Waits for either of the two outcomes: an install activity queued, or a toast shown.
            await(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
            // When only a toast came, this is null, which is what the wrong-MD5 test asserts.
            return shadowOf(activity).getNextStartedActivity();
        } finally {
            // The server stops even when the update or await throws, so its port is not left
            // bound.
            server.stop(0);
        }
    }

    @Test
    public void strongUpdateInstallsTheCheckedApk() throws Exception {
        byte[] apk = "PK not really an apk".getBytes("UTF-8");
        // The digest is sent as uppercase hex, two digits per byte, so the 16 bytes become 32
        // characters.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
            md5.append(String.format("%02X", b));
        }
        Intent install = update(apk, md5.toString());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install Intent's URI points at the saved file, whose bytes must equal the bytes
        // served.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void strongUpdateWithWrongMd5InstallsNothing() throws Exception {
        // A digest that does not match the served bytes must start no install and show the failure
        // toast.
        assertNull(update("PK".getBytes("UTF-8"), "00000000000000000000000000000000"));
        assertEquals("更新包校验失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastsShortAndLong() {
        AppRun.start();
        jsBridge.sendToast("短提示");
        // Idling runs the posted toast before the shadow reads it; sendToast gives LENGTH_SHORT
        // and showToast gives LENGTH_LONG.
        AppRun.idle();
        assertEquals("短提示", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        jsBridge.showToast("长提示");
        AppRun.idle();
        assertEquals("长提示", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    private static WebView webViewOf(Dialog dialog) {
        // The WebView is the first child of the dialog's content frame.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webDialogShowsUrlAndCloses() {
        AppRun.start();
        // With isChangeSize true, width and height become the window's layout params, as asserted
        // below.
        jsBridge.showWebView("{\"url\":\"http://game.example/notice\",\"isChangeSize\":true,\"width\":300,\"height\":200}");
        AppRun.idle();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof WebDialog);
        assertTrue(first.isShowing());
        assertEquals("http://game.example/notice", shadowOf(webViewOf(first)).getLastLoadedUrl());
        WindowManager.LayoutParams size = first.getWindow().getAttributes();
        assertEquals(300, size.width);
        assertEquals(200, size.height);

        jsBridge.showWebView("{\"url\":\"http://game.example/rules\",\"isChangeSize\":false}");
        AppRun.idle();
        Dialog second = ShadowDialog.getLatestDialog();
        // A second showWebView builds a new dialog and dismisses the first.
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertEquals("http://game.example/rules", shadowOf(webViewOf(second)).getLastLoadedUrl());
        // With isChangeSize false, the window width is MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, second.getWindow().getAttributes().width);

        jsBridge.closeWebView();
        AppRun.idle();
        assertFalse(second.isShowing());
    }

    @Test
    public void webDialogWithoutUrlOpensNothing() {
        AppRun.start();
        // Clearing earlier dialogs makes a null from getLatestDialog mean that this call opened
        // none.
        ShadowDialog.reset();
        jsBridge.showWebView("{\"isChangeSize\":false}");
        AppRun.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void clipboardGetsTheText() throws Exception {
        MainActivity activity = AppRun.start();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        jsBridge.setSysClipboardText("邀请码 8848");
        // The clip is polled rather than read after a single idle, so the test waits until the
        // copy has landed.
        await(clipboard::hasPrimaryClip);
        assertEquals("邀请码 8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void gameDestoryFinishesTheMainActivity() {
        MainActivity activity = AppRun.start();
        jsBridge.gameDestory();
        // No idle runs before this check, so the finish happens within the call itself.
        assertTrue(activity.isFinishing());
    }
}
