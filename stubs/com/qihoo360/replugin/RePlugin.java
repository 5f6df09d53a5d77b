// Working replacement for RePlugin's host side, with only the members the app calls. A plugin is
// an APK kept in the app's "plugins" folder under its plugin name: the APK's application
// meta-data com.qihoo360.plugin.name, else its package name; its version is the APK's versionCode.
// Plugin code is not loaded into the host: an activity intent names the plugin as its package.
package com.qihoo360.replugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RePlugin {
    private static Context context;
    private static final Map<String, PluginInfo> plugins = new HashMap<>();
    private static final Set<String> running = new HashSet<>();

    public static class PluginInfo {
        private final String name;
        private final int version;
        private final String path;

        PluginInfo(String name, int version, String path) {
            this.name = name;
            this.version = version;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public int getVersion() {
            return version;
        }

        public String getPath() {
            return path;
        }
    }

    public static class App {
        public static void attachBaseContext(Context application) {
            context = application;
        }

        /** Finds the plugins kept by an earlier run. */
        public static void a() {
            synchronized (plugins) {
                plugins.clear();
                running.clear();
                File[] kept = pluginDir().listFiles();
                for (File apk : kept == null ? new File[0] : kept) {
                    PluginInfo info = read(apk.getPath());
                    if (info != null) {
                        plugins.put(info.name, new PluginInfo(info.name, info.version, apk.getPath()));
                    }
                }
            }
        }

        public static void onConfigurationChanged(Configuration config) {
        }
    }

    private static File pluginDir() {
        return context.getDir("plugins", Context.MODE_PRIVATE);
    }

    private static PluginInfo read(String apkPath) {
        PackageInfo pkg = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
        if (pkg == null) {
            return null;
        }
        String name = pkg.applicationInfo != null && pkg.applicationInfo.metaData != null
                ? pkg.applicationInfo.metaData.getString("com.qihoo360.plugin.name") : null;
        return new PluginInfo(name != null ? name : pkg.packageName, pkg.versionCode, apkPath);
    }

    /** Keeps a copy of the APK and registers it; null when the file is no readable APK. */
    public static PluginInfo install(String apkPath) {
        PluginInfo info = read(apkPath);
        if (info == null) {
            return null;
        }
        File kept = new File(pluginDir(), info.name + ".apk");
        try {
            Files.copy(new File(apkPath).toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return null;
        }
        PluginInfo installed = new PluginInfo(info.name, info.version, kept.getPath());
        synchronized (plugins) {
            plugins.put(info.name, installed);
        }
        return installed;
    }

    public static PluginInfo getPluginInfo(String name) {
        synchronized (plugins) {
            return plugins.get(name);
        }
    }

    public static boolean uninstall(String name) {
        PluginInfo info;
        synchronized (plugins) {
            info = plugins.remove(name);
            running.remove(name);
        }
        return info != null && new File(info.path).delete();
    }

    public static boolean preload(String name) {
        return getPluginInfo(name) != null;
    }

    public static boolean preload(PluginInfo info) {
        return info != null && preload(info.name);
    }

    /** The context the plugin runs in: the host's, once the plugin is installed. */
    public static Context fetchContext(String name) {
        return preload(name) ? context : null;
    }

    public static Intent createIntent(String pluginName, String activityClass) {
        return new Intent().setComponent(new ComponentName(pluginName, activityClass));
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        String name = intent.getComponent().getPackageName();
        if (!preload(name)) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        synchronized (plugins) {
            running.add(name);
        }
        return true;
    }

    public static boolean isPluginRunning(String name) {
        synchronized (plugins) {
            return running.contains(name);
        }
    }
}
