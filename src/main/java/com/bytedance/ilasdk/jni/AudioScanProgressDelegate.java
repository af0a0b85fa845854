/*
 * Java side of a native progress callback handed to AudioScan.DoAudioAlgorithm; the public
 * constructor creates the native delegate and links it back to this object so native code can
 * reach Progress, including a subclass override.
 */
package com.bytedance.ilasdk.jni;

public class AudioScanProgressDelegate {
  private transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected AudioScanProgressDelegate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AudioScanProgressDelegate obj) {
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
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ILASDKJianyingJNI.delete_AudioScanProgressDelegate(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    // The local flag is cleared and the native side is told of the change, so delete on this
    // wrapper no longer frees the native object.
    ILASDKJianyingJNI.AudioScanProgressDelegate_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    ILASDKJianyingJNI.AudioScanProgressDelegate_change_ownership(this, swigCPtr, true);
  }

  public void Progress(AudioScanProgressResult progress) {
    // Passes the result's pointer, or 0 when progress is null, to the native Progress.
    ILASDKJianyingJNI.AudioScanProgressDelegate_Progress(swigCPtr, this, AudioScanProgressResult.getCPtr(progress), progress);
  }

  public AudioScanProgressDelegate() {
    this(ILASDKJianyingJNI.new_AudioScanProgressDelegate(), true);
    ILASDKJianyingJNI.AudioScanProgressDelegate_director_connect(this, swigCPtr, true, true);
  }

}
