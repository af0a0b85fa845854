package com.bytedance.ies.common.iesapplogger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "com.bytedance.ies.common.iesapplogger";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 11823;
  public static final String VERSION_NAME = "0.1.18-alpha.3";
  public static final String sdkName = "com.bytedance.ies.common:IESAppLogger";
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.ies.common.iesapplogger";
}
