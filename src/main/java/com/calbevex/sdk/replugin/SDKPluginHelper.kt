/*
 * Installs, versions, launches and uninstalls a game plugin hosted through RePlugin, and reports
 * each outcome to an SDKListener. update checks a version string and an APK path, then replaces
 * the plugin on a background thread and posts the result to a main-looper Handler, which turns it
 * into onComplete or onError. startGame checks its arguments and starts the plugin activity with
 * the values as intent extras. mRemoveStatus is set by removeGame and cleared after a successful
 * install; while it is set, the version getters and startGame treat the plugin as absent. Versions
 * map to integers as major*10000000 + minor*100000 + patch*10000.
 */
package com.calbevex.sdk.replugin

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Patterns
import com.qihoo360.replugin.RePlugin
import java.io.File
import java.lang.ref.WeakReference

/*
* SDK Plugin
*/
class SDKPluginHelper(activity: Activity, sdkListener: SDKListener) {

    /**
     * Held weakly so the helper does not keep the activity alive; once the activity is collected,
     * every message string resolves to "".
     */
    private var mActivityWeakReference: WeakReference<Activity>? = null
    private val mSDKListener: SDKListener = sdkListener
    /**
     * Set by removeGame, including the uninstall inside an update, and cleared only when the
     * handler receives what == 1.
     */
    private var mRemoveStatus = false

    init {
        this.mActivityWeakReference = WeakReference(activity)
    }

