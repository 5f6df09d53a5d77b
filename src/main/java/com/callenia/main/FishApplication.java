/*
 * Sets up the process. After the base application's onCreate it installs MultiDex, then configures
 * Bugly crash reporting with the channel, app version, device id and a uuid added to each crash.
 * It finishes by calling RePlugin.App. attachBaseContext and configuration changes are passed to
 * RePlugin.App as well.
 */
package com.callenia.main;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.callenia.util.DeviceUtil;
import com.gtkj.yx686.R;
import com.qihoo360.replugin.RePlugin;
import com.calbevex.sdk.replugin.SportInterfaceApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;
import java.util.Map;

public class FishApplication extends SportInterfaceApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel(getString(R.string.ba_channel));  //设置渠道
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // The map returned here is added to each crash report, tagging it with
                // DeviceUtil's uuid.
                Map<String, String> map = new LinkedHashMap<>();
                map.put("uuid", DeviceUtil.getUuid());
                return map;
            }
        });
        // Stays at this fallback if the package lookup throws.
        String versionName = "1.0.0";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        strategy.setAppVersion(versionName);
        strategy.setDeviceID(DeviceUtil.getDeviceId(getApplicationContext()));
        CrashReport.initCrashReport(this, getString(R.string.bugly_id), false, strategy);

        RePlugin.App.a();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // RePlugin is attached right after the base context is set, before onCreate runs.
        RePlugin.App.attachBaseContext(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RePlugin.App.onConfigurationChanged(newConfig);
    }

}
