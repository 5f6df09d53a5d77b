/*
 * Sends debug-level messages to the Android log under one fixed tag.
 */
package com.callenia.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "callenia";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
