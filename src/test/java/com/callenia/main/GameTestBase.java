package com.callenia.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callenia.jni.JniUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does, MainGameActivity through create, start and resume, and reads the game's log. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<MainGameActivity> controller;
    protected MainGameActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainGameActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        controller.pause().stop().destroy();
    }

    /** Runs the work on the game's GL thread, as the game calls into Java, and waits for it. */
    protected void onGlThread(Runnable work) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(() -> {
            work.run();
            done.countDown();
        });
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's callJava with a case label N, sent as cmd (N - 123) / 3 from the GL thread. */
    protected void call(int caseLabel, String params) throws InterruptedException {
        onGlThread(() -> JniUtil.callJava((caseLabel - 123) / 3, params));
    }

    protected static String get(int caseLabel, String param) {
        return JniUtil.callJavaToGetString((caseLabel - 123) / 3, param);
    }

    /** What reached the native game, one "<method> <arguments>" line per call. */
    protected static List<String> gameLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Lets the UI thread's clock and the GL thread run until the game received the line, for five seconds at most. */
    protected void awaitGame(String line) throws InterruptedException {
        for (int i = 0; i < 50 && !gameLog().contains(line); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            onGlThread(() -> { });
            Thread.sleep(i > 20 ? 50 : 0);
        }
        if (!gameLog().contains(line)) {
            throw new AssertionError("the game did not receive \"" + line + "\"; it received " + gameLog());
        }
    }
}
