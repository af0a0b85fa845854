package com.bytedance.android.monitorV2.spark_tracing.gen;

/**
 * Tags the constructor of a generated wrapper that adopts an existing native pointer.
 */
public final class InternalPointerMarker {
  public static final InternalPointerMarker RAW_PTR = new InternalPointerMarker();

  private InternalPointerMarker() {
  }
}
