/*
 * Java side of a native finish callback: the public constructor creates the native delegate and
 * connects it back to this object, so native code ending an audio scan can call Finish, including
 * an override in a subclass. Ownership moves between Java and native with swigReleaseOwnership and
 * swigTakeOwnership, which update both the local flag and the native side.
 */
package com.bytedance.ilasdk.jni;

public class AudioScanFinishDelegate {
  private transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected AudioScanFinishDelegate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AudioScanFinishDelegate obj) {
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
        ILASDKJianyingJNI.delete_AudioScanFinishDelegate(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Ownership is dropped first, so delete only zeroes the pointer and leaves the native object
    // alive.
    swigSetCMemOwn(false);
    delete();
  }

  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    ILASDKJianyingJNI.AudioScanFinishDelegate_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    ILASDKJianyingJNI.AudioScanFinishDelegate_change_ownership(this, swigCPtr, true);
  }

  public void Finish(int code, StringVector fail_asset_id_list, StringIntMap errcode) {
    ILASDKJianyingJNI.AudioScanFinishDelegate_Finish(swigCPtr, this, code, StringVector.getCPtr(fail_asset_id_list), fail_asset_id_list, StringIntMap.getCPtr(errcode), errcode);
  }

  public AudioScanFinishDelegate() {
    this(ILASDKJianyingJNI.new_AudioScanFinishDelegate(), true);
    ILASDKJianyingJNI.AudioScanFinishDelegate_director_connect(this, swigCPtr, true, true);
  }

}
