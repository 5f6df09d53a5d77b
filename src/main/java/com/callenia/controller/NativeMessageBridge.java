/*
 * Exposes one method to page JavaScript and forwards each message, tagged with the owning web
 * view's id, onto the game's GL thread for WebViewHelper to dispatch.
 */
package com.callenia.controller;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.callenia.main.MainGameActivity;

public class NativeMessageBridge {
    private int viewId;
    private MainGameActivity activity;

    public NativeMessageBridge(int viewId, MainGameActivity activity) {
        this.viewId = viewId;
        this.activity = activity;
    }

    @JavascriptInterface
    public void receiveMessageInNative(final String message) {
        Log.d("Testing", message);
        // JavaScript calls arrive on a WebView thread, so the message is handed over to the GL
        // thread here.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                WebViewHelper.userContentControllerDidReceiveScriptMessage(viewId, message);
            }
        });
    }
}
