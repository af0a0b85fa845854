package com.bytedance.android.monitorV2.bdhm_native_sdk;

public final class R {
  private R() { }
}
