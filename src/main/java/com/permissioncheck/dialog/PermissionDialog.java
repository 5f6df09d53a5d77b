/*
 * Shows an alert that explains a missing permission, with buttons whose handlers the caller
 * supplies, and can open the app's page in the system settings.
 */
package com.permissioncheck.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.callenia.util.DeviceUtil;

/**
 * Explains a missing permission and leads to the app's page in the system settings.
 */
public class PermissionDialog {
    /**
     * Builds and shows the dialog at once, then returns it so the caller can dismiss it; a null
     * listener just closes the dialog.
     */
    public static AlertDialog show(Activity activity, String title, String message,
                                   DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("去设置", positive)
                .setNegativeButton("取消", negative)
                .show();
    }

    public static void openSettings(Activity activity) {
        DeviceUtil.openAppSettings(activity);
    }
}
