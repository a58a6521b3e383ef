package com.htc.wavevr.settings;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.htc.wavevr.settings";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "light";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final boolean ENABLE_DEBUG = false;
}
