package com.app.release;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String CHANNEL = "";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "apprelease";
    public static final int VERSION_CODE = 610;
    public static final String VERSION_NAME = "6.1.0";
}
