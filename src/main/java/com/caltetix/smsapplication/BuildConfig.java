package com.caltetix.smsapplication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.thalia.glitter.love.smsthemes";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "glitterLoveSmsthemes";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "1.9";
}
