package com.bytedance.pumbaa.userinput.api;

public final class R {
  private R() {}
}
