/*
 * Exercises JniUtil the way the game reaches it: get() for calls that answer a string, call() for
 * commands run on the GL thread, and gameLog() for what is sent back to native code. Robolectric
 * shadows supply device facts, sensors, clipboard, alarms, notifications and installed packages.
 * ShadowCrashReport keeps the reported exception.
 */
package com.callenia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;

import com.callenia.jni.JniUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class JniUtilTest extends GameTestBase {

    @Test
    public void deviceFactsComeFromTheDevice() {
        // Labels map to cmd (N - 123) / 3, so 16707 asks cmd 5528, which answers Build.MODEL.
        assertEquals(Build.MODEL, get(16707, ""));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), get(16740, ""));
        // An installed package answers "1", an unknown name "0".
        assertEquals("1", get(16734, activity.getPackageName()));
        assertEquals("0", get(16734, "no.such.app"));
        assertEquals("610", get(16926, ""));
        assertEquals("10001", get(18123, ""));
        // Two reads must agree, so this value is stable across calls.
        assertEquals(get(16719, ""), get(16719, ""));
        assertTrue(get(16704, "").contains("\"model\":\"" + Build.MODEL + "\""));

        String permissions = Manifest.permission.READ_PHONE_STATE + "," + Manifest.permission.ACCESS_WIFI_STATE;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Every listed permission must be granted for "1"; with only the first granted the answer
        // is "0".
        assertEquals("0", get(16932, permissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertEquals("1", get(16932, permissions));
    }

    /**
     * A single name with no comma raises ArrayIndexOutOfBoundsException, so the list must hold at
     * least two names.
     */
    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void aSinglePermissionNameIsNotAnswered() {
        get(16932, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void emulatorAnswerFollowsItsSigns() {
        // The default test device has no accelerometer and answers "1". Adding one turns the
        // answer to "0", and a generic emulator fingerprint turns it back to "1" even with the
        // sensor present.
        assertEquals("1", get(16113, ""));
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertEquals("0", get(16113, ""));
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:user/release-keys");
        assertEquals("1", get(16113, ""));
    }

    @Test
    public void commandsShowToastCopyAndSetFlag() throws Exception {
        call(16737, "hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        call(1683, "copied");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A non-numeric value such as "x" is ignored and leaves the earlier 5 in place.
        call(151026, "5");
        call(151026, "x");
        assertEquals(5, JniUtil.flag);

        BaseGameActivity.changedActivityOrientation(2);
        // The orientation change is posted; an empty GL-thread round idles the main looper so the
        // change has been applied before the check.
        onGlThread(() -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        BaseGameActivity.changedActivityOrientation(1);
        onGlThread(() -> { });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Installing only that one package makes ALIPAY_CODE report installed while WECHAT_CODE
        // still does not.
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        assertTrue(JniUtil.isAppInstalled(JniUtil.ALIPAY_CODE));
        assertFalse(JniUtil.isAppInstalled(JniUtil.WECHAT_CODE));

        call(1893, "");
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainGameActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void localNotificationIsScheduledPostedAndCancelled() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // Parameters are id|delay in seconds|title|text. Id 7 after 60 seconds gives a trigger
        // near now + 60,000 ms, with 5 s of slack.
        call(1941, "7|60|title|text");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(now + 60_000, alarm.getTriggerAtMs(), 5_000);

        // Sending the alarm's PendingIntent by hand and idling the looper posts the notification
        // under id 7.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("text", shown.extras.getString(Notification.EXTRA_TEXT));

        // 1944 gives cmd 607; id 7 removes both the pending alarm and the shown notification.
        call(1944, "7");
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertNull(shadowOf(notifications).getNotification(7));

        call(1941, "8|0|again|text");
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        // Resuming the activity clears every posted notification.
        controller.pause().resume();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void badNotificationParamsScheduleNotificationZeroNow() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // A non-numeric delay and a missing text still schedule an alarm, at about the current
        // time and with request code 0 rather than 7.
        call(1941, "7|soon|title");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis(), alarm.getTriggerAtMs(), 5_000);
        assertEquals(0, shadowOf(alarm.operation).getRequestCode());
    }

    @Test
    public void crashReportKeepsTheGoodFramesOfTheStack() throws Exception {
        String frame = "{\"file\":\"%s.cpp\",\"className\":\"%s\",\"line\":%d,\"functionName\":\"run\"}";
        call(1932, "boom|" + String.format(frame, "a", "A", 3) + "\nnot json\n" + String.format(frame, "b", "B", 4));
        assertEquals("boom", ShadowCrashReport.reported.getMessage());
        StackTraceElement[] trace = ShadowCrashReport.reported.getStackTrace();
        assertEquals(2, trace.length);
        assertEquals("B", trace[1].getClassName());
        assertEquals(4, trace[1].getLineNumber());
    }

    @Test
    public void messagesReachTheGame() throws Exception {
        // Primary messages arrive as callCCMD 6000, secondary ones as 6001.
        onGlThread(() -> JniUtil.postPrimaryMessage("x"));
        onGlThread(() -> JniUtil.postSecondaryMessage("y"));
        awaitGame("callCCMD 6000 x");
        awaitGame("callCCMD 6001 y");
        // getNativeString uses the same mapping, (153 - 123) / 3 = 10, and the answer here joins
        // cmd 10 and the argument with a space.
        assertEquals("10 hi", JniUtil.getNativeString(153, "hi"));
        assertTrue(gameLog().contains("callCToGetStr 10 hi"));
    }
}
