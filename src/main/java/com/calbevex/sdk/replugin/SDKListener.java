/*
 * Two results: completion with a code, message and restart flag, or an error.
 */
package com.calbevex.sdk.replugin;

/**
 * Receives SDKPluginHelper's results.
 */
public interface SDKListener {
    void onComplete(int code, String message, boolean restart);

    void onError(int code, String message);
}
