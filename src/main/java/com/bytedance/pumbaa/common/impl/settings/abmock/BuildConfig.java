package com.bytedance.pumbaa.common.impl.settings.abmock;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.pumbaa.common.impl.settings.abmock";
  @Deprecated
  public static final String APPLICATION_ID = "com.bytedance.pumbaa.common.impl.settings.abmock";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5100052;
  public static final String VERSION_NAME = "5.10.0-rc.2-capcut";
}
