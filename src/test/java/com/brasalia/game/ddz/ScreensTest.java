/*
 * Drives the prompt dialog with hand-built byte data and checks its layout, texts, girl image and
 * buttons, and what each button sends to the game. It then clicks the two buttons of the pay
 * bridge test page and checks the bridge calls they produce. The prompt helper encodes the data,
 * and show builds a dialog on the activity that AppRun.start returns and shows it. text and girlOf
 * read back what the dialog displays. Each log assertion compares the exact list that AppRun.log
 * returns for a tag, so it pins both the call and its arguments.
 */
package com.brasalia.game.ddz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasalia.pay.jni.MingyouPay;
import com.brasalia.pay.test.TestActivity;
import com.valvatix.common.ui.widget.PromptDialog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.util.GameUtilJni;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The prompt dialog and the pay bridge test page. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The prompt data: layout byte, byte-length title, short-length message, two byte-length button texts, two ints. */
    private static byte[] prompt(int grilId, String title, String msg, String btn1, String btn2, int eventId, int eventParam) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low byte, so layout values must fit 0 to
        // 255.
        out.write(grilId);
        byte[] t = title.getBytes(StandardCharsets.UTF_8);
        // The title length is a single byte, so a UTF-8 title over 255 bytes would wrap; each
        // Chinese character takes 3 bytes, so 领奖 gives length 6.
        out.write(t.length);
        out.write(t, 0, t.length);
        byte[] m = msg.getBytes(StandardCharsets.UTF_8);
        // The message length is two bytes, low byte first: a 300-byte message gives 0x2C and then
        // 0x01.
        out.write(m.length & 0xff);
        out.write(m.length >> 8);
        out.write(m, 0, m.length);
        // Both button texts use the one-byte length form, and an empty text writes only a zero
        // length byte.
        for (String btn : new String[] {btn1, btn2}) {
            byte[] b = btn.getBytes(StandardCharsets.UTF_8);
            out.write(b.length);
            out.write(b, 0, b.length);
        }
        // The two ints take eight little-endian bytes, so eventId 7 becomes 07 00 00 00.
        // parsingRules relies on this fixed tail when it trims length - 9.
        byte[] ints = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(eventId).putInt(eventParam).array();
        out.write(ints, 0, ints.length);
        return out.toByteArray();
    }

    /**
     * Every view lookup in these tests runs on a dialog that has already been shown on the main
     * activity.
     */
    private static PromptDialog show(byte[] data) {
        PromptDialog dialog = new PromptDialog(AppRun.start(), data);
        dialog.show();
        return dialog;
    }

    private static String text(PromptDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The shadow gives the drawable resource the background was built from. A missing background
     * maps to 0, so the tests can assert "no image" with 0.
     */
    private static int girlOf(PromptDialog dialog) {
        Drawable background = ((ImageView) dialog.findViewById(R.id.common_girl)).getBackground();
        return background == null ? 0 : shadowOf(background).getCreatedFromResId();
    }

    @Test
    public void titleLayoutConfirmTellsTheGame() {
        // 300000 needs more than two bytes, so the logged value shows that the ints are read as
        // full 32-bit numbers. The <b> tags must not appear in tvMsg2's text.
        PromptDialog dialog = show(prompt(0, "领奖", "恭喜获得<b>100</b>豆", "确定", "取消", 7, 300000));
        // Layout 0 shows rel2 and hides rel1, and the views whose ids end in 2 belong to rel2.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rel2).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.rel1).getVisibility());
        assertEquals("领奖", text(dialog, com.brasalia.pay.R.id.title));
        assertEquals("恭喜获得100豆", text(dialog, R.id.tvMsg2));
        assertEquals("确定", text(dialog, R.id.btnConfir2));
        assertEquals("取消", text(dialog, R.id.btnCancel2));

        // A one-element array lets the lambda record the call, because captured locals must be
        // effectively final.
        final boolean[] confirmed = {false};
        dialog.setConfirmCallBack(v -> confirmed[0] = true);
        dialog.findViewById(R.id.btnConfir2).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(confirmed[0]);
        // Confirm logs eventId, eventParam and 1 under GameUtilJni's tag; the cancel button logs
        // 2, as the next test shows.
        assertEquals(Collections.singletonList("onPlatPromptEvent 7 300000 1"), AppRun.log(GameUtilJni.TAG));
    }

    @Test
    public void girlLayoutCancelAndBack() {
        PromptDialog dialog = show(prompt(2, "", "", "好", "不了", 3, 4));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rel1).getVisibility());
        // grilId 2 selects the rel1 layout with prompt_dialog_girl2 as its background.
        assertEquals(R.drawable.prompt_dialog_girl2, girlOf(dialog));
        assertEquals("好", text(dialog, R.id.btnConfir));
        final int[] cancelled = {0};
        dialog.setCancelCallBack(v -> cancelled[0]++);
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, cancelled[0]);
        assertEquals(Collections.singletonList("onPlatPromptEvent 3 4 2"), AppRun.log(GameUtilJni.TAG));

        // back: no prompt event, only the cancel callback
        dialog = show(prompt(1, "", "", "好", "不了", 3, 4));
        dialog.setCancelCallBack(v -> cancelled[0]++);
        dialog.onBackPressed();
        assertEquals(2, cancelled[0]);
        // The cancel line logged earlier in this test is absent here, so what AppRun.log returns
        // does not carry over to this dialog.
        assertEquals(Collections.emptyList(), AppRun.log(GameUtilJni.TAG));
    }

    @Test
    public void parsingRules() {
        // an empty title falls back to 提示
        assertEquals("提示", text(show(prompt(0, "", "m", "a", "b", 0, 0)), com.brasalia.pay.R.id.title));

        // missing fields: no button texts, so no buttons
        PromptDialog bare = show(new byte[] {0});
        assertEquals("提示", text(bare, com.brasalia.pay.R.id.title));
        assertEquals(View.GONE, bare.findViewById(R.id.btnConfir2).getVisibility());
        assertEquals(View.GONE, bare.findViewById(R.id.btnCancel2).getVisibility());

        // one button text: the second button is gone
        byte[] oneButton = prompt(2, "t", "m", "好", "", 0, 0);
        // Trimming 9 bytes drops the eight int bytes and the empty second button's length byte, so
        // the data ends right after the first button text.
        PromptDialog girl = show(Arrays.copyOf(oneButton, oneButton.length - 9));
        assertEquals(View.VISIBLE, girl.findViewById(R.id.btnConfir).getVisibility());
        assertEquals(View.GONE, girl.findViewById(R.id.btnCancel).getVisibility());

        // the image index is grilId, 1 to 3; others show none
        assertEquals(R.drawable.prompt_dialog_girl1, girlOf(show(prompt(1, "", "", "a", "b", 0, 0))));
        assertEquals(R.drawable.prompt_dialog_girl3, girlOf(show(prompt(3, "", "", "a", "b", 0, 0))));
        // 4 is outside 1 to 3, so no background is set and girlOf gives 0.
        assertEquals(0, girlOf(show(prompt(4, "", "", "a", "b", 0, 0))));
        // With no bytes at all the dialog still shows, on the rel1 layout and with no image.
        PromptDialog empty = show(new byte[0]);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rel1).getVisibility());
        assertEquals(0, girlOf(empty));
    }

    @Test
    public void testPageButtonsCallTheNativeBridge() {
        // setup takes the activity through create, start and resume, so its buttons exist and
        // respond to clicks.
        TestActivity page = Robolectric.buildActivity(TestActivity.class).setup().get();
        page.findViewById(com.brasalia.pay.R.id.btnCCallJava).performClick();
        page.findViewById(com.brasalia.pay.R.id.btnJavaCallC).performClick();
        // Together the two clicks must yield exactly these four bridge calls in this order; the
        // test does not separate which click made which.
        assertEquals(Arrays.asList("init " + TestActivity.class.getName(), "nativeTest", "nativeOnSDKPayEvent test",
                "nativeOnSDKLogin tttttt"), AppRun.log(MingyouPay.TAG));
        Button first = page.findViewById(com.brasalia.pay.R.id.btnCCallJava);
        assertTrue(first.getText().length() > 0);
    }
}
