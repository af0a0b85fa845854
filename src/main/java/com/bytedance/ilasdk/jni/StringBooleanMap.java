/*
 * Presents a native map from String keys to boolean values as a java.util.Map<String, Boolean>.
 * Each lookup, put and remove calls find for a native iterator wrapper, compares it with a fresh
 * end() iterator through isNot, then reads, replaces or erases the entry through it. AbstractMap
 * builds keySet, values, equals and its other methods on entrySet, which walks the native map from
 * begin to end. Values cross to the native side as primitive booleans and are boxed or unboxed in
 * Java.
 */
package com.bytedance.ilasdk.jni;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Set;

public class StringBooleanMap extends AbstractMap<String, Boolean> {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringBooleanMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringBooleanMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(StringBooleanMap obj) {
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
        ILASDKJianyingJNI.delete_StringBooleanMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    return sizeImpl();
  }

  /**
   * A key that is not a String cannot be in the map, so the answer is false with no native call.
   */
  public boolean containsKey(Object key) {
    if (!(key instanceof String)) return false;

    return containsImpl((String) key);
  }

  /**
   * Iterator.getValue returns a boxed primitive, so null comes back only when the key is absent or
   * is not a String.
   */
  public Boolean get(Object key) {
    if (!(key instanceof String)) return null;

    Iterator iter = find((String) key);
    if (iter.isNot(end())) {
      return iter.getValue();
    } else {
      return null;
    }
  }

  /**
   * A present key is updated in place and returns the old value; a new key goes through
   * putUnchecked and returns null. In either branch a null value throws NullPointerException when
   * it is unboxed for setValue or putUnchecked.
   */
  public Boolean put(String key, Boolean value) {
    Iterator iter = find((String) key);
    if (iter.isNot(end())) {
      Boolean old = iter.getValue();
      iter.setValue(value);
      return old;
    }
    putUnchecked((String) key, value);
    return null;
  }

  public Boolean remove(Object key) {
    if (!(key instanceof String))
      return null;

    // old is read before removeUnchecked, while iter still refers to the entry.
    Iterator iter = find((String) key);
    if (iter.isNot(end())) {
      Boolean old = iter.getValue();
      removeUnchecked(iter);
      return old;
    }
    return null;
  }

  /**
   * Returns a HashSet snapshot of entries that are distinct by identity, each keeping its own
   * iterator. Values read or written through an entry reach the native map live, but keys added or
   * removed later do not appear in the set. setValue with null throws NullPointerException during
   * unboxing.
   */
  public Set<Entry<String, Boolean>> entrySet() {
    Set<Entry<String, Boolean>> entries = new HashSet<Entry<String, Boolean>>();
    Iterator iter = begin();
    Iterator end = end();
    while (iter.isNot(end)) {
      entries.add(new Entry<String, Boolean>() {
        private Iterator iterator;

        private Entry<String, Boolean> init(Iterator iter) {
          iterator = iter;
          return this;
        }

        public String getKey() {
          return iterator.getKey();
        }

        public Boolean getValue() {
          return iterator.getValue();
        }

        public Boolean setValue(Boolean value) {
          Boolean old = iterator.getValue();
          iterator.setValue(value);
          return old;
        }
      }.init(iter));
      // getNextUnchecked returns a new iterator, leaving the previous one held by the entry just
      // added.
      iter = iter.getNextUnchecked();
    }

    return entries;
  }

  public StringBooleanMap() {
    this(ILASDKJianyingJNI.new_StringBooleanMap__SWIG_0(), true);
  }

  public StringBooleanMap(StringBooleanMap other) {
    this(ILASDKJianyingJNI.new_StringBooleanMap__SWIG_1(StringBooleanMap.getCPtr(other), other), true);
  }

  public boolean isEmpty() {
    return ILASDKJianyingJNI.StringBooleanMap_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ILASDKJianyingJNI.StringBooleanMap_clear(swigCPtr, this);
  }

  /**
   * Each call wraps a new native iterator with ownership; the temporary iterators from find and
   * end are freed when deleted or finalized.
   */
  private Iterator find(String key) {
    return new Iterator(ILASDKJianyingJNI.StringBooleanMap_find(swigCPtr, this, key), true);
  }

  private Iterator begin() {
    return new Iterator(ILASDKJianyingJNI.StringBooleanMap_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    return new Iterator(ILASDKJianyingJNI.StringBooleanMap_end(swigCPtr, this), true);
  }

  private int sizeImpl() {
    return ILASDKJianyingJNI.StringBooleanMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(String key) {
    return ILASDKJianyingJNI.StringBooleanMap_containsImpl(swigCPtr, this, key);
  }

  private void putUnchecked(String key, boolean value) {
    ILASDKJianyingJNI.StringBooleanMap_putUnchecked(swigCPtr, this, key, value);
  }

  private void removeUnchecked(Iterator iter) {
    ILASDKJianyingJNI.StringBooleanMap_removeUnchecked(swigCPtr, this, Iterator.getCPtr(iter), iter);
  }

  /**
   * Owning wrapper over a native map iterator, used for find, traversal and in-place value
   * updates; each one frees its native iterator on delete or finalize.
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
          ILASDKJianyingJNI.delete_StringBooleanMap_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    private Iterator getNextUnchecked() {
      return new Iterator(ILASDKJianyingJNI.StringBooleanMap_Iterator_getNextUnchecked(swigCPtr, this), true);
    }

    private boolean isNot(Iterator other) {
      return ILASDKJianyingJNI.StringBooleanMap_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(other), other);
    }

    private String getKey() {
      return ILASDKJianyingJNI.StringBooleanMap_Iterator_getKey(swigCPtr, this);
    }

    private boolean getValue() {
      return ILASDKJianyingJNI.StringBooleanMap_Iterator_getValue(swigCPtr, this);
    }

    private void setValue(boolean value) {
      ILASDKJianyingJNI.StringBooleanMap_Iterator_setValue(swigCPtr, this, value);
    }

  }

}
