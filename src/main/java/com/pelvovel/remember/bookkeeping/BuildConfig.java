package com.pelvovel.remember.bookkeeping;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pelvovel.remember.bookkeeping";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 282;
    public static final String VERSION_NAME = "0.63.0";

    public static final boolean ALLOW_IMPORT_AUTO_LOG = true;
    public static final boolean AUTO_KEEPING_OVERLAY = BuildConfig.DEBUG;
}
