package com.bytedance.pumbaa.event.common;

public final class R {
  private R() {}
}
