/*
 * Presents a native vector of Skeleton elements as a java.util.List. Each list operation passes
 * the held native pointer to an ILASDKJianyingJNI call. AbstractList builds iteration and its
 * other List methods on get, size, add, set and remove. Native memory is freed by delete, called
 * directly or from finalize, and only when swigCMemOwn is true; swigRelease hands that ownership
 * to the caller instead.
 */
package com.bytedance.ilasdk.jni;

import java.util.AbstractList;
import java.util.RandomAccess;

public class SkeletonVector extends AbstractList<Skeleton> implements RandomAccess {
  /**
   * Native address of the vector; it is 0 after delete or swigRelease, and getCPtr also reports 0
   * for a null wrapper.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SkeletonVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SkeletonVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the pointer and empties this wrapper without freeing the native object, so the caller
   * takes it over. A null wrapper gives 0, and a wrapper that does not own its memory throws.
   */
  protected static long swigRelease(SkeletonVector obj) {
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

  /**
   * Lets garbage collection free owned native memory when delete was never called.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and the pointer is zeroed on the first call, so later calls (including the one
   * from finalize) do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ILASDKJianyingJNI.delete_SkeletonVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves room for the whole array, then adds the elements one by one; a null array throws
   * NullPointerException at initialElements.length.
   */
  public SkeletonVector(Skeleton[] initialElements) {
    this();
    reserve(initialElements.length);

    for (Skeleton element : initialElements) {
      add(element);
    }
  }

  public SkeletonVector(Iterable<Skeleton> initialElements) {
    this();
    for (Skeleton element : initialElements) {
      add(element);
    }
  }

  public Skeleton get(int index) {
    return doGet(index);
  }

  public Skeleton set(int index, Skeleton e) {
    return doSet(index, e);
  }

  public boolean add(Skeleton e) {
    // modCount is bumped on each structural change so that AbstractList's iterators fail fast with
    // ConcurrentModificationException; set does not bump it.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, Skeleton e) {
    modCount++;
    doAdd(index, e);
  }

  public Skeleton remove(int index) {
    modCount++;
    return doRemove(index);
  }

  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public SkeletonVector() {
    this(ILASDKJianyingJNI.new_SkeletonVector__SWIG_0(), true);
  }

  public SkeletonVector(SkeletonVector other) {
    this(ILASDKJianyingJNI.new_SkeletonVector__SWIG_1(SkeletonVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return ILASDKJianyingJNI.SkeletonVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    ILASDKJianyingJNI.SkeletonVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return ILASDKJianyingJNI.SkeletonVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ILASDKJianyingJNI.SkeletonVector_clear(swigCPtr, this);
  }

  public SkeletonVector(int count, Skeleton value) {
    this(ILASDKJianyingJNI.new_SkeletonVector__SWIG_2(count, Skeleton.getCPtr(value), value), true);
  }

  private int doSize() {
    return ILASDKJianyingJNI.SkeletonVector_doSize(swigCPtr, this);
  }

  private void doAdd(Skeleton value) {
    ILASDKJianyingJNI.SkeletonVector_doAdd__SWIG_0(swigCPtr, this, Skeleton.getCPtr(value), value);
  }

  private void doAdd(int index, Skeleton value) {
    ILASDKJianyingJNI.SkeletonVector_doAdd__SWIG_1(swigCPtr, this, index, Skeleton.getCPtr(value), value);
  }

  /**
   * The returned Skeleton owns its native object, unlike the wrapper doGet returns; the wrapper
   * doSet returns for the replaced value also owns its object.
   */
  private Skeleton doRemove(int index) {
    long cPtr = ILASDKJianyingJNI.SkeletonVector_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new Skeleton(cPtr, true);
  }

  private Skeleton doGet(int index) {
    long cPtr = ILASDKJianyingJNI.SkeletonVector_doGet(swigCPtr, this, index);
    // Non-owning: the element stays owned by the native vector.
    return (cPtr == 0) ? null : new Skeleton(cPtr, false);
  }

  private Skeleton doSet(int index, Skeleton value) {
    long cPtr = ILASDKJianyingJNI.SkeletonVector_doSet(swigCPtr, this, index, Skeleton.getCPtr(value), value);
    return (cPtr == 0) ? null : new Skeleton(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    ILASDKJianyingJNI.SkeletonVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
