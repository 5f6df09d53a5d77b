/*
 * Bridges native game code and the Android side through static entry points. Native code calls
 * callJava for actions and callJavaToGetString for device and network queries, and each command
 * arrives as a small index that is mapped to cmd * 3 + 123 before matching. getNativeString
 * applies the inverse mapping to call back into native code. UI work goes to the activity's
 * uiHandler by message id, so setActivity must run before any path that touches the activity. A
 * shared set of OrderPayment listeners receives payment dispatch and lifecycle fan-out, and
 * reportCrash turns native stack text into a crash report.
 */
package com.callenia.jni;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cameraphotodemo.localnotificationfunction.NotificationHelper;
import com.callenia.callback.GameLifecycle;
import com.callenia.callback.PayCallback;
import com.callenia.callback.PayCodes;
import com.callenia.controller.ActionController;
import com.callenia.controller.ApkUpdater;
import com.callenia.event.OrderPayment;
import com.callenia.main.BaseGameActivity;
import com.callenia.util.DeviceUtil;
import com.callenia.util.FindEmulator;
import com.callenia.util.LogUtil;
import com.gtkj.yx686.R;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the activity, the listener set and flag are shared by the whole
 * process rather than held per instance.
 */
public class JniUtil implements PayCodes, GameLifecycle, PayCallback {
    public static String defaultStatus = "unknown";
    public static String statusCode = "0";
    /**
     * Filled through addListener; as a HashSet it keeps at most one of any listeners that are
     * equal, and it is read by dispatch, the pay-type lookup and the lifecycle fan-out.
     */
    private static final Set<OrderPayment> listeners = new HashSet<>();
    /**
     * Set through setActivity and read both directly and through getActivity. Most commands
     * dereference it, so a call made before setActivity throws NullPointerException: callJava
     * catches and prints it, while the other paths throw it to their caller.
     */
    private static BaseGameActivity activity;
    /**
     * Written only by the SET_FLAG command in callJava; a non-numeric value leaves the previous
     * value in place.
     */
    public static int flag = 0;

    /**
     * Compared with the code argument of isAppInstalled to choose which package to look for.
     */
    public final static int ALIPAY_CODE = 22;
    public final static int WECHAT_CODE = 30;

    /**
     * Sends params to the UI handler under message id 121; postSecondaryMessage below uses 151 in
     * the same way.
     */
    public static void postPrimaryMessage(String params) {
        postMessage(121, params);
    }

    public static void postSecondaryMessage(String params) {
        postMessage(151, params);
    }

    /**
     * Converts an encoded command back to the native index with (cmd - 123) / 3, the inverse of
     * the cmd * 3 + 123 used by the switches; for example 138 becomes 5. Integer division
     * truncates, so a value that is not 123 plus a multiple of 3 lands on a neighbouring index
     * (124 gives 0).
     */
    public static String getNativeString(int cmd, String params) {
        String cstr = callCToGetStr((cmd - 123) / 3, params);
        LogUtil.log("cstr : " + cstr);
        return cstr;
    }

    /**
     * Wraps the id and params in an Object[] and sends both under the single message id 141, so
     * the handler must unpack the pair itself.
     */
    public static void postMessageWithParams(int id, String params) {
        getActivity().uiHandler.obtainMessage(141, new Object[]{id, params}).sendToTarget();
    }

    /**
     * Sends params as the message object under the given id, so the work runs on the thread that
     * owns uiHandler rather than on the caller's thread.
     */
    public static void postMessage(int id, String params) {
        getActivity().uiHandler.obtainMessage(id, params).sendToTarget();
    }

    public static synchronized BaseGameActivity getActivity() {
        return activity;
    }

    public static void setActivity(BaseGameActivity instance) {
        activity = instance;
    }

    /**
     * Adding a listener equal to one already present leaves the set unchanged.
     */
    public static void addListener(OrderPayment listener) {
        listeners.add(listener);
    }

