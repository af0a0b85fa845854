package com.ss.android.applog;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  @Deprecated
  public static final String APPLICATION_ID = "com.ss.android.applog";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "global";

  public static final int VERSION_CODE = -1;

  public static final String VERSION_NAME = "";

  public static final String appLogVersionName = "3.9.19";

  public static final String LIBRARY_PACKAGE_NAME = "com.ss.android.applog";
}
