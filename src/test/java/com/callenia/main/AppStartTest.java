/*
 * Checks in one pass what launching MainGameActivity leaves behind: landscape orientation with the
 * screen kept on, the content view's layout, and the crash reporting setup. It also checks that a
 * second instance finishes itself while the first keeps both static instance references.
 */
package com.callenia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.callenia.util.DeviceUtil;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends GameTestBase {
    @Test
    public void startShowsTheGameInLandscapeWithCrashReportingAndOneLiveActivity() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view holds two children: a container whose second child is the GL surface,
        // then the activity's root layout.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(1) instanceof Cocos2dxGLSurfaceView);
        assertEquals(activity.getRootLayout(), content.getChildAt(1));

        assertEquals(activity.getString(com.gtkj.yx686.R.string.ba_channel), CrashReport.getAppChannel());
        assertEquals("6.1.0", CrashReport.getAppVer());
        assertEquals(DeviceUtil.getDeviceId(activity), CrashReport.getDeviceID(activity));

        // A second activity created while one lives finishes at once; destroying it must leave
        // instance2 and BaseGameActivity.instance on the first.
        ActivityController<MainGameActivity> second = Robolectric.buildActivity(MainGameActivity.class).create();
        assertTrue(second.get().isFinishing());
        assertFalse(activity.isFinishing());
        assertEquals(activity, MainGameActivity.instance2);
        second.destroy();
        assertEquals(activity, BaseGameActivity.instance);
    }
}