    /**
     * Answers a native query with a string: boolean answers are "1" or "0", numbers are decimal
     * text, and a command with no matching case returns the empty string. Native index 0 is
     * matched against 123, index 1 against 126, and so on.
     */
    public static String callJavaToGetString(int cmd, String param) {
        // Command ids are matched in their encoded form cmd * 3 + 123
        switch (cmd * 3 + 123) {
            case DEVICE_INFO:
                return DeviceUtil.getDeviceInfo().toString();
            case MANUFACTURER:
                return DeviceUtil.getManufacturer();
            case SCREEN_SIZE:
                return DeviceUtil.getScreenSize(activity).toString();
            case SDK_INT:
                return DeviceUtil.getSdkInt() + "";
            case PACKAGE_INSTALLED:
                return DeviceUtil.isPackageInstalled(activity, param) ? "1" : "0";
            case VERSION_CODE:
                return String.valueOf(DeviceUtil.getVersionCode(activity));
            case BRAND:
                return DeviceUtil.getBrand();
            case ACTIVE_PAY_TYPE:
                return getActiveListenerId();
            case APP_VERSION_NAME:
                return DeviceUtil.getAppVersionName(activity);
            case OS_VERSION:
                return DeviceUtil.getOsVersion();
            case WIFI_SIGNAL_LEVEL:
                return Integer.toString(getWifiSignalLevel());
            case MOBILE_NETWORK_TYPE:
                return Integer.toString(getMobileNetworkType());
            case NETWORK_TYPE:
                return Integer.toString(getNetworkType2());
            case NETWORK_AVAILABLE:
                return DeviceUtil.isNetworkAvailable(getActivity()) ? "1" : "0";
            case FEATURE_DISABLED:
                return isFeatureDisabled() ? "1" : "0";
            case DEVICE_ID:
                return DeviceUtil.getDeviceId();
            // Unlike the other queries, this one performs an action, switching account, and then
            // always answers "1".
            case SWITCH_ACCOUNT:
                getActivity().getGameController().switchAccount();
                return "1";
            case ROOTED:
                return DeviceUtil.isRooted(getActivity()) ? "1" : "0";
            case KERNEL_VERSION:
                return DeviceUtil.getKernelVersion();
            case DEVICE_MODEL:
                return DeviceUtil.getDeviceModel();
            case IP_ADDRESS:
                return DeviceUtil.getIpAddress(activity);
            case CHANNEL:
                return DeviceUtil.getChannel(activity);
            case CPU_ABI:
                return DeviceUtil.getCpuAbi();
            // Joins the items found for param with commas; an empty result gives the empty string.
            case MATCHING_ITEMS:
                return TextUtils.join(",", DeviceUtil.getMatchingItems(activity, param));
            case ANDROID_ID:
                return DeviceUtil.getAndroidId(activity);
            case IMEI:
                return DeviceUtil.getImei(activity);
            case IMSI:
                return DeviceUtil.getImsi(activity);
            case MAC_ADDRESS:
                return DeviceUtil.getMacAddress(activity);
            // Expects two comma-separated values. With fewer, the access to index 1 throws
            // ArrayIndexOutOfBoundsException, which is not caught here and reaches the caller; any
            // parts after the second are ignored.
            case CHECK_PERMISSION:
                String[] permissions = param.split(",");
                return DeviceUtil.checkPermission(activity, permissions[0], permissions[1]) ? "1" : "0";
            case EMULATOR:
                return isRunningOnEmulator() ? "1" : "0";
            case HAS_SIM_CARD:
                return DeviceUtil.hasSimCard(activity) ? "1" : "0";
            case APP_NAME:
                return DeviceUtil.getAppName(activity);
            case WIFI_CONNECTED:
                return DeviceUtil.isWifiConnected(getActivity()) ? "1" : "0";
        }
        return "";
    }

