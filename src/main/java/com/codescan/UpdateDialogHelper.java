package com.codescan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The update dialog: both buttons and a dismissal hand the dialog and its text to the listener.
 * It hides while the activity is paused and comes back on resume if it was showing.
 */
public class UpdateDialogHelper {
    public static final String MESSAGE = "发现新版本，是否立即更新？";

    public interface Listener {
        void onPositive(Dialog dialog, String message);

        void onNegative(Dialog dialog, String message);

        void onDismiss(Dialog dialog, String message);
    }

    private final AlertDialog dialog;
    private boolean hiddenByPause;

    public UpdateDialogHelper(Activity activity, final Listener listener) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("更新")
                .setMessage(MESSAGE)
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onPositive(dialog, MESSAGE);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onNegative(dialog, MESSAGE);
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDismiss(dialog, MESSAGE);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void resume() {
        if (hiddenByPause) {
            hiddenByPause = false;
            dialog.show();
        }
    }

    public void pause() {
        if (dialog.isShowing()) {
            hiddenByPause = true;
            dialog.hide();
        }
    }

    /** The dialog starts no activity, so no result is its own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The dialog asks for no permission, so no answer is its own. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
