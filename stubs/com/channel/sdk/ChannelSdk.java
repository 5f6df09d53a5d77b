// Stand-in for the channel's sign-in and billing service, which can't be had here. It answers as a
// service with no account on this device: nobody signs in, no order is paid. It keeps what the
// game reported. Only a test's own call to setPaid makes it answer paid.
package com.channel.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ChannelSdk {
    private static final List<String> reports = new ArrayList<>();
    private static boolean paid = false;

    public static void setPaid(boolean paid) {
        ChannelSdk.paid = paid;
    }

    /** Whether a user signed in. */
    public static boolean login(Context context) {
        return false;
    }

    /** Whether a signed-in user was signed out. */
    public static boolean logout() {
        return false;
    }

    public static boolean switchAccount(Context context) {
        return false;
    }

    /** Keeps a role report ("kind,info"); answers that it was taken. */
    public static synchronized boolean report(String kind, String info) {
        reports.add(kind + "," + info);
        return true;
    }

    public static synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }

    /** Whether the order was paid. */
    public static boolean pay(Context context, String orderId, String product) {
        return paid;
    }

    /** Does the order action the flag names; answers whether the order is paid. */
    public static boolean orderAction(String flag, String orderId) {
        return paid;
    }
}
