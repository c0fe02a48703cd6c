package com.privomex.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.luxhnb.app";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.9.5";
    public static final int VERSION_CODE = 295;
}
