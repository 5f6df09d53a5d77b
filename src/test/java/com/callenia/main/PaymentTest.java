/*
 * Places orders through case label 76788, cmd 25555, using ORDER, whose trailing %s takes extra
 * JSON fields. It checks the progress dialog, the line the app appends to pay.log in its files
 * directory, and the answer sent to the game. Further tests cover refused orders, account calls
 * and the back key.
 */
package com.callenia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.channel.sdk.ChannelSdk;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends GameTestBase {
    private static final String ORDER = "{\"cmd\":1,\"flag\":2,\"defaultStatus\":\"wait\",\"serviceCode\":\"7\","
            + "\"channelId\":\"123\",\"orderSegment\":\"AB\",\"payCode\":5%s}";

    private List<String> payLog() throws Exception {
        File log = new File(activity.getFilesDir(), "pay.log");
        // A missing log reads as empty, so refused orders can be checked with isEmpty().
        return log.exists() ? Files.readAllLines(log.toPath()) : List.of();
    }

    @Test
    public void orderIsBuiltPaidAndAnswered() throws Exception {
        assertEquals("1", get(16722, ""));
        call(76788, String.format(ORDER, ""));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("提交订单中...", shadowOf(dialog).getMessage().toString());

        List<String> log = payLog();
        assertEquals(1, log.size());
        String orderId = log.get(0).split(",")[0];
        assertEquals(16, orderId.length());
        // The prefix holds channelId 123 as eight digits, serviceCode 7 as three, orderSegment AB
        // and payCode 5 as two; the sixteenth character is not checked.
        assertTrue(orderId, orderId.startsWith("00000123007AB05"));
        assertEquals(orderId + ",0,1", log.get(0));
        // The answer comes back on the same cmd, 25555, with the order id and 0.
        awaitGame("callCCMD 25555 " + orderId + ",0");
    }

    @Test
    public void presetOrderIdIsUsedWhenValid() throws Exception {
        call(76788, String.format(ORDER, ",\"presetOrderId\":\"PRESET0123456789\""));
        assertEquals(List.of("PRESET0123456789,0,1"), payLog());
    }

    @Test
    public void invalidOrdersAreRefused() throws Exception {
        call(76788, String.format(ORDER, ",\"presetOrderId\":\"bad\""));
        // A bad preset id, a seven-letter orderSegment and cmd 9 are all refused. Only two failure
        // lines are expected, so one of the three fails without that message, and nothing reaches
        // pay.log.
        call(76788, String.format(ORDER, "").replace("\"AB\"", "\"ABCDEFG\""));
        call(76788, String.format(ORDER, "").replace("\"cmd\":1", "\"cmd\":9"));
        awaitGame("callCCMD 6000 下单失败，请重试");
        assertEquals(2, gameLog().stream().filter(line -> line.equals("callCCMD 6000 下单失败，请重试")).count());
        assertTrue(payLog().isEmpty());
    }

    @Test
    public void accountCallsReachTheServiceAndAnswerTheGame() throws Exception {
        // 1623, 1641 and 111129 give cmds 500, 506 and 37002, and each answer comes back on the
        // same cmd.
        call(1623, "");
        awaitGame("callCCMD 500 0");
        call(1641, "role-1");
        awaitGame("callCCMD 506 1");
        assertTrue(ChannelSdk.getReports().contains("submitRoleInfo,role-1"));
        call(111129, "1,ORDER0123456789");
        awaitGame("callCCMD 37002 1,ORDER0123456789,0");
    }

    @Test
    public void backGoesBackInTheWebViewOfARelaunchedActivity() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The first check shows back is consumed even with no WebView. The activity is then
        // replaced, a WebView with two history entries goes into the new root layout, and @After
        // stops this new controller.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainGameActivity.class).setup();
        activity = controller.get();
        WebView webView = new WebView(activity);
        activity.getRootLayout().addView(webView);
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1/a");
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1/b");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("http://127.0.0.1/a", webView.getUrl());
        assertFalse(activity.isFinishing());
    }
}
