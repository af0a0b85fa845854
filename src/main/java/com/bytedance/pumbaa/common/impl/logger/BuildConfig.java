package com.bytedance.pumbaa.common.impl.logger;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.pumbaa.common.impl.logger";
  @Deprecated
  public static final String APPLICATION_ID = "com.bytedance.pumbaa.common.impl.logger";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "i18n";
  public static final int VERSION_CODE = 510001852;
  public static final String VERSION_NAME = "5.10.0.i18n-rc.2-capcut";
}
