/*
 * Exposes a native map from String to IntVector as a java.util.Map, holding only a long handle and
 * forwarding each operation through the native bridge class. get, put and remove locate a key with
 * a native iterator from find, then compare it with a fresh end iterator before reading, replacing
 * or erasing the value. Values come back as IntVector wrappers that own their native objects, and
 * values passed in are handed over as their native handles. Ownership flags decide whether delete,
 * finalize or swigRelease free the native map or iterator.
 */
package com.bytedance.ilasdk.jni;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StringIntVectorMap extends AbstractMap<String, IntVector> {
  /**
   * Handle of the native map; delete and swigRelease set it to zero.
   */
  private transient long swigCPtr;
  /**
   * Set by the public constructors; while it is false, delete drops the handle without freeing the
   * native map.
   */
  protected transient boolean swigCMemOwn;

  protected StringIntVectorMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringIntVectorMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the raw address for a new owner and disowns this wrapper. An owned wrapper returns its
   * address and ends with swigCPtr at zero and nothing freed, while a non-owning one throws.
   */
  protected static long swigRelease(StringIntVectorMap obj) {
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

  /**
   * Synchronized so that two threads, such as a caller and the finalizer, cannot both free the
   * same native map.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ILASDKJianyingJNI.delete_StringIntVectorMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public int size() {
    return sizeImpl();
  }

  @Override
  public boolean containsKey(Object key) {
    // Non-String keys short-circuit to false; a String key is checked natively.
    if (!(key instanceof String))
      return false;
    return containsImpl((String)key);
  }

  @Override
  public IntVector get(Object key) {
    if (!(key instanceof String))
      return null;
    Iterator it = find((String)key);
    // A null return means the key was not found, since the iterator's getValue always builds a
    // wrapper rather than returning null.
    return it.isNot(end()) ? it.getValue() : null;
  }

  /**
   * When the key exists, the current value is read before setValue and returned; otherwise the
   * pair is inserted and null is returned, matching the Map contract.
   */
  @Override
  public IntVector put(String key, IntVector value) {
    Iterator it = find(key);
    if (it.isNot(end())) {
      IntVector old = it.getValue();
      it.setValue(value);
      return old;
    } else {
      // Reached only when find ended at end(), so the insert skips a second lookup.
      putUnchecked(key, value);
      return null;
    }
  }

  @Override
  public IntVector remove(Object key) {
    if (!(key instanceof String))
      return null;
    Iterator it = find((String)key);
    if (it.isNot(end())) {
      IntVector old = it.getValue();
      // The removed value was read first, so the caller still receives it after the native entry
      // is gone.
      removeUnchecked(it);
      return old;
    } else {
      return null;
    }
  }

  @Override
  public Set<Entry<String, IntVector>> entrySet() {
    // A new HashSet is built on every call; because the entries hold iterators, values read
    // through them come from the native map at the time of the read.
    Set<Entry<String, IntVector>> set = new HashSet<Entry<String, IntVector>>();
    Iterator curr = begin();
    Iterator end = end();
    // The loop ends when curr compares equal to end; for an empty map begin already equals end and
    // the set stays empty.
    while (curr.isNot(end)) {
      Entry<String, IntVector> entry = new Map.Entry<String, IntVector>() {
        private Iterator it;
        Map.Entry<String, IntVector> init(Iterator it) {
          this.it = it;
          return this;
        }
  
        @Override
        public String getKey() {
          return it.getKey();
        }

        @Override
        public IntVector getValue() {
          return it.getValue();
        }

        @Override
        public IntVector setValue(IntVector object) {
          IntVector old = it.getValue();
          it.setValue(object);
          return old;
        }
  
      }.init(curr);
      set.add(entry);
      // Each step takes a new iterator wrapper for the next position, and the previous one remains
      // held by its entry.
      curr = curr.getNextUnchecked();
    }
    return set;
  }

  public StringIntVectorMap() {
    this(ILASDKJianyingJNI.new_StringIntVectorMap__SWIG_0(), true);
  }

  public StringIntVectorMap(StringIntVectorMap that) {
    // Builds a new native map from the one that wraps, and this wrapper owns it.
    this(ILASDKJianyingJNI.new_StringIntVectorMap__SWIG_1(StringIntVectorMap.getCPtr(that), that), true);
  }

  public boolean isEmpty() {
    return ILASDKJianyingJNI.StringIntVectorMap_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ILASDKJianyingJNI.StringIntVectorMap_clear(swigCPtr, this);
  }

  private Iterator find(String key) {
    return new Iterator(ILASDKJianyingJNI.StringIntVectorMap_find(swigCPtr, this, key), true);
  }

  private Iterator begin() {
    return new Iterator(ILASDKJianyingJNI.StringIntVectorMap_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    // Called afresh by get, put and remove, and each call allocates an owned iterator.
    return new Iterator(ILASDKJianyingJNI.StringIntVectorMap_end(swigCPtr, this), true);
  }

  private int sizeImpl() {
    return ILASDKJianyingJNI.StringIntVectorMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(String key) {
    return ILASDKJianyingJNI.StringIntVectorMap_containsImpl(swigCPtr, this, key);
  }

  private void putUnchecked(String key, IntVector value) {
    ILASDKJianyingJNI.StringIntVectorMap_putUnchecked(swigCPtr, this, key, IntVector.getCPtr(value), value);
  }

  private void removeUnchecked(Iterator it) {
    ILASDKJianyingJNI.StringIntVectorMap_removeUnchecked(swigCPtr, this, Iterator.getCPtr(it), it);
  }


  /**
   * Native iterator wrapper; getValue hands back owning IntVector wrappers, and setValue passes
   * the argument's native handle.
   */
  protected static class Iterator {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected Iterator(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(Iterator obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected static long swigRelease(Iterator obj) {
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
          ILASDKJianyingJNI.delete_StringIntVectorMap_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    private Iterator getNextUnchecked() {
      return new Iterator(ILASDKJianyingJNI.StringIntVectorMap_Iterator_getNextUnchecked(swigCPtr, this), true);
    }

    private boolean isNot(Iterator end) {
      return ILASDKJianyingJNI.StringIntVectorMap_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(end), end);
    }

    private String getKey() {
      return ILASDKJianyingJNI.StringIntVectorMap_Iterator_getKey(swigCPtr, this);
    }

    private IntVector getValue() {
      // The true flag makes the returned IntVector free its native object on delete or
      // finalization, independently of this iterator.
      return new IntVector(ILASDKJianyingJNI.StringIntVectorMap_Iterator_getValue(swigCPtr, this), true);
    }

    private void setValue(IntVector object) {
      ILASDKJianyingJNI.StringIntVectorMap_Iterator_setValue(swigCPtr, this, IntVector.getCPtr(object), object);
    }

  }

}
