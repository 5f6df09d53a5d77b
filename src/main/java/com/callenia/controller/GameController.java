package com.callenia.controller;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.callenia.callback.PayCodes;
import com.callenia.jni.JniUtil;
import com.channel.sdk.ChannelSdk;

/**
 * Account and role calls from the game, handed to the channel's service. Each answer goes back to
 * the game under the code of its call, "1" for yes and "0" for no. Back navigation acts on the
 * topmost web view in the root layout.
 */
public class GameController implements PayCodes {
    private final RelativeLayout rootLayout;

    public GameController(RelativeLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    private static void answer(int code, boolean yes) {
        JniUtil.postMessageWithParams(code, yes ? "1" : "0");
    }

    public void login(String params) {
        answer(LOGIN, ChannelSdk.login(JniUtil.getActivity()));
    }

    public void logout() {
        answer(LOGOUT, ChannelSdk.logout());
    }

    public void switchAccount() {
        answer(SWITCH_ACCOUNT, ChannelSdk.switchAccount(JniUtil.getActivity()));
    }

    public void submitRoleInfo(String params) {
        answer(SUBMIT_ROLE_INFO, ChannelSdk.report("submitRoleInfo", params));
    }

    public void createRole(String params) {
        answer(CREATE_ROLE, ChannelSdk.report("createRole", params));
    }

    public void levelUp(String params) {
        answer(LEVEL_UP, ChannelSdk.report("levelUp", params));
    }

    public void enterGame(String params) {
        answer(ENTER_GAME, ChannelSdk.report("enterGame", params));
    }

    public void exit() {
        JniUtil.getActivity().onExitRequested();
    }

    /** The order goes through the same flow as the game's order command. */
    public void pay(String params) {
        JniUtil.postMessage(101, params);
    }

    private WebView topWebView() {
        for (int i = rootLayout.getChildCount() - 1; i >= 0; i--) {
            View child = rootLayout.getChildAt(i);
            if (child instanceof WebView && child.getVisibility() == View.VISIBLE) {
                return (WebView) child;
            }
        }
        return null;
    }

    public boolean canGoBack() {
        WebView webView = topWebView();
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        WebView webView = topWebView();
        if (webView != null) {
            webView.goBack();
        }
    }
}
