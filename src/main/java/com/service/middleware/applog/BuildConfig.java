package com.service.middleware.applog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  // Fields from default config.
  public static final String LIBRARY_PACKAGE_NAME = "com.service.middleware.applog";
  /**
   * @deprecated Please use {@link #LIBRARY_PACKAGE_NAME} to get the package name of your library.
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.service.middleware.applog";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "global";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
