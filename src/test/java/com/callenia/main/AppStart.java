/*
 * GameTestBase has already taken the activity through setup, so start() only reads state and
 * writes it to standard output, asserting nothing. printTree walks the decor view depth first,
 * adding two spaces of indent per level.
 */
package com.callenia.main;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (see README): starts the app under Robolectric as Android does and prints what
 * the screen holds, the crash reporting set-up and the log; tag "game" is what reached the native game.
 */
public class AppStart extends GameTestBase {
    @Test
    public void start() {
        print("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : " (running)"));
        print("requested orientation: " + activity.getRequestedOrientation() + " (6 is sensor landscape)");
        int flags = activity.getWindow().getAttributes().flags;
        // Flags print in hexadecimal, with a note only when FLAG_KEEP_SCREEN_ON is set.
        print("window flags: 0x" + Integer.toHexString(flags)
                + ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 ? " (keep screen on)" : ""));
        print("view tree:");
        printTree(activity.getWindow().getDecorView(), "  ");
        print("crash reporting: channel " + CrashReport.getAppChannel() + ", version " + CrashReport.getAppVer()
                + ", device id " + CrashReport.getDeviceID(activity));
        print("log:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            print("  " + item.tag + ": " + item.msg);
        }
    }

    private static void print(String text) {
        System.out.println(text);
    }

    private static void printTree(View view, String indent) {
        // Any visibility other than VISIBLE, invisible or gone, is marked hidden, yet the children
        // of a hidden group are still printed.
        print(indent + view.getClass().getName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
