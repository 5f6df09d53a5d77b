/*
 * Downloads an update package from a URL into the app's external cache and hands it to the system
 * installer, reporting progress through a full-screen LoadingDialog and a status-bar notification.
 * Construction starts the work at once: checkAndDownload installs a cached copy that already
 * passes the archive check, otherwise it posts the first notification and starts a DownloadThread.
 * The thread writes to a temp file and posts the codes 0, 1, 2 or -1 to a main-looper handler,
 * which does all UI work. The byte counters are shared state: the thread writes them and the
 * handler reads them.
 */
package com.callenia.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.callenia.jni.JniUtil;
import com.callenia.main.MainGameActivity;
import com.callenia.util.LogUtil;
import com.gtkj.yx686.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ApkUpdater {

    /**
     * Every notification here is posted under this one id, so each progress or completion notice
     * replaces the previous one instead of stacking.
     */
    public static int NOTIFICATION_ID = 10000;
    private boolean cancelled = false;
    /**
     * Written by the download thread from the response length and read on the main thread by the
     * handler for the ratio and the size label.
     */
    private double totalBytes = 0;
    private double downloadedBytes = 0;
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private Context context;
    private Intent intent = null;
    private PendingIntent pendingIntent = null;
    private String url;
    private String cacheDir;

    public ApkUpdater(Context context, String url) {
        this.context = context;
        // Downloads live in a ba_cache folder of the external cache directory; the download thread
        // creates the folder when it is missing.
        this.cacheDir = new File(context.getExternalCacheDir(), "ba_cache").getPath();
        this.cancelled = false;
        this.url = url.split("\\|")[0];
        // Work begins from the constructor, so creating an instance is enough to install or
        // download.
        this.checkAndDownload();
    }

    /**
     * Keeps the leading slash, e.g. ".../x/game.apk" gives "/game.apk", which is why callers
     * append it straight to cacheDir with no separator.
     */
    public String getFileName(String url) {
        return url.substring(url.lastIndexOf("/"));
    }

    public void download(String downPath) {
        new DownloadThread(downPath).start();
    }

    /**
     * Runs on the main looper because the dialog and notifications are touched here; the download
     * thread only sends 0 (started), 1 (chunk read), 2 (finished) and -1 (failed).
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        // Opens the dialog at zero with the size in whole megabytes: the cast
                        // happens before the division, so 5,500,000 bytes gives 5,500,000 /
                        // 1,048,576 = 5.
                        LoadingDialog.updateProgress(context, 0, String.valueOf((int) totalBytes / (1024 * 1024)));
                        break;
                    case 1:
                        float progress = (float) downloadedBytes / (float) totalBytes;
                        float oldProgress = LoadingDialog.getProgress();
                        int percent = (int) (progress * 100.0f);
                        int oldPercent = (int) (oldProgress * 100f);
                        // A message arrives for every 5120-byte chunk, so the UI is redrawn only
                        // when the whole percent differs from the value LoadingDialog stored last;
                        // e.g. 0.423 against a stored 0.418 gives 42 both times and is skipped.
                        if (percent != oldPercent) {
                            LoadingDialog.updateProgress(context, progress, String.valueOf((int) totalBytes / (1024 * 1024)));
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                            notification = builder
                                    .setContentIntent(pendingIntent)
                                    .setSmallIcon(R.drawable.icon32)
                                    .setTicker(context.getText(R.string.app_name))
                                    .setContentTitle(context.getText(R.string.app_name).toString() + context.getText(R.string.download_notify))
                                    .setContentText(percent + "%")
                                    .build();
                            notificationManager.notify(NOTIFICATION_ID, notification);
                        }
                        break;
                    case 2:
                        // This Handler is created on the main thread, so the delayed dismiss also
                        // runs there, 200 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissDialog();
                            }
                        }, 200);
                        // Same path the download thread renamed the temp file to.
                        String path = cacheDir + getFileName(url);
                        NotificationCompat.Builder builderDown = new NotificationCompat.Builder(context);
                        notification = builderDown
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.icon32)
                                .setTicker(context.getText(R.string.app_name))
                                .setContentTitle(context.getText(R.string.app_name))
                                .setContentText(context.getString(R.string.download_install))
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .build();
                        notificationManager.notify(NOTIFICATION_ID, notification);
                        // The finished file is installed only if it passes the archive check;
                        // otherwise the failure text goes to the game side through JniUtil.
                        if (Cocos2dxHelper.isZipCorrect(path)) {
                            installApk(context, path);
                        } else {
                            JniUtil.postPrimaryMessage(context.getString(R.string.download_install_failed));
                        }
                        break;
                    default:
                        break;

                    // Any failure while connecting, reading or closing ends here: the dialog is
                    // closed and the game is given the failure text.
                    case -1:
                        String text = context.getString(R.string.download_failed);
                        LoadingDialog.dismissDialog();
                        JniUtil.postPrimaryMessage(text);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A file at the final path only appears after a completed download, because the thread writes
     * to a .tmp name and renames at the end; it is still checked before being installed.
     */
    public void checkAndDownload() {
        String path = cacheDir + getFileName(url);
        File file = new File(path);
        if (file.exists() && Cocos2dxHelper.isZipCorrect(path)) {
            installApk(context, path);
        } else {
            // Must come before download: it sets notificationManager and pendingIntent, which the
            // handler uses on every progress update.
            showNotification();
            onStart();
            download(url);//start new download
        }
    }

    public void showNotification() {
        intent = new Intent(context, MainGameActivity.class);
        // Tapping any of these notifications opens MainGameActivity.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new NotificationCompat.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon32)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setTicker(context.getText(R.string.download_notify))
                .setContentTitle(context.getText(R.string.app_name))
                .setContentText("0%")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void sendMessage(int what) {
        handler.obtainMessage(what).sendToTarget();
    }

    public void onStart() {
    }

    public static void installApk(Context context, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".app.fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            return;
        }

        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    class DownloadThread extends Thread {
        private String url;

        public DownloadThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            InputStream is = null;
            String path;
            int byteArrayLength;
            File updateFile;
            FileOutputStream output;
            byte[] byteArray = new byte[5120];
            try {
                URL url = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Asks for an uncompressed response so that getContentLength matches the bytes
                // actually read.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();
                is = conn.getInputStream();//get stream
                totalBytes = conn.getContentLength();

                File uDir = new File(cacheDir);
                if (!uDir.exists()) {
                    boolean res = uDir.mkdirs();
                    LogUtil.log("is create folder success: " + res);
                }
                path = cacheDir + getFileName(this.url);
                // Data goes to a .tmp file first, so a partial download never sits at the final
                // path that checkAndDownload looks for.
                String tempFile = path + ".tmp";
                new File(tempFile).deleteOnExit();
                updateFile = new File(tempFile);
                output = new FileOutputStream(updateFile);

                downloadedBytes = 0;
                // Any setup failure before this point sends -1 and ends the thread without
                // entering the read loop.
                sendMessage(0);
            } catch (Exception e) {
                sendMessage(-1);
                return;
            }

            while (true) {
                try {
                    byteArrayLength = is.read(byteArray);
                    // read gives -1 at the end of the stream, which ends the loop.
                    if (byteArrayLength <= 0) //download finish
                        break;
                    downloadedBytes += byteArrayLength;
                    // The counter and the handler are updated before the chunk is written, so the
                    // shown progress can run one chunk ahead of the file.
                    sendMessage(1);
                    output.write(byteArray, 0, byteArrayLength);
                    // A cancel is honoured only between chunks, after the current one has been
                    // written.
                    if (cancelled) {//download canceled
                        break;
                    }
                } catch (Exception e) {
                    try {
                        output.close();
                        is.close();
                    } catch (Exception ignored) {
                    }
                    sendMessage(-1);
                    return;
                }
            }

            try {
                output.close();
                is.close();

                // A cancelled download is never renamed; both names are only marked for deletion
                // when the process exits.
                if (cancelled) {
                    updateFile.deleteOnExit();
                    new File(path).deleteOnExit();
                    return;//download canceled
                }

                // Moving the finished .tmp to the final name is what lets a later checkAndDownload
                // reuse it; the handler then checks and installs it.
                updateFile.renameTo(new File(path));
                sendMessage(2);//download success!
            } catch (Exception e) {
                sendMessage(-1);
            }
        }
    }
}
