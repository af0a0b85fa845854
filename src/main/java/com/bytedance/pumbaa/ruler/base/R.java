package com.bytedance.pumbaa.ruler.base;

public final class R {
  private R() {}
}
