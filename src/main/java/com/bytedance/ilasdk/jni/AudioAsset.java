/*
 * Wraps one native audio asset record through JNI: each getter and setter reads or writes one
 * field of the native object at swigCPtr, and the two map fields come back as views onto native
 * memory. An instance from the public constructor owns its native object and frees it in delete,
 * while one built with ownership false only forgets the pointer.
 */
package com.bytedance.ilasdk.jni;

public class AudioAsset {
  /**
   * True only while this wrapper must free the native object; wrappers that merely view an object
   * owned elsewhere are built with false.
   */
  private transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected AudioAsset(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AudioAsset obj) {
    // A null asset becomes pointer 0, which is what the native calls then receive.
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
    // A second call, including the finalizer's after an explicit delete, finds swigCPtr at 0 and
    // does nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ILASDKJianyingJNI.delete_AudioAsset(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setTask_id_(long value) {
    // The wrapper is passed beside the raw pointer so it stays reachable, and cannot be finalized,
    // while the native call runs.
    ILASDKJianyingJNI.AudioAsset_task_id__set(swigCPtr, this, value);
  }

  public long getTask_id_() {
    return ILASDKJianyingJNI.AudioAsset_task_id__get(swigCPtr, this);
  }

  public void setAsset_id_(String value) {
    ILASDKJianyingJNI.AudioAsset_asset_id__set(swigCPtr, this, value);
  }

  public String getAsset_id_() {
    return ILASDKJianyingJNI.AudioAsset_asset_id__get(swigCPtr, this);
  }

  public void setDuration_ms_(long value) {
    ILASDKJianyingJNI.AudioAsset_duration_ms__set(swigCPtr, this, value);
  }

  public long getDuration_ms_() {
    return ILASDKJianyingJNI.AudioAsset_duration_ms__get(swigCPtr, this);
  }

  public void setCreate_time_ms_(long value) {
    ILASDKJianyingJNI.AudioAsset_create_time_ms__set(swigCPtr, this, value);
  }

  public long getCreate_time_ms_() {
    return ILASDKJianyingJNI.AudioAsset_create_time_ms__get(swigCPtr, this);
  }

  public void setMedia_type_(AssetMediaType value) {
    // A null value throws NullPointerException here, before any native call.
    ILASDKJianyingJNI.AudioAsset_media_type__set(swigCPtr, this, value.swigValue());
  }

  public AssetMediaType getMedia_type_() {
    return AssetMediaType.swigToEnum(ILASDKJianyingJNI.AudioAsset_media_type__get(swigCPtr, this));
  }

  public void setSource(String value) {
    ILASDKJianyingJNI.AudioAsset_source_set(swigCPtr, this, value);
  }

  public String getSource() {
    return ILASDKJianyingJNI.AudioAsset_source_get(swigCPtr, this);
  }

  public void setPts_models_(LongStringVectorMap value) {
    ILASDKJianyingJNI.AudioAsset_pts_models__set(swigCPtr, this, LongStringVectorMap.getCPtr(value), value);
  }

  public LongStringVectorMap getPts_models_() {
    // The map is wrapped without ownership, so deleting it frees nothing; it refers to memory
    // inside this asset's native object.
    long cPtr = ILASDKJianyingJNI.AudioAsset_pts_models__get(swigCPtr, this);
    return (cPtr == 0) ? null : new LongStringVectorMap(cPtr, false);
  }

  public void setPts_duration_ms_(LongLongMap value) {
    ILASDKJianyingJNI.AudioAsset_pts_duration_ms__set(swigCPtr, this, LongLongMap.getCPtr(value), value);
  }

  public LongLongMap getPts_duration_ms_() {
    long cPtr = ILASDKJianyingJNI.AudioAsset_pts_duration_ms__get(swigCPtr, this);
    return (cPtr == 0) ? null : new LongLongMap(cPtr, false);
  }

  public AudioAsset() {
    this(ILASDKJianyingJNI.new_AudioAsset(), true);
  }

}
