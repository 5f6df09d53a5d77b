package com.callenia.event;

import com.callenia.jni.JniUtil;
import com.callenia.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Order id rule and the pay logs, one line per entry in files of the app's storage.
 */
public class PayUtil {
    public static final String PAY_LOG = "pay.log";
    public static final String CHANNEL_LOG = "channel_pay.log";

    /** An order id is 16 letters or digits. */
    public static boolean isValidOrderId(String orderId) {
        return orderId != null && orderId.matches("[0-9A-Za-z]{16}");
    }

    public static void writeLog(String line) {
        append(PAY_LOG, line);
    }

    public static void writeChannelLog(String line) {
        append(CHANNEL_LOG, line);
    }

    private static synchronized void append(String name, String line) {
        File file = new File(JniUtil.getActivity().getFilesDir(), name);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            LogUtil.log("pay log not written: " + e);
        }
    }
}
