/*
 * Drives the app's APK update commands from the game's GL thread and checks what follows. serve()
 * runs a loopback HTTP server with a whole zip and a truncated one. runUntilStarted steps the UI
 * looper while the remaining work happens elsewhere, and records each download notification text.
 * assertInstaller checks the install intent that results. A download command needs storage granted
 * through grantStorage first, or the permission rationale appears instead.
 */
package com.callenia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.callenia.controller.ApkUpdater;
import com.gtkj.yx686.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class ApkUpdateTest extends GameTestBase {
    private HttpServer server;

    /**
     * Builds the same zip every time: one 300,000-byte entry of seeded random data. Random bytes
     * barely compress, so the 1000-byte prefix that /broken.apk serves lacks the end of the
     * archive.
     */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] content = new byte[300_000];
            new Random(1).nextBytes(content);
            zip.write(content);
        }
        return bytes.toByteArray();
    }

    /** Serves a whole zip at /game.apk and a cut one at /broken.apk on loopback; other paths give 404. */
    private String serve() throws Exception {
        byte[] whole = zip();
        // Port 0 lets the system pick a free port, which the returned base URL reads back through
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/game.apk") ? whole : path.equals("/broken.apk") ? Arrays.copyOf(whole, 1000) : null;
            // A length of -1 sends the 404 with no body; for a 200 the exact length is declared
            // before the body is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** FileProvider keeps each authority's roots for the process; each test has external storage of its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection reaches the private static field; clearing it makes the provider build its
        // roots again on next use.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the UI thread task by task until an activity is started, noting each text of the download notification. */
    private Intent runUntilStarted(List<String> notificationTexts) throws Exception {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // 2000 rounds bound the wait, about ten seconds of 5 ms sleeps at most when idle; null
        // comes back if no activity starts.
        for (int i = 0; i < 2000; i++) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // Idle with nothing scheduled means the work is still off the UI thread, so the loop
            // sleeps; otherwise exactly one task runs, so each intermediate notification text can
            // be read before the next update replaces it.
            if (looper.isIdle() && looper.getNextScheduledTaskTime().isZero()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            Notification notification = shadowOf(manager).getNotification(ApkUpdater.NOTIFICATION_ID);
            if (notification != null) {
                // An unchanged notification is added again every round, so the list holds repeats
                // and is checked for membership, not counts.
                notificationTexts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    private static void assertInstaller(Intent intent, String fileName) {
        // The APK must be offered as a content URI under the app's FileProvider authority.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.gtkj.yx686.app.fileprovider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith(fileName));
    }

    @Test
    public void grantedDownloadShowsProgressAndOpensTheInstaller() throws Exception {
        grantStorage();
        // Case label 90204 becomes cmd (90204 - 123) / 3 = 30027; the parameter is the URL and,
        // after '|', 6.2.0.
        call(90204, serve() + "/game.apk|6.2.0");
        List<String> texts = new ArrayList<>();
        Intent installer = runUntilStarted(texts);
        assertNotNull(installer);
        assertInstaller(installer, "/ba_cache/game.apk");
        assertTrue(texts.toString(), texts.contains("0%") && texts.contains("100%"));
        // The last notification text switches from a percentage to the download_install string.
        assertEquals(activity.getString(R.string.download_install), texts.get(texts.size() - 1));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("100%", ((TextView) progress.findViewById(R.id.percent)).getText().toString());
        // The progress dialog stays at 100% briefly and is dismissed within 300 ms of UI clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(progress.isShowing());
    }

    @Test
    public void failedDownloadAndBrokenZipTellTheGame() throws Exception {
        grantStorage();
        String base = serve();
        // A complete zip already sits where the download writes, so the two failures below show it
        // is not installed in place of a failed download.
        File shared = new File(Environment.getExternalStorageDirectory(), "ba_cache/game.apk");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), zip());
        // This path gets a 404, which the game hears as download_failed on callCCMD 6000.
        call(90204, base + "/missing/game.apk");
        awaitGame("callCCMD 6000 " + activity.getString(R.string.download_failed));
        // The cut zip downloads but cannot be installed, reported as download_install_failed.
        call(90204, base + "/broken.apk");
        awaitGame("callCCMD 6000 " + activity.getString(R.string.download_install_failed));
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void deniedStorageShowsTheRationaleThatOpensSettings() throws Exception {
        // Without a storage grant the rationale dialog comes up instead of a download.
        call(90204, "http://127.0.0.1:9/game.apk");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有开启外部存储权限，无法进行更新", shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void installByPathOpensTheInstaller() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");
        Files.write(apk.toPath(), zip());
        // 1935 gives cmd 604, which installs the file at the given path directly, with no download
        // and no storage grant.
        call(1935, apk.getPath());
        assertInstaller(shadowOf(activity.getApplication()).getNextStartedActivity(), "/game.apk");
    }

    @Test
    public void updateDialogAnswersReachTheGame() throws Exception {
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            ShadowLog.clear();
            // 1938 gives cmd 605, which shows a dialog; the log is cleared first so the line from
            // the first round cannot satisfy the second awaitGame.
            call(1938, "");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            String text = shadowOf(dialog).getMessage().toString();
            dialog.getButton(button).performClick();
            // Either button sends cmd 30008 with the dialog's own message text.
            awaitGame("callCCMD 30008 " + text);
        }
    }
}
