/*
 * Holds two doubles, left_snr and right_snr, in a native object reached through swigCPtr; each
 * accessor is a single native call, and an instance from the public constructor owns the object
 * and frees it in delete or on finalization.
 */
package com.bytedance.ilasdk.jni;

public class AudioMetricsInfo {
  private transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected AudioMetricsInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AudioMetricsInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Ownership is cleared before the native free, so no later path can free the same object
      // twice.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ILASDKJianyingJNI.delete_AudioMetricsInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setLeft_snr(double value) {
    ILASDKJianyingJNI.AudioMetricsInfo_left_snr_set(swigCPtr, this, value);
  }

  public double getLeft_snr() {
    return ILASDKJianyingJNI.AudioMetricsInfo_left_snr_get(swigCPtr, this);
  }

  public void setRight_snr(double value) {
    ILASDKJianyingJNI.AudioMetricsInfo_right_snr_set(swigCPtr, this, value);
  }

  public double getRight_snr() {
    return ILASDKJianyingJNI.AudioMetricsInfo_right_snr_get(swigCPtr, this);
  }

  public AudioMetricsInfo() {
    this(ILASDKJianyingJNI.new_AudioMetricsInfo(), true);
  }

}
