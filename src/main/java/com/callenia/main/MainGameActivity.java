/*
 * Provides the concrete game activity. It loads the native game library, finishes any launch made
 * while a live instance exists, keeps the window in immersive full screen and sends Back to the
 * game controller's history. It wraps the SDK plugin in an SDKPluginHelper that is built on first
 * use. The helper's callbacks go to native code through LarryBirdHelper, except that a requested
 * restart calls killPluginProcess and restartApp2. Extras returned for request code 900 are parsed
 * and passed to the native abnormal-exit callback.
 */
package com.callenia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.callenia.event.ChannelPayment;
import com.callenia.util.LogUtil;
import com.calbevex.sdk.replugin.SDKListener;
import com.calbevex.sdk.replugin.SDKPluginHelper;
import com.tencent.bugly.crashreport.BuglyLog;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.LarryBirdHelper;

public class MainGameActivity extends BaseGameActivity implements SDKListener {
    /**
     * Set only for the non-duplicate activity after the base onCreate. It is a strong reference
     * and onDestroy does not clear it.
     */
    public static MainGameActivity instance2;
    /**
     * Static, so the display-size check in onWindowFocusChanged runs once per process rather than
     * once per activity.
     */
    static boolean firstFocus = true;
    private boolean duplicateLaunch = false;
    /**
     * A new onCreate that finds this still pointing at an object treats itself as a duplicate.
     * Only the activity it points to clears it, in onDestroy.
     */
    private static WeakReference<MainGameActivity> activityRef;

    static {
        // Runs when the class is initialized, so the library is loaded before any instance is
        // created.
        System.loadLibrary("game");
    }

