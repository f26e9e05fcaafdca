package com.valrorio.installer;

/**
 * Automatic generated class for holding system generated constants. DO NOT MODIFY!
 *
 * <p>You should use BuildConfig to check system generated information wherever needed.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valrorio.installer";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 23;
    public static final String VERSION_NAME = "1.4.5";
}
