/*
 * Forms the shared base for the Cocos2d-x game activity. onCreate forces sensor landscape, keeps
 * the screen on and loads the ijk media libraries. It then records the first activity in the
 * static instance, registers it with JniUtil, calls the subclass's initGame and lays a full-screen
 * RelativeLayout over the game view. Lifecycle events go to the JniUtil listeners and to the
 * update dialog, which is built on first use and whose button results go back to native code on
 * the GL thread. UiHandler runs on the main thread and dispatches parsed commands, re-sends
 * delayed results as code 141 for native calls, and runs the storage-permission flow that comes
 * before an ApkUpdater is created.
 */
package com.callenia.main;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cameraphotodemo.localnotificationfunction.NotificationHelper;
import com.codescan.UpdateDialogHelper;
import com.callenia.callback.GameHost;
import com.callenia.callback.GameInfo;
import com.callenia.callback.GameLifecycle;
import com.callenia.callback.PayCodes;
import com.callenia.controller.ApkUpdater;
import com.callenia.controller.GameController;
import com.callenia.event.CmdParser;
import com.callenia.jni.JniUtil;
import com.callenia.util.DeviceUtil;
import com.callenia.util.LogUtil;
import com.permissioncheck.dialog.PermissionDialog;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 负责游戏Activity的一些通用控制
 */