    /**
     * Sticky immersive mode hides both bars. The layout flags keep the content at full size, so it
     * does not shift when a swipe briefly brings the bars back. Below KitKat nothing is set.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION /* hide nav bar */
                            | View.SYSTEM_UI_FLAG_FULLSCREEN /* hide status bar */
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A duplicate still calls super.onCreate; the base returns early if its instance is set,
        // and duplicateLaunch skips this class's setup. overridePendingTransition(0, 0) removes
        // the closing animation.
        if (activityRef != null && activityRef.get() != null) {
            duplicateLaunch = true;
            finish();
            overridePendingTransition(0, 0);
        } else {
            activityRef = new WeakReference<>(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        super.onCreate(savedInstanceState);
        if (!duplicateLaunch) {
            instance2 = this;
            hideSystemUi();

            LogUtil.log("onCreate");
        }
    }

    @Override
    public void onGameReady() {
        super.onGameReady();
    }

    @Override
    public void initGame() {
        // Runs inside the base onCreate and keeps no reference to the new ChannelPayment.
        new ChannelPayment();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log("onPause");
    }

    @Override
    public void onExitRequested() {
        // When already on the UI thread, runOnUiThread runs exitApp at once, so System.exit ends
        // the process before the base hook is reached. From another thread the exit is posted and
        // the base hook runs first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exitApp();
            }
        });
        super.onExitRequested();
    }

    @Override
    protected void onDestroy() {
        // Clears activityRef only if it points to this activity, so a finished duplicate leaves
        // the live reference in place.
        super.onDestroy();
        if (activityRef != null && activityRef.get() == this) {
            activityRef = null;
        }
        LogUtil.log("onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 900) {
            // This outer branch covers RESULT_OK, RESULT_CANCELED, null data or no extras, but
            // only RESULT_OK with data is processed. Integer.parseInt throws on a missing or
            // non-numeric extra; only "subType" has a default.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED || data == null || data.getExtras() == null) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String codeStr = data.getStringExtra("code");
                    int code = Integer.parseInt(codeStr);
                    // Only code 1000 parses the connection extras; any other code is passed on
                    // with placeholder values. The serverType extra fills the fourth argument and
                    // the serverId extra the last.
                    if (code == 1000) {
                        String desc = data.getStringExtra("desc");
                        String ip = data.getStringExtra("ip");
                        String portStr = data.getStringExtra("port");
                        int port = Integer.parseInt(portStr);
                        String roomIdStr = data.getStringExtra("serverType");
                        int serverId = Integer.parseInt(roomIdStr);
                        String gameSubType = data.getStringExtra("subType");
                        String gameId = data.getStringExtra("serverId");
                        if (gameSubType == null) {
                            gameSubType = "1";
                        }
                        LarryBirdHelper.larryBirdAbnormalExitCallBack(code, ip, port, serverId, Integer.parseInt(gameSubType), Integer.parseInt(gameId));
                    } else {
                        LarryBirdHelper.larryBirdAbnormalExitCallBack(code, "ip", 0, 0, 0, 0);
                    }
                }
            } else {
                String errorMessage = data.getExtras().getString("message");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Checks the display once. A height greater than the width, for example 1080 x 1920, is
        // logged to Bugly under the _N1_BUGLY_ANDROID_ tag, and nothing else changes.
        if (firstFocus) {
            firstFocus = false;
            WindowManager wm = this.getWindowManager();
            float height = wm.getDefaultDisplay().getHeight(); //屏幕高
            float width = wm.getDefaultDisplay().getWidth();
            if (height > width) {
                String error = "_N1_BUGLY_ANDROID_";
                String errorMessage = "wrong display size(" + width + "," + height + ") in Android";
                BuglyLog.d(error, errorMessage);
            }
        }
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog, can leave the bars showing, so immersive
        // mode is reapplied each time focus returns.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the base class. It steps back in the game controller when that is
        // possible and is otherwise consumed with no action.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (getGameController().canGoBack()) {
                getGameController().goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }


    public SDKPluginHelper pluginHelper = null;

    /**
     * Each plugin method below calls this first, so the helper is built on first use with this
     * activity as both context and SDKListener.
     */
    public void ensurePluginHelper() {
        if (pluginHelper == null) {
            System.out.print("=======initLarryBirdHelper");
            pluginHelper = new SDKPluginHelper(this, this);
        }
    }

    public void startGame(String serverIp, int serverPort, long uid, String token, String version, String base, String gameVersion, int platform, int server, int sportType) throws Throwable {
        ensurePluginHelper();
        pluginHelper.startGame(uid, token, serverIp, serverPort, sportType, version, base, gameVersion, platform, server);
    }


    public void removeGame() {
        ensurePluginHelper();
        pluginHelper.removeGame();
    }

    public String getPluginVersion() {
        ensurePluginHelper();
        return pluginHelper.getVersionString();
    }

    public void updatePlugin(String version, String filePath, boolean removeApkFile) {
        ensurePluginHelper();
        pluginHelper.update(version, filePath, removeApkFile);
    }

    public void killPluginProcess() {
        ensurePluginHelper();
        pluginHelper.killProcess(this);
    }


    /**
     * makeRestartActivityTask clears the task and starts the launch activity fresh, then
     * Runtime.exit(0) ends the current process, so the relaunch comes up in a new process.
     */
    public void restartApp2() {
        System.out.println("restartApplication");
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent restartIntent = Intent.makeRestartActivityTask(componentName);
        startActivity(restartIntent);
        Runtime.getRuntime().exit(0);
    }

    @Override
    public void onComplete(int code, String message, boolean restart) {
        // When a restart is requested, native code gets no callback; otherwise code and message go
        // to larryBirdCallBack with the flag, which is false in that branch.
        if (restart) {
            killPluginProcess();
            restartApp2();
        } else {
            LarryBirdHelper.larryBirdCallBack(code, message, restart);
        }
    }

    @Override
    public void onError(int code, String message) {
        // Errors are always reported to native code with restart set to false.
        LarryBirdHelper.larryBirdCallBack(code, message, false);
    }
}
