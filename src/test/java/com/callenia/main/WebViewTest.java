/*
 * Drives a WebViewHelper view as the game does, each call from the GL thread by id. It checks that
 * page, script, dialog and animation events reach the game as lines of event, id and values. The
 * view is the last child added to the root layout, and onExit removes and destroys it. A second
 * test checks that the WCShareManager calls return false.
 */
package com.callenia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.callenia.controller.NativeMessageBridge;
import com.callenia.controller.WebViewHelper;
import com.callenia.jni.WCShareManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends GameTestBase {

    @Test
    public void gameDrivesAWebViewFromItsThread() throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // create returns the new view's id, carried out of the GL thread through the
        // AtomicReference.
        onGlThread(() -> answer.set(WebViewHelper.create(1)));
        int id = (Integer) answer.get();
        onGlThread(() -> {
            WebViewHelper.setEnableNavigationDelegate(id, true);
            WebViewHelper.setEnableWebViewUIDelegate(id, true);
            // The test expects x 568 to place the view's left edge at half the real display width,
            // within a pixel.
            WebViewHelper.setPosition(id, 568, 320);
            WebViewHelper.onEnter(id);
        });
        WebView webView = (WebView) activity.getRootLayout().getChildAt(activity.getRootLayout().getChildCount() - 1);
        ShadowWebView shadow = shadowOf(webView);
        shadow.performSuccessfulPageLoadClientCallbacks();
        onGlThread(() -> WebViewHelper.loadUrl(id, "http://127.0.0.1/page"));
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        assertEquals(real.widthPixels / 2f, webView.getX(), 1f);
        onGlThread(() -> answer.set(WebViewHelper.url(id)));
        assertEquals("http://127.0.0.1/page", answer.get());
        onGlThread(() -> answer.set(WebViewHelper.isVisible(id)));
        assertEquals(true, answer.get());

        ((NativeMessageBridge) shadow.getJavascriptInterface("JSBridge")).receiveMessageInNative("hi");
        // Page script reaches the game through the object registered as JSBridge, tagged with the
        // view's id.
        awaitGame("userContentControllerDidReceiveScriptMessage " + id + " hi");

        awaitGame("onPageFinished " + id + " http://127.0.0.1/page");

        // The alert shows as a dialog; after its positive button the game hears onJsAlert with the
        // message.
        shadow.getWebChromeClient().onJsAlert(webView, "http://127.0.0.1/page", "hello", new JsResult(result -> { }));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitGame("onJsAlert " + id + " hello");

        JsPromptResult prompt = new JsPromptResult(result -> { });
        // The typed text becomes the prompt's result and is sent to the game followed by the
        // default value.
        shadow.getWebChromeClient().onJsPrompt(webView, "http://127.0.0.1/page", "name?", "default", prompt);
        AlertDialog promptDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(promptDialog).getView()).setText("typed");
        promptDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitGame("onJsPrompt " + id + " typed default");
        assertEquals("typed", prompt.getStringResult());

        onGlThread(() -> WebViewHelper.evaluateJavaScript(id, "6*7", 3));
        // The value handed to the evaluation callback is sent with the caller's tag 3.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        awaitGame("onEvaluateJavaScript " + id + " 3 42");

        onGlThread(() -> WebViewHelper.moveViewAnimation(id, 0.1f, 0, 0, 10, 10));
        // 200 ms of UI clock let the move animation end before its event is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        awaitGame("onAnimationFinished " + id);

        onGlThread(() -> WebViewHelper.loadHTMLString(id, "<p>50% #1</p>", "http://127.0.0.1/base/"));
        // HTML holding % and # is passed on as data unchanged, with its base URL.
        assertEquals("http://127.0.0.1/base/", shadow.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>50% #1</p>", shadow.getLastLoadDataWithBaseURL().data);

        onGlThread(() -> WebViewHelper.onExit(id));
        assertFalse(webView.getParent() != null);
        assertTrue(shadow.wasDestroyCalled());
    }

    @Test
    public void weChatIsNotInstalledSoNothingIsSent() {
        // With no such app installed on the test device, each call returns false.
        assertFalse(WCShareManager.isWXAppInstalled("wx0000000000000000"));
        assertFalse(WCShareManager.regToWx("wx0000000000000000"));
        assertFalse(WCShareManager.shareText("text", 0));
        assertFalse(WCShareManager.shareWebpage("http://127.0.0.1/", "title", "description", "", 0));
    }
}
