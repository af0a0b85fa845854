package com.bytedance.pitaya.cep_engine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.pitaya.cep_engine";
  public static final String FLAVOR = "i18n";
  public static final String BUILD_TYPE = "release";
  public static final Boolean TEST = false;
  public static final String ELF_SUFFIX = "";
  public static final String SDK_VERSION = "1.5.7.cn-r21e";
}
