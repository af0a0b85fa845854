/*
 * Presents a native vector of audio assets as a java.util.List: size, get, set, add and remove
 * each forward to one native call on swigCPtr, and AbstractList builds iteration, search and
 * equality on top of them. Structural changes bump modCount so AbstractList iterators fail fast
 * after a change. Element wrappers differ in ownership: get returns a view the vector still owns,
 * while remove and set return wrappers that own what the native call hands back.
 */
package com.bytedance.ilasdk.jni;

import java.util.AbstractList;
import java.util.RandomAccess;

public class AudioAssetVector extends AbstractList<AudioAsset> implements RandomAccess {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected AudioAssetVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AudioAssetVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native vector to the caller: it throws unless this wrapper owns the memory, then
   * clears ownership so delete only zeroes the pointer, and returns the raw pointer; a null
   * argument yields 0.
   */
  protected static long swigRelease(AudioAssetVector obj) {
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
        ILASDKJianyingJNI.delete_AudioAssetVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public AudioAssetVector(AudioAsset[] initialElements) {
    this();
    // Capacity for the whole array is reserved before any add; a null array throws
    // NullPointerException here.
    reserve(initialElements.length);

    for (AudioAsset element : initialElements) {
      add(element);
    }
  }

  public AudioAssetVector(Iterable<AudioAsset> initialElements) {
    this();
    for (AudioAsset element : initialElements) {
      add(element);
    }
  }

  @Override
  public AudioAsset get(int index) {
    return doGet(index);
  }

  @Override
  public AudioAsset set(int index, AudioAsset e) {
    return doSet(index, e);
  }

  @Override
  public boolean add(AudioAsset e) {
    // Counted as a structural change so open iterators throw ConcurrentModificationException on
    // their next step.
    modCount++;
    doAdd(e);
    return true;
  }

  @Override
  public void add(int index, AudioAsset e) {
    modCount++;
    doAdd(index, e);
  }

  @Override
  public AudioAsset remove(int index) {
    modCount++;
    return doRemove(index);
  }

  @Override
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  @Override
  public int size() {
    return doSize();
  }

  public AudioAssetVector() {
    this(ILASDKJianyingJNI.new_AudioAssetVector__SWIG_0(), true);
  }

  public AudioAssetVector(AudioAssetVector other) {
    // The new wrapper owns its own native vector, created from other's pointer.
    this(ILASDKJianyingJNI.new_AudioAssetVector__SWIG_1(AudioAssetVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return ILASDKJianyingJNI.AudioAssetVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ILASDKJianyingJNI.AudioAssetVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return ILASDKJianyingJNI.AudioAssetVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ILASDKJianyingJNI.AudioAssetVector_clear(swigCPtr, this);
  }

  public AudioAssetVector(int count, AudioAsset value) {
    this(ILASDKJianyingJNI.new_AudioAssetVector__SWIG_2(count, AudioAsset.getCPtr(value), value), true);
  }

  private int doSize() {
    return ILASDKJianyingJNI.AudioAssetVector_doSize(swigCPtr, this);
  }

  private void doAdd(AudioAsset x) {
    ILASDKJianyingJNI.AudioAssetVector_doAdd__SWIG_0(swigCPtr, this, AudioAsset.getCPtr(x), x);
  }

  private void doAdd(int index, AudioAsset x) {
    ILASDKJianyingJNI.AudioAssetVector_doAdd__SWIG_1(swigCPtr, this, index, AudioAsset.getCPtr(x), x);
  }

  private AudioAsset doRemove(int index) {
    long cPtr = ILASDKJianyingJNI.AudioAssetVector_doRemove(swigCPtr, this, index);
    // The removed element is wrapped as owning, so the returned AudioAsset frees it when deleted
    // or finalized.
    return (cPtr == 0) ? null : new AudioAsset(cPtr, true);
  }

  private AudioAsset doGet(int index) {
    long cPtr = ILASDKJianyingJNI.AudioAssetVector_doGet(swigCPtr, this, index);
    // Wrapped as non-owning, unlike doRemove, because the element stays owned by the native
    // vector.
    return (cPtr == 0) ? null : new AudioAsset(cPtr, false);
  }

  private AudioAsset doSet(int index, AudioAsset val) {
    long cPtr = ILASDKJianyingJNI.AudioAssetVector_doSet(swigCPtr, this, index, AudioAsset.getCPtr(val), val);
    // The native result is wrapped as owning, like doRemove, so the returned AudioAsset frees it.
    return (cPtr == 0) ? null : new AudioAsset(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ILASDKJianyingJNI.AudioAssetVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
