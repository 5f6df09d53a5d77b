/*
 * Keeps one shared full-screen progress dialog for the update download and draws its bar by
 * resizing an image to a share of a 350 dp track. updateProgress creates the dialog on first use
 * and stores the last value it drew, which ApkUpdater reads back through getProgress to skip
 * redundant redraws. dismissDialog closes it and clears the reference, so the next update builds a
 * fresh dialog. All calls touch views, so they belong on the UI thread.
 */
package com.callenia.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gtkj.yx686.R;

public class LoadingDialog {

    /**
     * Last value passed to updateProgress, in whichever scale it came; dismissDialog does not
     * reset it.
     */
    private static float progress = 0;
    private static ProgressDialog progressDialog;

    public static float getProgress() {
        return progress;
    }

    /**
     * Sizes the window to the full display and, through applyDialogOptions, blocks the back key as
     * well. The dialog built here is only returned; updateProgress is what keeps it in the static
     * field.
     */
    public static ProgressDialog createDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(progressDialog.getWindow().getAttributes());
        lp.width = (int) getScreenWidth(context);
        lp.height = (int) getScreenHeight(context);
        lp.gravity = Gravity.CENTER;
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.setCancelable(false);//触摸窗口无效，只可以用代码调用dialog.dismiss()退出
        progressDialog.show();
        View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
        view.setMinimumWidth((int) getScreenWidth(context));
        view.setMinimumHeight((int) getScreenHeight(context));
        progressDialog.setContentView(view);
        applyDialogOptions(progressDialog, false);
        return progressDialog;
    }

    public static void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * progress takes two scales: a value above 1 is read as a percent, 1 or below as a fraction,
     * so 0.42 and 42 both draw 42%. Example at density 2: the track is 350 × 2 + 0.5 = 700 px, and
     * 0.42 gives a bar of 294 px; 1 and 100 use the full track.
     */
    public static void updateProgress(Context context, float progress, String sizeText) {
        if (progressDialog == null) {
            progressDialog = LoadingDialog.createDialog(context);
        }
        int srcWidth = (int) dpToPx(context, 350);
        int realProgressWidth;
        if (progress > 1) {
            if (progress == 100) {
                realProgressWidth = (int) dpToPx(context, 350);
            } else {
                realProgressWidth = (int) (srcWidth * progress / 100);
            }
        } else {
            if (progress == 1) {
                realProgressWidth = (int) dpToPx(context, 350);
            } else {
                realProgressWidth = (int) (srcWidth * progress);
            }
        }
        ImageView progressView = (ImageView) progressDialog.findViewById(R.id.progress);
        TextView writeData = (TextView) progressDialog.findViewById(R.id.write_data); // 文件大小
        TextView writeProgress = (TextView) progressDialog.findViewById(R.id.write_progress);
        TextView percentView = (TextView) progressDialog.findViewById(R.id.percent);//百分比

        Log.d("updateProgressDialog", "updateProgressDialog progress " + progress);
        Log.d("updateProgressDialog", "updateProgressDialog ((int) progress * 100f) " + (int) (progress * 100f));

        // The label is a whole number, truncated in either scale: 0.429 shows "42".
        String progressText = "" + (int) (progress > 1 ? progress : progress * 100f);
        percentView.setText(progressText + "%");

        writeData.setText(sizeText);
        writeProgress.setText(progressText);

        LinearLayout progressUI = (LinearLayout) progressDialog.findViewById(R.id.progress_ui);
        progressUI.setVisibility(LinearLayout.INVISIBLE);

        ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
        // At zero width the bar keeps its current layout width, so the opening call with progress
        // 0 leaves the layout's own size.
        if (realProgressWidth > 0) {
            layoutParams.width = realProgressWidth;
            progressView.setLayoutParams(layoutParams);
            progressView.requestLayout();
        }

        LoadingDialog.progress = progress;
    }

    /**
     * The added 0.5 makes the callers' int cast round rather than truncate: 350 dp at density
     * 2.625 is 918.75, plus 0.5 is 919.25, cast to 919.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    public static float getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static float getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Returning true for the first press of the search key marks it as handled, so it does not
     * reach the dialog's default handling; all other keys pass through.
     */
    public static <T extends Dialog> T applyDialogOptions(T dialog, boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH &&
                        event.getRepeatCount() == 0;
            }
        });
        return dialog;
    }
}
