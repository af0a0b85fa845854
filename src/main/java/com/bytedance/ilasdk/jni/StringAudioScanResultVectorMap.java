/*
 * Presents a native map from String keys to AudioScanResultVector values as a java.util.Map.
 * Lookups, insertions and removals follow one path: find returns a native iterator wrapper, isNot
 * compares it with a fresh end() iterator, and the entry is then read, replaced or erased through
 * that iterator. AbstractMap derives keySet, values, equals and its other methods from entrySet,
 * which walks the native map from begin to end. Each Iterator, and each value returned by
 * getValue, is a new owning wrapper whose native object is freed on delete or finalize.
 */
package com.bytedance.ilasdk.jni;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Set;

public class StringAudioScanResultVectorMap extends AbstractMap<String, AudioScanResultVector> {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringAudioScanResultVectorMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringAudioScanResultVectorMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(StringAudioScanResultVectorMap obj) {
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
   * Frees the native map only when owned, then zeroes the pointer so repeated calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ILASDKJianyingJNI.delete_StringAudioScanResultVectorMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    return sizeImpl();
  }

  /**
   * A key that is not a String cannot be present, so it returns false without a native call; get
   * and remove return null for such keys in the same way.
   */
  public boolean containsKey(Object key) {
    if (!(key instanceof String)) return false;

    return containsImpl((String) key);
  }

  public AudioScanResultVector get(Object key) {
    if (!(key instanceof String)) return null;

    // The key is absent when find's iterator equals end, giving null. Because getValue always
    // builds a wrapper, null means only an absent key.
    Iterator iter = find((String) key);
    if (iter.isNot(end())) {
      return iter.getValue();
    } else {
      return null;
    }
  }

  /**
   * An existing key keeps its entry and has its value swapped through the iterator, returning the
   * previous value. A new key goes in through putUnchecked and returns null, as Map.put does.
   */
  public AudioScanResultVector put(String key, AudioScanResultVector value) {
    Iterator iter = find((String) key);
    if (iter.isNot(end())) {
      AudioScanResultVector old = iter.getValue();
      iter.setValue(value);
      return old;
    }
    putUnchecked((String) key, value);
    return null;
  }

  public AudioScanResultVector remove(Object key) {
    if (!(key instanceof String))
      return null;

    // old is read before removeUnchecked, while iter still refers to the entry being erased.
    Iterator iter = find((String) key);
    if (iter.isNot(end())) {
      AudioScanResultVector old = iter.getValue();
      removeUnchecked(iter);
      return old;
    }
    return null;
  }

  /**
   * Builds a HashSet snapshot with one Entry per native entry, each holding its own iterator. The
   * entries do not override equals or hashCode, so the set keeps them all by identity. getKey,
   * getValue and setValue read and write the native map live, but keys added or removed later do
   * not change this set. An empty map has begin equal to end, which gives an empty set.
   */
  public Set<Entry<String, AudioScanResultVector>> entrySet() {
    Set<Entry<String, AudioScanResultVector>> entries = new HashSet<Entry<String, AudioScanResultVector>>();
    Iterator iter = begin();
    Iterator end = end();
    while (iter.isNot(end)) {
      entries.add(new Entry<String, AudioScanResultVector>() {
        private Iterator iterator;

        private Entry<String, AudioScanResultVector> init(Iterator iter) {
          iterator = iter;
          return this;
        }

        public String getKey() {
          return iterator.getKey();
        }

        public AudioScanResultVector getValue() {
          return iterator.getValue();
        }

        public AudioScanResultVector setValue(AudioScanResultVector value) {
          AudioScanResultVector old = iterator.getValue();
          iterator.setValue(value);
          return old;
        }
      }.init(iter));
      // Advances by taking a new iterator; the previous one stays alive because the Entry just
      // added holds it.
      iter = iter.getNextUnchecked();
    }

    return entries;
  }

  public StringAudioScanResultVectorMap() {
    this(ILASDKJianyingJNI.new_StringAudioScanResultVectorMap__SWIG_0(), true);
  }

  public StringAudioScanResultVectorMap(StringAudioScanResultVectorMap other) {
    this(ILASDKJianyingJNI.new_StringAudioScanResultVectorMap__SWIG_1(StringAudioScanResultVectorMap.getCPtr(other), other), true);
  }

  public boolean isEmpty() {
    return ILASDKJianyingJNI.StringAudioScanResultVectorMap_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ILASDKJianyingJNI.StringAudioScanResultVectorMap_clear(swigCPtr, this);
  }

  /**
   * Each call wraps a newly returned native iterator with ownership, so every lookup creates
   * temporary iterators that are freed by finalize unless deleted first.
   */
  private Iterator find(String key) {
    return new Iterator(ILASDKJianyingJNI.StringAudioScanResultVectorMap_find(swigCPtr, this, key), true);
  }

  private Iterator begin() {
    return new Iterator(ILASDKJianyingJNI.StringAudioScanResultVectorMap_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    return new Iterator(ILASDKJianyingJNI.StringAudioScanResultVectorMap_end(swigCPtr, this), true);
  }

  private int sizeImpl() {
    return ILASDKJianyingJNI.StringAudioScanResultVectorMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(String key) {
    return ILASDKJianyingJNI.StringAudioScanResultVectorMap_containsImpl(swigCPtr, this, key);
  }

  private void putUnchecked(String key, AudioScanResultVector value) {
    ILASDKJianyingJNI.StringAudioScanResultVectorMap_putUnchecked(swigCPtr, this, key, AudioScanResultVector.getCPtr(value), value);
  }

  private void removeUnchecked(Iterator iter) {
    ILASDKJianyingJNI.StringAudioScanResultVectorMap_removeUnchecked(swigCPtr, this, Iterator.getCPtr(iter), iter);
  }

  /**
   * Owning wrapper around a native map iterator, used only inside this map for find, traversal and
   * in-place value changes.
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
          ILASDKJianyingJNI.delete_StringAudioScanResultVectorMap_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    private Iterator getNextUnchecked() {
      return new Iterator(ILASDKJianyingJNI.StringAudioScanResultVectorMap_Iterator_getNextUnchecked(swigCPtr, this), true);
    }

    private boolean isNot(Iterator other) {
      return ILASDKJianyingJNI.StringAudioScanResultVectorMap_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(other), other);
    }

    private String getKey() {
      return ILASDKJianyingJNI.StringAudioScanResultVectorMap_Iterator_getKey(swigCPtr, this);
    }

    /**
     * Constructed with cMemoryOwn true, so the returned vector wrapper frees its native object on
     * delete or finalize.
     */
    private AudioScanResultVector getValue() {
      return new AudioScanResultVector(ILASDKJianyingJNI.StringAudioScanResultVectorMap_Iterator_getValue(swigCPtr, this), true);
    }

    private void setValue(AudioScanResultVector value) {
      ILASDKJianyingJNI.StringAudioScanResultVectorMap_Iterator_setValue(swigCPtr, this, AudioScanResultVector.getCPtr(value), value);
    }

  }

}
