/*
 * Sends log lines to the native layer through a proxy interface, with one static method per level
 * in the style of android.util.Log. Each public method picks a priority and calls log, or
 * logWithParams when it is given extra params. The Throwable variants append the stack trace to
 * the message. A failing native call is caught and reported to Logcat, so it does not reach the
 * caller.
 */
package com.bytedance.lvpro.applog;

import android.util.Log;

import com.bytedance.lvpro.jni_bridge.NativeProxy;
import com.bytedance.lvpro.network.INativeInterfaceProvider;

public class ByteInfoLogger {
  /**
   * Built once when the class is first loaded, then shared by every call.
   */
  private static final INativeInterfaceProvider sNativeInterface =
      NativeProxy.create(INativeInterfaceProvider.class);

  private ByteInfoLogger(){}

  /**
   * These priorities run from 0 to 5, which differs from android.util.Log's own constants that
   * start at 2. Do not pass those constants in place of these.
   */
  public static final int VERBOSE = 0;

  public static final int DEBUG = 1;

  public static final int INFO = 2;

  public static final int WARN = 3;

  public static final int ERROR = 4;

  public static final int ASSERT = 5;

  public static void v(String tag, String msg) {
    log(VERBOSE, tag, msg);
  }

  public static void d(String tag, String msg) {
    log(DEBUG, tag, msg);
  }

  public static void i(String tag, String msg) {
    log(INFO, tag, msg);
  }

  public static void w(String tag, String msg) {
    log(WARN, tag, msg);
  }

  public static void e(String tag, String msg) {
    log(ERROR, tag, msg);
  }

  public static void a(String tag, String msg) {
    log(ASSERT, tag, msg);
  }

  public static void v(String tag, String msg, String params) {
    logWithParams(VERBOSE, tag, msg, params);
  }

  public static void d(String tag, String msg, String params) {
    logWithParams(DEBUG, tag, msg, params);
  }

  public static void i(String tag, String msg, String params) {
    logWithParams(INFO, tag, msg, params);
  }

  public static void w(String tag, String msg, String params) {
    logWithParams(WARN, tag, msg, params);
  }

  public static void e(String tag, String msg, String params) {
    logWithParams(ERROR, tag, msg, params);
  }

  public static void a(String tag, String msg, String params) {
    logWithParams(ASSERT, tag, msg, params);
  }

  /**
   * The message and the stack trace are joined by a newline. Log.getStackTraceString returns an
   * empty string for a null Throwable.
   */
  public static void w(String tag, String msg, Throwable tr) {
    log(WARN, tag, msg + "\n" + Log.getStackTraceString(tr));
  }

  public static void w(String tag, Throwable tr) {
    log(WARN, tag, Log.getStackTraceString(tr));
  }

  public static void e(String tag, String msg, Throwable tr) {
    log(ERROR, tag, msg + "\n" + Log.getStackTraceString(tr));
  }

  public static void e(String tag, Throwable tr) {
    log(ERROR, tag, Log.getStackTraceString(tr));
  }

  private static void log(int priority, String tag, String msg) {
    // Only Exception is caught, so an Error from the native side still propagates to the caller.
    try {
      sNativeInterface.nativeLog(priority, tag, msg);
    } catch (Exception e) {
      Log.e("ByteInfoLogger", "log failed: " + e.getMessage());
    }
  }

  private static void logWithParams(int priority, String tag, String msg, String params) {
    try {
      sNativeInterface.nativeLogWithParams(priority, tag, msg, params);
    } catch (Exception e) {
      Log.e("ByteInfoLogger", "logWithParams failed: " + e.getMessage());
    }
  }
}
