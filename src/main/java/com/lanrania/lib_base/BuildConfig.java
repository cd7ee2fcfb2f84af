package com.lanrania.lib_base;

/**
 * Build flags of lib_base, as the Android build would generate them; this build is the release one.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.lanrania.lib_base";
    public static final String BUILD_TYPE = "release";
}