    // what == 1: plugin installed, obj tells whether a restart is needed; what == 0: install failed
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                1 -> {
                    mRemoveStatus = false
                    // A true obj means needToRestart found the running plugin older than the
                    // requested version, so the listener gets -99 with an empty message and the
                    // restart flag.
                    if (msg.obj as? Boolean == true) {
                        mSDKListener.onComplete(-99, "", true)
                    } else {
                        mSDKListener.onComplete(
                            200,
                            mActivityWeakReference?.get()?.getString(R.string.update_success)
                                ?: "", false
                        )
                    }
                }
                0 -> {
                    mSDKListener.onError(
                        801,
                        mActivityWeakReference?.get()?.getString(R.string.install_error) ?: ""
                    )
                }
            }
        }
    }

    /**
     * The format error 701 and the missing-file error 803 reach the listener synchronously on the
     * caller's thread, before any install work starts.
     */
    fun update(version: String, filePath: String, removeApkFile: Boolean) {
        if (!checkVersionFormat(version)) {
            mSDKListener.onError(
                701,
                mActivityWeakReference?.get()?.getString(R.string.invalid_version) ?: ""
            )
            return
        }

        if (!checkFileExists(filePath)) {
            mSDKListener.onError(
                803,
                mActivityWeakReference?.get()?.getString(R.string.install_error) ?: ""
            )
            return
        }

        // Installs only when the request is newer, e.g. "1.3.0" gives 10300000, which beats an
        // installed 10230000.
        if (versionStringToInt(version) > getVersionInt()) {
            // The install runs off the main thread, and mHandler delivers the outcome so that
            // listener callbacks arrive on the main looper.
            Thread(Runnable {
                try {
                    installRePlugin(filePath)
                    if (removeApkFile) {
                        removeAPK(filePath)
                    }
                    val msg = Message()
                    // Success is judged by whether plugin info exists after the install, not by
                    // the value returned from RePlugin.install.
                    if (RePlugin.getPluginInfo("calbeVexPlugin") != null) {
                        msg.what = 1
                        msg.obj = needToRestart(version)
                    } else {
                        msg.what = 0
                    }
                    mHandler.sendMessage(msg)

                } catch (e: Exception) {
                    // Any exception becomes error 801 with its message, also posted to the main
                    // looper.
                    mHandler.post {
                        mSDKListener.onError(
                            801,
                            e.message ?: "UnKnow error."
                        )
                    }
                }
            }).start()
        } else if (needToRestart(version)) {
            mSDKListener.onComplete(-99, "", true)
        } else {
            // Code 0 means the installed plugin is already at or above the requested version.
            mSDKListener.onComplete(
                0,
                mActivityWeakReference?.get()?.getString(R.string.latest_version) ?: "", false
            )
        }
    }

    fun startGame(
        uid: Long,
        token: String,
        serverIp: String,
        serverPort: Int,
        sportType: Int,
        version: String = "",
        base: String = "",
        gameVersion: String = "",
        platform: Int = -1,
        server: Int = -1
    ) {
        // After removeGame, calls return silently with no callback until an update reinstalls the
        // plugin.
        if (mRemoveStatus)
            return
        // Each check throws IllegalArgumentException on bad input and otherwise returns this,
        // which allows the chain.
        checkUID(uid).checkToken(token).checkServerIp(serverIp).checkServerPort(serverPort)

        // A version below 1 means the plugin is missing or marked removed, which gives error 301.
        if (getVersionInt() < 1) {
            mSDKListener.onError(
                301,
                mActivityWeakReference?.get()?.getString(R.string.exec_sdk_fail) ?: ""
            )
        } else {
            // If the activity has been collected, nothing is launched and no callback fires.
            mActivityWeakReference?.get()?.let { activity ->
                RePlugin.fetchContext("calbeVexPlugin")
                RePlugin.preload("calbeVexPlugin")
                val i =
                    RePlugin.createIntent("calbeVexPlugin", "com.calbevex.sdk.MainActivity")
                i.putExtra("uid", uid)
                i.putExtra("token", token)
                i.putExtra("ip", serverIp)
                i.putExtra("port", serverPort)
                i.putExtra("version", version)
                i.putExtra("base", base)
                i.putExtra("gameVersion", gameVersion)
                i.putExtra("platform", platform)
                i.putExtra("server", server)
                i.putExtra("sportType", sportType)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Results come back to the activity's onActivityResult under request code 900.
                RePlugin.startActivityForResult(activity, i, 900)
            }
        }
    }

    fun removeGame() {
        RePlugin.uninstall("calbeVexPlugin")
        mRemoveStatus = true
    }

    private fun checkUID(uid: Long): SDKPluginHelper {
        if (uid <= 0L) {
            throw IllegalArgumentException("Illegal uid.")
        }
        return this
    }

    private fun checkToken(token: String): SDKPluginHelper {
        if (token.isEmpty()) {
            throw IllegalArgumentException("Illegal token.")
        }
        return this
    }

    private fun checkServerIp(ip: String): SDKPluginHelper {
        // Only a literal IP address passes this check; a host name throws.
        if (ip.isEmpty() || !Patterns.IP_ADDRESS.matcher(ip).matches()) {
            throw IllegalArgumentException("Illegal server ip.")
        }
        return this
    }

    private fun checkServerPort(port: Int): SDKPluginHelper {
        // Zero passes; only negative ports are rejected.
        if (port < 0) {
            throw IllegalArgumentException("Illegal server port.")
        }
        return this
    }

    fun finish() {
        // Drops queued install results, so the listener is not called for messages that are still
        // pending.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Version code of the installed plugin, 0 if it is removed or not installed.
     **/
    fun getVersionInt(): Int {
        // Returns 0 while mRemoveStatus is set, even if plugin info is still present.
        return if (!mRemoveStatus && RePlugin.getPluginInfo("calbeVexPlugin") != null) {
            val pluginInfo = RePlugin.getPluginInfo("calbeVexPlugin")
            pluginInfo.version
        } else {
            0
        }
    }

    fun getVersionString(): String {
        if (mRemoveStatus) {
            return "0.0.0"
        }
        val versionCode = getVersionInt()
        // Decoding example: 10230000 gives major 1, minorAndPatch 230000, minor 2, patchCode 30000
        // and patch 3, so the result is "1.2.3".
        val major: Int = if (versionCode > 0) versionCode / 10000000 else 0
        val minorAndPatch: Int = if (versionCode > 0) versionCode - (major * 10000000) else 0
        val minor: Int = if (versionCode > 0) minorAndPatch / 100000 else 0
        val patchCode: Int = if (versionCode > 0) minorAndPatch - (minor * 100000) else 0
        val patch: Int = if (versionCode > 0) patchCode / 10000 else 0
        return "$major.$minor.$patch"
    }


    private fun checkVersionFormat(version: String): Boolean {
        // The major part may contain only the digits 1 to 9, so "0.1.0" and "10.0.0" both fail.
        return version.isNotEmpty() && Regex("[1-9]+\\.[0-9]+\\.[0-9]+").matches(version)
    }

    private fun checkFileExists(filePath: String): Boolean {
        return filePath.isNotEmpty() && File(filePath).exists()
    }

    private fun versionStringToInt(version: String): Int {
        return if (checkVersionFormat(version)) {
            // Example: "2.0.5" gives 20000000 + 0 + 50000 = 20050000.
            val versionList: List<String> = version.split(".")
            versionList[0].toInt() * 10000000 +
                    versionList[1].toInt() * 100000 + versionList[2].toInt() * 10000
        } else {
            0
        }
    }

    private fun installRePlugin(filePath: String) {
        if (File(filePath).exists()) {
            // Uninstalling first sets mRemoveStatus for the rest of the update; if install returns
            // null, preload is skipped.
            removeGame()
            RePlugin.install(filePath)?.let {
                RePlugin.preload(it)
            }

        }
    }

    private fun removeAPK(filePath: String) {
        // The result of delete is ignored, so a failed deletion does not affect the reported
        // outcome.
        if (File(filePath).exists()) {
            File(filePath).delete()
        }
    }

    private fun needToRestart(version: String): Boolean {
        // This is true only when the plugin is installed, is currently running, and has a version
        // older than the requested one.
        val pluginInfo = RePlugin.getPluginInfo("calbeVexPlugin")
        return pluginInfo != null && RePlugin.isPluginRunning("calbeVexPlugin")
                && pluginInfo.version < versionStringToInt(version)
    }

    fun killProcess(context: Context): Unit? {
        // Kills the first running process whose name contains "GuardService". It returns null when
        // no ActivityManager is available and Unit otherwise.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return activityManager?.let {
            val runningAppProcessInfoList = activityManager.runningAppProcesses
            for (appProcess in runningAppProcessInfoList) {
                if (appProcess.processName.contains("GuardService")) {
                    android.os.Process.killProcess(appProcess.pid)
                    break
                }
            }
        }
    }

}
