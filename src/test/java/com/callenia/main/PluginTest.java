/*
 * Installs a plugin APK through updatePlugin and follows each result to the game as a
 * larryBirdCallBack line with a code and message. It then starts the plugin with startGame and
 * feeds the plugin's activity result back. install() must run first for startGame to launch
 * anything; without it the game hears code 301.
 */
package com.callenia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PluginTest extends GameTestBase {
    /** Made by aapt in the build: versionCode 10100000, plugin name calbeVexPlugin. */
    private static final String PLUGIN_APK = new File("target/plugin.apk").getAbsolutePath();

    private void install() throws Exception {
        activity.updatePlugin("1.1.0", PLUGIN_APK, false);
        awaitGame("larryBirdCallBack 200 更新成功 false");
    }

    @Test
    public void updateInstallsThePluginAndTellsTheGame() throws Exception {
        install();
        assertEquals("1.1.0", activity.getPluginVersion());
        activity.removeGame();
        assertEquals("0.0.0", activity.getPluginVersion());
    }

    @Test
    public void badVersionAndMissingFileAreRefused() throws Exception {
        // A version with only two parts gives 701; a missing file gives 803. In both cases the
        // stored version stays 0.0.0.
        activity.updatePlugin("1.1", PLUGIN_APK, false);
        awaitGame("larryBirdCallBack 701 版本号格式错误 false");
        activity.updatePlugin("1.1.0", PLUGIN_APK + ".missing", false);
        awaitGame("larryBirdCallBack 803 安装失败 false");
        assertEquals("0.0.0", activity.getPluginVersion());
    }

    @Test
    public void startGameNeedsTheUpdateFirst() throws Throwable {
        activity.startGame("127.0.0.1", 8080, 42L, "token", "nick", "base", "key", 9, 3, 1);
        awaitGame("larryBirdCallBack 301 启动失败，请先更新 false");
    }

    @Test
    public void startedGameResultReachesTheGame() throws Throwable {
        install();
        activity.startGame("127.0.0.1", 8080, 42L, "token", "nick", "base", "key", 9, 3, 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The plugin is started for a result with request code 900, in the package named by the
        // plugin APK.
        assertEquals(900, started.requestCode);
        Intent intent = started.intent;
        assertEquals("calbeVexPlugin", intent.getComponent().getPackageName());
        assertEquals(42L, intent.getLongExtra("uid", 0));
        assertEquals("token", intent.getStringExtra("token"));
        assertEquals("127.0.0.1", intent.getStringExtra("ip"));
        assertEquals(8080, intent.getIntExtra("port", 0));

        Intent result = new Intent().putExtra("code", "1000").putExtra("ip", "127.0.0.1").putExtra("port", "8080")
                .putExtra("serverType", "5").putExtra("serverId", "7").putExtra("subType", "2");
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        // Result extras reach the game in the order code, ip, port, serverType, subType, serverId,
        // which gives 5, 2 and 7 here.
        awaitGame("larryBirdAbnormalExitCallBack 1000 127.0.0.1 8080 5 2 7");
    }
}
