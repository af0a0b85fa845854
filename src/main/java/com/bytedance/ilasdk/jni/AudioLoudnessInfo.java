/*
 * Holds a native loudness result, an int result plus average and peak loudness as doubles, each
 * read or written by one native call on swigCPtr; the public constructor creates and owns the
 * native object, and delete frees it once.
 */
package com.bytedance.ilasdk.jni;

public class AudioLoudnessInfo {
  private transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected AudioLoudnessInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AudioLoudnessInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * A second call finds swigCPtr at 0 and does nothing, so the finalizer after an explicit delete
   * frees nothing again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ILASDKJianyingJNI.delete_AudioLoudnessInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setResult(int value) {
    ILASDKJianyingJNI.AudioLoudnessInfo_result_set(swigCPtr, this, value);
  }

  public int getResult() {
    return ILASDKJianyingJNI.AudioLoudnessInfo_result_get(swigCPtr, this);
  }

  public void setAvgLoudness(double value) {
    ILASDKJianyingJNI.AudioLoudnessInfo_avgLoudness_set(swigCPtr, this, value);
  }

  public double getAvgLoudness() {
    return ILASDKJianyingJNI.AudioLoudnessInfo_avgLoudness_get(swigCPtr, this);
  }

  public void setPeakLoudness(double value) {
    ILASDKJianyingJNI.AudioLoudnessInfo_peakLoudness_set(swigCPtr, this, value);
  }

  public double getPeakLoudness() {
    return ILASDKJianyingJNI.AudioLoudnessInfo_peakLoudness_get(swigCPtr, this);
  }

  public AudioLoudnessInfo() {
    this(ILASDKJianyingJNI.new_AudioLoudnessInfo(), true);
  }

}
