/*
 * Reads device, build, package, network and telephony facts through Android's APIs, and carries
 * out small actions: toasts, the settings page, web pages and the clipboard. Most methods take a
 * Context. getUuid(), getDeviceId(), getDeviceInfo(), copyToClipboard and openUrl instead use the
 * application context that init stores, so init must run before them. Facts guarded by a
 * permission catch SecurityException and answer "" instead.
 */
package com.callenia.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.gtkj.yx686.R;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device, app and network facts read from Android, and the small device actions the game asks for.
 * A fact the app may not read is answered with "".
 */
public class DeviceUtil {
    /**
     * Application context set by init; it is null until then, and in that case getUuid() answers
     * "".
     */
    private static Context context;
    /**
     * Cached after the first read or creation, so later calls skip the preferences.
     */
    private static String uuid;

    /**
     * Stores the application context rather than the argument, since this static field lasts for
     * the whole process.
     */
    public static void init(Context context) {
        DeviceUtil.context = context.getApplicationContext();
    }

    /** Made once and kept in the app's settings, so it stays the same across runs. */
    public static synchronized String getUuid() {
        return getUuid(context);
    }

    /**
     * Shares the class lock with getUuid(), so two first calls cannot both create a uuid. On the
     * first run the "uuid" key is missing, so a random UUID is made and saved with apply(), which
     * writes in the background. Later runs read the same value back. With a null context and
     * nothing cached, it returns "" and caches nothing.
     */
    private static synchronized String getUuid(Context context) {
        if (uuid == null && context != null) {
            SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            uuid = preferences.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                preferences.edit().putString("uuid", uuid).apply();
            }
        }
        return uuid == null ? "" : uuid;
    }

    public static String getDeviceId() {
        return getDeviceId(context);
    }

    /** The Android id, or the kept uuid where the device gives none. */
    public static String getDeviceId(Context context) {
        // An empty Android id, including the "" that getAndroidId gives for null, switches to the
        // kept uuid, which stays the same across restarts.
        String androidId = getAndroidId(context);
        return TextUtils.isEmpty(androidId) ? getUuid(context) : androidId;
    }

    /**
     * A JSONException from put is printed, and the keys added before it are still returned.
     */
    public static JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("manufacturer", getManufacturer());
            info.put("brand", getBrand());
            info.put("model", getDeviceModel());
            info.put("osVersion", getOsVersion());
            info.put("sdkInt", getSdkInt());
            info.put("cpuAbi", getCpuAbi());
            info.put("deviceId", getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The JVM's os.version property, or "" when it is unset.
     */
    public static String getKernelVersion() {
        return System.getProperty("os.version", "");
    }

    public static String getCpuAbi() {
        // SUPPORTED_ABIS lists the preferred ABI first; an empty array gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * Width and height are the current display metrics in pixels, so they follow the orientation;
     * density is the scale factor.
     */
    public static JSONObject getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject size = new JSONObject();
        try {
            size.put("width", metrics.widthPixels);
            size.put("height", metrics.heightPixels);
            size.put("density", metrics.density);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Looks the package up with no flags; only NameNotFoundException means it is not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An empty PackageInfo on failure spares callers a null check: versionCode then reads 0 and
     * versionName reads null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The channel name and the pay type come from the app's resources; ChannelPayment compares
     * order codes with getPayType.
     */
    public static String getChannel(Context context) {
        return context.getString(R.string.ba_channel);
    }

    public static int getPayType(Context context) {
        return context.getResources().getInteger(R.integer.pay_type);
    }

    /**
     * The network info of the current default network, or null when there is none.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // True only for a connected Wi-Fi network; mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The first IPv4 address of an interface that is up and not loopback. */
    public static String getIpAddress(Context context) {
        // Walks the interfaces in the order the system lists them and returns the first address
        // that is IPv4, not loopback, and on an up interface. Any exception while listing ends the
        // search with "".
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (face.isUp() && !address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null MAC, or a SecurityException without the needed permission, both give "".
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure may answer null; that becomes "" so getDeviceId can test for emptiness.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * A null IMEI, or a SecurityException when the phone-state permission is missing, gives "";
     * getImsi applies the same rule to the subscriber id.
     */
    public static String getImei(Context context) {
        try {
            String imei = telephony(context).getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            String imsi = telephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static boolean hasSimCard(Context context) {
        // Absent and unknown states count as no SIM; every other state, locked or ready, counts as
        // present.
        int state = telephony(context).getSimState();
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * Every listed permission must be granted. The first denied one returns false, and an empty
     * list returns true.
     */
    public static boolean checkPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A su binary on the path, a test-keys build or an installed superuser app. */
    public static boolean isRooted(Context context) {
        // Three checks in turn, stopping at the first hit: test-keys in the build tags, then a su
        // file in one of six directories, then either of two package names.
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return isPackageInstalled(context, "eu.chainfire.supersu") || isPackageInstalled(context, "com.topjohnwu.magisk");
    }

    /** The labels of the installed apps whose package name contains the given text. */
    public static List<String> getMatchingItems(Context context, String text) {
        // Matching is a case-sensitive substring test on the package name, so empty text matches
        // every installed app. Labels come back in the package manager's order.
        PackageManager pm = context.getPackageManager();
        List<String> items = new ArrayList<>();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (app.packageName.contains(text)) {
                items.add(app.loadLabel(pm).toString());
            }
        }
        return items;
    }

    public static void showToast(final Context context, final String text) {
        // Posts to the main looper, so callers on any thread can show the toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK is needed because the context may be the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void copyToClipboard(String text) {
        // Uses the stored context, so init must have run first; the clip label is "text".
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void openUrl(String url) {
        // Opens whatever app handles the view intent; if none is installed, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