public abstract class BaseGameActivity extends Cocos2dxActivity
        implements GameHost, GameLifecycle {
    /**
     * Set by the first activity that passes onCreate's check. An activity created while this is
     * set returns early from onCreate, so it never becomes the instance and never gets a root
     * layout. Static calls such as changedActivityOrientation act through this field.
     */
    static BaseGameActivity instance;
    /**
     * Built on first use with the live activity's root layout and dropped when that activity is
     * destroyed.
     */
    protected static GameController gameController;
    /**
     * Overlay created in onCreate and handed to the GameController by getGameController; a
     * controller built before onCreate creates it receives null and keeps it.
     */
    private RelativeLayout rootLayout;
    /**
     * Created on the first showUpdateDialog call and reused after that; lifecycle, activity-result
     * and permission callbacks are forwarded to it only once it exists.
     */
    private UpdateDialogHelper updateDialog;
    /**
     * Created during construction, so it is bound to the main thread's looper; messages sent to it
     * move work onto the UI thread.
     */
    public Handler uiHandler = new UiHandler();
    /**
     * Starts as SCREEN_ORIENTATION_PORTRAIT, which is 1, and is overwritten by
     * changedActivityOrientation. While it still equals that constant, onCreate and
     * onConfigurationChanged force sensor landscape.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An activity created while one is registered stops here after the base Cocos2d-x setup,
        // so it skips library loading, JNI registration, initGame and the root layout.
        if (instance != null) {
            return;
        }

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // If loading throws an Exception the activity is finished, but the setup below still runs
        // in this call.
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Exception e) {
            finish();
        }

        // instance and JniUtil are set before initGame runs, so code run from initGame can already
        // reach this activity through them.
        instance = this;
        JniUtil.setActivity(this);
        DeviceUtil.init(this);
        initGame();

        // addContentView places the layout over the content that super.onCreate installed, filling
        // the parent in both directions.
        if (rootLayout == null) {
            rootLayout = new RelativeLayout(this);
            rootLayout.setVisibility(View.VISIBLE);
            addContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Called once from the registering onCreate before rootLayout exists. A GameController built
     * here would get a null layout and keep it until onDestroy.
     */
    public abstract void initGame();

    public void onGameReady() {
    }

    public void onExitRequested() {
    }

    /**
     * Callable from any thread, because the work is posted to uiHandler and the dialog is created
     * and shown on the main thread. Both buttons send the dialog's message string to native code
     * on the GL thread under the same UPDATE_DIALOG_RESULT code, and a dismiss sends nothing.
     */
    public void showUpdateDialog() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Built once with this listener, so later calls show the same helper again.
                if (updateDialog == null) {
                    updateDialog = new UpdateDialogHelper(BaseGameActivity.instance, new UpdateDialogHelper.Listener() {
                        @Override
                        public void onDismiss(Dialog dialog, String message) {

                        }

                        @Override
                        public void onPositive(Dialog dialog, final String message) {
                            BaseGameActivity.this.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    JniUtil.postMessageWithParams(PayCodes.UPDATE_DIALOG_RESULT, message);
                                }
                            });
                        }

                        @Override
                        public void onNegative(Dialog dialog, final String message) {
                            BaseGameActivity.this.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    JniUtil.postMessageWithParams(PayCodes.UPDATE_DIALOG_RESULT, message);
                                }
                            });
                        }
                    });
                }


                updateDialog.show();

                uiHandler.removeCallbacks(this);
            }
        });
    }

    /**
     * Reapplies sensor landscape after each configuration change while orientation still holds the
     * portrait constant.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Left empty so the base layout stays as it is; this class adds its overlay in onCreate
     * instead.
     */
    @Override
    public void onCreateLayout(Cocos2dxGLSurfaceView surface, Cocos2dxEditText input, FrameLayout rootLayout) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners hear of the resume after the base Cocos2d-x resume, and the update dialog and
        // NotificationHelper are told after them.
        JniUtil.notifyListenersResume();

        if (updateDialog != null) {
            updateDialog.resume();
        }

        NotificationHelper.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JniUtil.notifyListenersPause();
        if (updateDialog != null) {
            updateDialog.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are notified before super.onDestroy. The instance is cleared only after it, so
        // static callers still reach it during teardown, and only by itself, so a finishing second
        // instance leaves the live one in place.
        JniUtil.notifyListenersDestroy();
        super.onDestroy();
        if (instance == this) {
            instance = null;
            gameController = null;
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil. With the translucent holder format and media-overlay z-order, transparent
        // pixels show what lies behind the GL surface.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        glSurfaceView.setZOrderMediaOverlay(true);
        glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        return glSurfaceView;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return the latest launch data rather than
        // the intent that created the activity.
        setIntent(intent);
    }

    /**
     * Passed to showDialog to get the order-submitting progress dialog from onCreateDialog; any
     * other id yields null.
     */
    public static final int DIALOG_LOADING_ID = 100;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_LOADING_ID:
                return createProgressDialog("提交订单中...");
            default:
                return null;
        }
    }

    /**
     * The spinner has no title and Back cannot cancel it, so it stays up until code dismisses it.
     */
    private ProgressDialog createProgressDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(getContext());

        dialog.setTitle("");
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * 重启应用程序
     */
    public void restartApp() {
        PackageManager pm = getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
    }

    /**
     * Writes into GameInfo's static fields, so every reader in the process sees the latest call's
     * values.
     */
    public void setGameInfo(String game, String main, String attach) {
        GameInfo.game = game;
        GameInfo.main = main;
        GameInfo.attach = attach;
    }

    /**
     * Builds the static controller around the current root layout on first call. It stays bound to
     * that layout until the registered instance's onDestroy clears it.
     */
    public GameController getGameController() {
        if (gameController == null) {
            gameController = new GameController(rootLayout);
        }
        return gameController;
    }
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Acts on the registered instance. A value of 1 requests sensor landscape and 2 requests
     * sensor portrait, while any other value only stores orientation. Because
     * SCREEN_ORIENTATION_PORTRAIT is 1, a call with 1 keeps onConfigurationChanged forcing
     * landscape and a call with 2 stops it. The request runs through runOnGLThread, so it takes
     * effect when the GL thread runs it, not on return.
     */
    public static void changedActivityOrientation(int orientation) {
        instance.orientation = orientation;
        switch (orientation) {
            case 1: {
                instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                });
            }
            break;
            case 2: {
                instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    /**
     * 退出整个应用程序
     */
    public void exitApp() {
        finish();
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (updateDialog != null) {
            updateDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (updateDialog != null) {
            updateDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Codes handled: 101 dispatches a parsed command. 121 and 151 re-send as 141 after a delay.
     * 141 calls native code. 131 starts the storage permission flow.
     */
    class UiHandler extends Handler {
        /**
         * Shows the storage notice; the positive button calls PermissionDialog.openSettings and
         * the negative button does nothing.
         */
        public void showStorageRationale() {

            PermissionDialog.show(BaseGameActivity.this, "提示", "没有开启外部存储权限，无法进行更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionDialog.openSettings(BaseGameActivity.this);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj must be a String. CmdParser extracts the command from it, and the full
                // string goes to the JniUtil listeners along with that command.
                case 101:
                    String message = (String) msg.obj;
                    JniUtil.dispatchToListeners(new CmdParser(message).getCmd(), message);
                    break;
                // Waits 200 ms on a new Handler, which is bound to this main thread, and then
                // re-sends the text as a 141 message tagged PRIMARY_MESSAGE. Case 151 does the
                // same with SECONDARY_MESSAGE after 500 ms.
                case 121: {
                    final String message1 = (String) msg.obj;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            uiHandler.obtainMessage(141, new Object[]{PayCodes.PRIMARY_MESSAGE, message1}).sendToTarget();
                        }
                    }, 200);
                }
                break;
                case 141: {
                    final Object[] param = (Object[]) msg.obj;
                    // Uses integer division, so a first element of 129 gives (129 - 123) / 3 = 2
                    // and any remainder is dropped. The element must be an Integer or the unboxing
                    // cast throws.
                    final int cmd = ((int) param[0] - 123) / 3;
                    LogUtil.log("java callback cmd " + param[0] + " param " + param[1]);
                    // The native call runs on the GL thread with the final cmd and param captured
                    // from the main thread.
                    BaseGameActivity.this.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            JniUtil.callCCMD(cmd, (String) param[1]);
                        }
                    });
                }
                break;
                case 131: {
                    // Drops repeated 131 messages that arrive before the posted check runs 50 ms
                    // later. The flag is cleared at the start of that check, so a later request is
                    // accepted again.
                    if (permissionPending) {
                        break;
                    }
                    permissionPending = true;
                    final String data = (String) msg.obj;

                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            permissionPending = false;
                            String[] permissions = new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            //判断权限
                            if (com.gun0912.tedpermission.d.a(BaseGameActivity.this, permissions)) {
                                com.gun0912.tedpermission.d.a(BaseGameActivity.this)
                                        .a(new com.gun0912.tedpermission.c() {
                                            @Override
                                            public void a() {
                                                LogUtil.log("onPermissionGranted");
                                                new ApkUpdater(BaseGameActivity.this, data);
                                            }

                                            @Override
                                            public void a(List<String> deniedPermissions) {
                                                LogUtil.log("deniedPermissions");
                                                UiHandler.this.showStorageRationale();
                                            }
                                        })
                                        .a(permissions)
                                        .b();
                                uiHandler.removeCallbacks(this);

                            } else {
                                UiHandler.this.showStorageRationale();
                            }
                        }
                    }, 50);
                }
                break;
                case 151: {
                    final String message1 = (String) msg.obj;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            uiHandler.obtainMessage(141, new Object[]{PayCodes.SECONDARY_MESSAGE, message1})
                                    .sendToTarget();
                        }
                    }, 500);
                }

                break;
            }

        }
    }

    /**
     * 防止重复处理下载请求
     */
    public boolean permissionPending = false;

}
