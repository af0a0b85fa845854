/*
 * Wraps a native strategy object behind a pointer and an ownership flag, frees it through delete
 * or finalize only when owned, and exposes StopScan.
 */
package com.bytedance.ilasdk.jni;

public class StrategyDelegate {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StrategyDelegate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StrategyDelegate obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(StrategyDelegate obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ILASDKJianyingJNI.delete_StrategyDelegate(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns the boolean from the native StopScan; after delete, the call passes a pointer of 0 to
   * the native side.
   */
  public boolean StopScan() { return ILASDKJianyingJNI.StrategyDelegate_StopScan(swigCPtr, this); }

}
