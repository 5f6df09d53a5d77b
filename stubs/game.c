/* Stand-in for the native game (libgame): every native method the Java side declares. Each call is
 * logged with android.util.Log, tag "game", as "<method> <arguments>", so a run can read what
 * reached the game. callCToGetStr answers "<cmd> <param>". */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *text(JNIEnv *env, jstring s) {
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
    char *copy = malloc(strlen(chars) + 1);
    strcpy(copy, chars);
    if (s) (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static jstring format(JNIEnv *env, const char *fmt, ...) {
    va_list args, again;
    va_start(args, fmt);
    va_copy(again, args);
    int length = vsnprintf(NULL, 0, fmt, args);
    char *buffer = malloc(length + 1);
    vsnprintf(buffer, length + 1, fmt, again);
    va_end(again);
    va_end(args);
    jstring result = (*env)->NewStringUTF(env, buffer);
    free(buffer);
    return result;
}

static void log_line(JNIEnv *env, jstring line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), line);
}

#define LOG(...) log_line(env, format(env, __VA_ARGS__))

JNIEXPORT void JNICALL Java_com_callenia_jni_JniUtil_callCCMD(JNIEnv *env, jclass c, jint cmd, jstring param) {
    char *p = text(env, param);
    LOG("callCCMD %d %s", cmd, p);
    free(p);
}

JNIEXPORT jstring JNICALL Java_com_callenia_jni_JniUtil_callCToGetStr(JNIEnv *env, jclass c, jint cmd, jstring param) {
    char *p = text(env, param);
    LOG("callCToGetStr %d %s", cmd, p);
    jstring answer = format(env, "%d %s", cmd, p);
    free(p);
    return answer;
}

#define WEB(name) JNIEXPORT void JNICALL Java_com_callenia_controller_WebViewHelper_##name

WEB(userContentControllerDidReceiveScriptMessage)(JNIEnv *env, jclass c, jint tag, jstring msg) {
    char *m = text(env, msg);
    LOG("userContentControllerDidReceiveScriptMessage %d %s", tag, m);
    free(m);
}

WEB(onReceivedError)(JNIEnv *env, jclass c, jint id, jint code, jstring description) {
    char *d = text(env, description);
    LOG("onReceivedError %d %d %s", id, code, d);
    free(d);
}

WEB(onEvaluateJavaScript)(JNIEnv *env, jclass c, jint id, jint callbackId, jstring result) {
    char *r = text(env, result);
    LOG("onEvaluateJavaScript %d %d %s", id, callbackId, r);
    free(r);
}

WEB(onJsAlert)(JNIEnv *env, jclass c, jint id, jstring message) {
    char *m = text(env, message);
    LOG("onJsAlert %d %s", id, m);
    free(m);
}

WEB(onJsConfirm)(JNIEnv *env, jclass c, jint id, jstring message, jboolean ok) {
    char *m = text(env, message);
    LOG("onJsConfirm %d %s %s", id, m, ok ? "true" : "false");
    free(m);
}

WEB(onJsPrompt)(JNIEnv *env, jclass c, jint id, jstring message, jstring defaultText) {
    char *m = text(env, message), *d = text(env, defaultText);
    LOG("onJsPrompt %d %s %s", id, m, d);
    free(m);
    free(d);
}

WEB(onPageStarted)(JNIEnv *env, jclass c, jint id, jstring url) {
    char *u = text(env, url);
    LOG("onPageStarted %d %s", id, u);
    free(u);
}

WEB(onPageFinished)(JNIEnv *env, jclass c, jint id, jstring url) {
    char *u = text(env, url);
    LOG("onPageFinished %d %s", id, u);
    free(u);
}

WEB(onAnimationFinished)(JNIEnv *env, jclass c, jint id) {
    LOG("onAnimationFinished %d", id);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_LarryBirdHelper_larryBirdCallBack(JNIEnv *env, jclass c, jint code, jstring message, jboolean restart) {
    char *m = text(env, message);
    LOG("larryBirdCallBack %d %s %s", code, m, restart ? "true" : "false");
    free(m);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_LarryBirdHelper_larryBirdAbnormalExitCallBack(JNIEnv *env, jclass c, jint code, jstring ip, jint port, jint serverId, jint subType, jint gameId) {
    char *i = text(env, ip);
    LOG("larryBirdAbnormalExitCallBack %d %s %d %d %d %d", code, i, port, serverId, subType, gameId);
    free(i);
}
