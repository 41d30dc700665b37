package com.privilia.healthworks;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.privilia.healthworks";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.26";
    public static final int VERSION_CODE = 65;
}