    /**
     * Performs an action requested by native code. Every case wraps its work in try/catch and only
     * prints failures, so no exception from an action reaches the native caller. A command with no
     * matching case does nothing.
     */
    public static void callJava(final int cmd, final String params) {
        LogUtil.log("cmd : " + cmd + ", params : " + params);
        // Command ids are matched in their encoded form cmd * 3 + 123
        switch (cmd * 3 + 123) {
            case TOAST:
                try {
                    DeviceUtil.showToast(activity, params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case OPEN_APP_SETTINGS:
                try {
                    DeviceUtil.openAppSettings(activity);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case COPY_TO_CLIPBOARD:
                try {
                    DeviceUtil.copyToClipboard(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case REQUEST_EXIT:
                try {
                    activity.onExitRequested();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case LOGIN:
                try {
                    getActivity().getGameController().login(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case CANCEL_NOTIFICATION:
                try {
                    // A non-numeric params leaves nid at 0, and cancellation still runs with id 0.
                    int nid = 0;
                    try {
                        nid = Integer.parseInt(params);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    LogUtil.log("cancelNotificationById nid : " + nid);
                    NotificationHelper.cancelNotificationById(activity, nid);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case SEND_NOTIFICATION:
                try {
                    // params has the form "id|delay|title|text". The | is escaped because split
                    // takes a regular expression, and a bare | would split between every
                    // character.
                    String[] arr = params.split("\\|");
                    LogUtil.log("params:" + params);
                    int nid = 0, delay = 0;
                    String title = "", text = "";
                    // With fewer than four parts, all four values keep their defaults and a
                    // notification is still sent with id 0, delay 0 and empty title and text;
                    // parts after the fourth are ignored. For example, "7|60|Hi|Body" gives id 7
                    // and delay 60.
                    if (arr.length > 3) {
                        // If the id fails to parse, the delay is never read and stays 0; if only
                        // the delay fails, the parsed id is kept.
                        try {
                            nid = Integer.parseInt(arr[0]);
                            delay = Integer.parseInt(arr[1]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        title = arr[2];
                        text = arr[3];
                    }
                    LogUtil.log("sendLocalNotification nid : " + nid
                            + ",delay:" + delay
                            + ", title :" + title + ", content : " + text);
                    NotificationHelper.sendLocalNotification(activity, nid, delay, title, text, R.drawable.icon, activity.getClass());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case EXIT:
                try {
                    getActivity().getGameController().exit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case INSTALL_APK:
                try {
                    ApkUpdater.installApk(getActivity(), params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case SHOW_UPDATE_DIALOG:
                try {
                    activity.showUpdateDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case REPORT_CRASH:
                try {
                    // params has the form "name|stack". The stack is cut at the next |, so only
                    // the text up to it is reported. A params with no | throws on exs[1], and the
                    // catch below handles it.
                    String[] exs = params.split("\\|");
                    reportCrash(exs[0], exs[1]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case CRASH_USER_ID:
                try {
                    CrashReport.setUserId(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case CRASH_LOG:
                try {
                    // The text is encoded to UTF-8 bytes and decoded again before it is logged
                    // under a fixed tag.
                    byte b[] = params.getBytes("UTF-8");
                    BuglyLog.d("_N1_BUGLY_ANDROID_", new String(b, "UTF-8"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case RESTART_APP:
                try {
                    activity.restartApp();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case GAME_READY:
                try {
                    activity.onGameReady();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case SET_FLAG:
                try {
                    // A non-integer params throws and is caught, which leaves the previous flag
                    // value.
                    flag = Integer.parseInt(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case ENTER_GAME:
                try {
                    getActivity().getGameController().enterGame(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case LOGOUT:
                try {
                    getActivity().getGameController().logout();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case PAY:
                try {
                    getActivity().getGameController().pay(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case SUBMIT_ROLE_INFO:
                try {
                    getActivity().getGameController().submitRoleInfo(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case CREATE_ROLE:
                try {
                    getActivity().getGameController().createRole(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case SWITCH_ACCOUNT:
                try {
                    getActivity().getGameController().switchAccount();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case ORDER:
                try {
                    // These message ids go straight to the UI handler and differ from 121, 141 and
                    // 151 used above.
                    postMessage(101, params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case DOWNLOAD_APK:
                try {
                    postMessage(131, params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case LEVEL_UP:
                try {
                    getActivity().getGameController().levelUp(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case OPEN_URL:
                try {
                    DeviceUtil.openUrl(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case EXIT_PROCESS:
                try {
                    // Ends the whole process with status 0, so nothing after this call runs.
                    System.exit(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case ORDER_ACTION:
                try {
                    // This local flag shadows the static field, which is not changed here. params
                    // "a,b" gives flag "a" and oId "b"; with no comma, oId is empty.
                    String flag = params.split(",")[0];
                    String oId = params.split(",").length >= 2 ? params.split(",")[1] : "";
                    ActionController.getInstance().handleAction(flag, oId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds a Throwable with the message name, gives it a stack trace made from stackInfo, and
     * posts it as a caught exception. Each line of stackInfo must be a JSON object with the keys
     * file, className, line and functionName. A line that is not JSON, or that lacks any of these
     * keys, throws JSONException and is dropped; for example, three lines with one bad line give a
     * two-frame trace.
     */
    public static void reportCrash(String name, String stackInfo) {
        Throwable throwable = new Throwable(name);
        String[] items = stackInfo.split("\n");
        StackTraceElement elements[] = new StackTraceElement[items.length];
        int length = 0;
        for (String s : items) {
            try {
                JSONObject stackTrace = new JSONObject(s);
                String fileName = stackTrace.getString("file");
                String className = stackTrace.getString("className");
                int lineNumber = stackTrace.getInt("line");
                String methodName = stackTrace.getString("functionName");
                StackTraceElement el = new StackTraceElement(className, methodName, fileName, lineNumber);
                elements[length] = el;
                length++;
            } catch (JSONException e) {
            }
        }
        // Lines that are not valid JSON are skipped, so only the filled part is used
        throwable.setStackTrace(Arrays.copyOf(elements, length));
        CrashReport.postCatchedException(throwable);
    }

    public native static void callCCMD(int cmd, String param);

    /**
     * Implemented in native code; getNativeString is its Java-side caller here and passes the
     * decoded index.
     */
    public native static String callCToGetStr(int cmd, String param);

    /**
     * The first listener whose handleCode accepts the code gets init(params); a code that no
     * listener accepts is dropped. HashSet iteration order is unspecified, so if several listeners
     * accept the same code, which one wins is not fixed.
     */
    public static void dispatchToListeners(int code, String params) {
        OrderPayment payment = null;
        for (OrderPayment listener : listeners) {
            if (listener.handleCode(code)) {
                payment = listener;
                break;
            }
        }
        if (payment != null) {
            payment.init(params);
        }
    }

    /**
     * Reads the configured pay type and returns it as text only when it is positive and a
     * registered listener reports the same type; otherwise it returns "0". For example, type 3
     * with a listener whose getPayType is 3 gives "3", and with no such listener it gives "0".
     */
    public static String getActiveListenerId() {
        int type = DeviceUtil.getPayType(getActivity());
        if (type > 0) {
            for (OrderPayment listener : listeners) {
                if (listener.getPayType() == type) {
                    return String.valueOf(type);
                }
            }
        }
        return "0";
    }

    /**
     * Each of the three notify methods sends one callback to every listener: pause calls
     * onPrepare, resume calls onRelease and destroy calls onReset.
     */
    public static void notifyListenersPause() {
        for (OrderPayment listener : listeners) {
            listener.onPrepare();
        }
    }

    public static void notifyListenersResume() {
        for (OrderPayment listener : listeners) {
            listener.onRelease();
        }
    }

    public static void notifyListenersDestroy() {
        for (OrderPayment listener : listeners) {
            listener.onReset();
        }
    }

    /**
     * Fetches the full installed-package list and scans it for the Alipay package when code is
     * ALIPAY_CODE, or for the WeChat package when code is WECHAT_CODE, returning true on the first
     * match.
     */
    public static Boolean isAppInstalled(int code) {
        PackageManager pckManager = activity.getPackageManager();
        List<PackageInfo> packageInfo = pckManager.getInstalledPackages(0);
        String packageName = "";
        if (code == ALIPAY_CODE) {
            packageName = "com.eg.android.AlipayGphone";
        } else if (code == WECHAT_CODE) {
            packageName = "com.tencent.mm";
        }
        for (int i = 0; i < packageInfo.size(); i++) {
            if (packageName.equals(packageInfo.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRunningOnEmulator() {
        // The checks are joined with ||, so evaluation stops at the first one that reports an
        // emulator; the later file, driver, property, build and pipe checks run only when every
        // earlier check is false.
        return FindEmulator.hasEmulatorIdentity(activity.getApplicationContext())
                || FindEmulator.hasEmulatorSimInfo(activity.getApplicationContext())
                || FindEmulator.hasEmulatorNetwork(activity.getApplicationContext())
                || FindEmulator.hasEmulatorSensors(activity.getApplicationContext())
                || FindEmulator.hasEmulatorFiles()
                || FindEmulator.hasEmulatorDrivers()
                || FindEmulator.hasEmulatorProperties()
                || FindEmulator.hasEmulatorBuild()
                || FindEmulator.hasEmulatorPipes();
    }

    /**
     * Always false, so the FEATURE_DISABLED query always answers "0".
     */
    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Maps the active network to 0 when there is none or it is not connected, 2 for Wi-Fi, 1 for
     * mobile data and -1 for any other connected type, such as Ethernet.
     */
    public static int getNetworkType2() {
        ConnectivityManager cm = (ConnectivityManager)activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 2;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * calculateSignalLevel sorts the current RSSI into five levels, 0 to 4, and a stronger signal
     * gives a higher level.
     */
    public static int getWifiSignalLevel() {
        WifiManager wifiManager = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int rssi = wifiManager.getConnectionInfo().getRssi();
        return WifiManager.calculateSignalLevel(rssi, 5);
    }

    /**
     * Groups the radio type as 0 for LTE, 1 for the 3G family (UMTS, HSPA variants, EVDO, eHRPD),
     * 3 for 2G types (GPRS, EDGE, CDMA, 1xRTT, iDEN) and -1 for unknown or any unlisted type,
     * including newer ones. No case returns 2.
     */
    public static int getMobileNetworkType() {
        TelephonyManager tm = (TelephonyManager)activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 3;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 1;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return 1;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return 1;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 1;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 3;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return 1;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return 1;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 1;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return 1;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 0;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return -1;
            default:
                return -1;
        }
    }
}
