/*
 * Holds separate emulator checks, each a public static method that returns true when its sign is
 * found. No check calls another, so callers choose and combine them. The signs come from telephony
 * values, the Android id, sensors, files and pipes, the tty driver list, system properties and
 * Build fields. Missing permissions and unreadable sources count as no sign.
 */
package com.callenia.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Signs that the app runs in an emulator rather than on a device, each checked on its own.
 */
public class FindEmulator {
    /**
     * Compared by exact equality with the IMEI, the line number and the IMSI.
     */
    private static final List<String> DEVICE_IDS = Arrays.asList("000000000000000", "e2239f6cd68b796a", "012345678912345");
    private static final List<String> PHONE_NUMBERS = Arrays.asList("15555215554", "15555215556", "15555215558", "15555215560",
            "15555215562", "15555215564", "15555215566", "15555215568", "15555215570", "15555215572", "15555215574",
            "15555215576", "15555215578", "15555215580", "15555215582", "15555215584");
    private static final String EMULATOR_IMSI = "310260000000000";
    /**
     * Paths tested only for existence by anyExists; any one present is a sign.
     */
    private static final String[] FILES = {"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props",
            "/dev/socket/genyd", "/dev/socket/baseband_genyd", "fstab.andy", "ueventd.andy.rc", "fstab.nox", "init.nox.rc"};
    private static final String[] PIPES = {"/dev/socket/qemud", "/dev/qemu_pipe"};
    /**
     * Substrings searched for in /proc/tty/drivers.
     */
    private static final String[] DRIVERS = {"goldfish"};

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean hasEmulatorIdentity(Context context) {
        // An IMEI of "" never matches the list, so a missing permission reads as no sign.
        return DEVICE_IDS.contains(DeviceUtil.getImei(context)) || "9774d56d682e549c".equals(DeviceUtil.getAndroidId(context));
    }

    public static boolean hasEmulatorSimInfo(Context context) {
        try {
            // Reading the line number can throw SecurityException without permission, which counts
            // as no sign; a null number matches nothing.
            return PHONE_NUMBERS.contains(telephony(context).getLine1Number())
                    || EMULATOR_IMSI.equals(DeviceUtil.getImsi(context));
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean hasEmulatorNetwork(Context context) {
        // Compares the network operator name with "android", ignoring case.
        return "android".equalsIgnoreCase(telephony(context).getNetworkOperatorName());
    }

    /** No accelerometer, or one that names the emulator. */
    public static boolean hasEmulatorSensors(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return true;
        }
        // Name and vendor are joined and lowercased, so one test catches either field in any
        // letter case.
        String name = (accelerometer.getName() + accelerometer.getVendor()).toLowerCase();
        return name.contains("goldfish") || name.contains("emulator");
    }

    public static boolean hasEmulatorFiles() {
        return anyExists(FILES);
    }

    public static boolean hasEmulatorDrivers() {
        try {
            // Reads the whole driver list as UTF-8; any failure, including a missing file, leaves
            // the answer false.
            String drivers = new String(Files.readAllBytes(new File("/proc/tty/drivers").toPath()), StandardCharsets.UTF_8);
            for (String driver : DRIVERS) {
                if (drivers.contains(driver)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // unreadable: no sign
        }
        return false;
    }

    public static boolean hasEmulatorProperties() {
        // property gives "" on failure, which matches none of the hardware names, so a failure
        // reads as no sign.
        return "1".equals(property("ro.kernel.qemu")) || property("ro.hardware").matches("goldfish|ranchu|vbox86");
    }

    public static boolean hasEmulatorBuild() {
        // A single matching Build field is enough, but brand and device must both start with
        // "generic" to count.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
    }

    public static boolean hasEmulatorPipes() {
        return anyExists(PIPES);
    }

    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static String property(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; a missing class
            // or method, or any other failure, gives "".
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
