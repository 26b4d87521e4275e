package com.dalvivo.GOOSEE;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.co.example";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "3.3.17";
    public static final int VERSION_CODE = 6;
    // Fields from build type: release
    public static final boolean LOG_DEBUG = true;
}
