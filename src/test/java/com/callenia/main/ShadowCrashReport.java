package com.callenia.main;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps the last caught exception the app reports instead of posting it to Bugly's server. */
@Implements(CrashReport.class)
public class ShadowCrashReport {
    static Throwable reported;

    @Implementation
    protected static void postCatchedException(Throwable throwable) {
        reported = throwable;
    }
}
