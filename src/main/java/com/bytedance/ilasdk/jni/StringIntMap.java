/*
 * A java.util.Map from String to Integer whose entries live in a native map reached through a long
 * handle, with every read and write crossing into the native bridge class. Lookups, updates and
 * removals all go through a native iterator. find returns one, isNot compares it with a fresh
 * end() iterator, and getValue, setValue or removeUnchecked then act on the match. Each wrapper,
 * whether map or iterator, frees its native object on delete or finalization only while its
 * ownership flag is set.
 */
package com.bytedance.ilasdk.jni;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StringIntMap extends AbstractMap<String, Integer> {
  /**
   * Native address of the map; it is zero once deleted or released, after which native calls
   * receive a zero handle.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native map; the public constructors set it, and delete or
   * swigRelease clear it.
   */
  protected transient boolean swigCMemOwn;

  protected StringIntMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringIntMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native pointer to another owner. It returns the address and clears ownership so the
   * delete call only zeroes the handle without freeing anything. It throws if this wrapper never
   * owned the memory, and a null argument yields 0.
   */
  protected static long swigRelease(StringIntMap obj) {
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
   * Repeat calls are harmless: a second call finds swigCPtr at zero and does nothing, and a
   * non-owning wrapper just drops its handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ILASDKJianyingJNI.delete_StringIntMap(swigCPtr);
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
    // Keys of any other type, including null, cannot be in the map, so they report false without a
    // native call.
    if (!(key instanceof String))
      return false;
    return containsImpl((String)key);
  }

  @Override
  public Integer get(Object key) {
    if (!(key instanceof String))
      return null;
    // find gives an iterator at the key or at the end position, and isNot against a new end()
    // tells the two apart. Native values are plain ints, so a null result here always means the
    // key is absent.
    Iterator it = find((String)key);
    return it.isNot(end()) ? it.getValue() : null;
  }

  /**
   * When the key exists, the value is replaced in place and the former value is returned. With
   * "a"→1, put("a", 5) returns 1 and leaves "a"→5, while put("b", 2) inserts and returns null. A
   * null value throws NullPointerException when it is unboxed to int.
   */
  @Override
  public Integer put(String key, Integer value) {
    Iterator it = find(key);
    if (it.isNot(end())) {
      Integer old = it.getValue();
      it.setValue(value);
      return old;
    } else {
      putUnchecked(key, value);
      return null;
    }
  }

  @Override
  public Integer remove(Object key) {
    if (!(key instanceof String))
      return null;
    Iterator it = find((String)key);
    if (it.isNot(end())) {
      Integer old = it.getValue();
      // The old value is read before removeUnchecked, because the iterator points at the entry
      // that the removal erases.
      removeUnchecked(it);
      return old;
    } else {
      return null;
    }
  }

  @Override
  public Set<Entry<String, Integer>> entrySet() {
    // A new set is built on every call, so entries added or removed later are not reflected in it,
    // though each entry reads and writes its value through its own iterator.
    Set<Entry<String, Integer>> set = new HashSet<Entry<String, Integer>>();
    Iterator curr = begin();
    Iterator end = end();
    while (curr.isNot(end)) {
      // Entry backed by the iterator current at this step; init stores it because an anonymous
      // class cannot declare a constructor taking arguments.
      Entry<String, Integer> entry = new Map.Entry<String, Integer>() {
        private Iterator it;
        Map.Entry<String, Integer> init(Iterator it) {
          this.it = it;
          return this;
        }
  
        @Override
        public String getKey() {
          return it.getKey();
        }

        @Override
        public Integer getValue() {
          return it.getValue();
        }

        @Override
        public Integer setValue(Integer object) {
          Integer old = it.getValue();
          it.setValue(object);
          return old;
        }
  
      }.init(curr);
      set.add(entry);
      // A new iterator wrapper is taken for the next position, and the previous one stays
      // referenced by the entry just added.
      curr = curr.getNextUnchecked();
    }
    return set;
  }

  public StringIntMap() {
    this(ILASDKJianyingJNI.new_StringIntMap__SWIG_0(), true);
  }

  /**
   * Creates a new owned native map from the native map of that; a null argument passes a zero
   * handle.
   */
  public StringIntMap(StringIntMap that) {
    this(ILASDKJianyingJNI.new_StringIntMap__SWIG_1(StringIntMap.getCPtr(that), that), true);
  }

  public boolean isEmpty() {
    return ILASDKJianyingJNI.StringIntMap_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ILASDKJianyingJNI.StringIntMap_clear(swigCPtr, this);
  }

  private Iterator find(String key) {
    // Each returned iterator owns its native object and frees it when deleted or finalized.
    return new Iterator(ILASDKJianyingJNI.StringIntMap_find(swigCPtr, this, key), true);
  }

  private Iterator begin() {
    return new Iterator(ILASDKJianyingJNI.StringIntMap_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    return new Iterator(ILASDKJianyingJNI.StringIntMap_end(swigCPtr, this), true);
  }

  private int sizeImpl() {
    return ILASDKJianyingJNI.StringIntMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(String key) {
    return ILASDKJianyingJNI.StringIntMap_containsImpl(swigCPtr, this, key);
  }

  /**
   * Inserts without checking for an existing key; put calls it only after find reached the end.
   */
  private void putUnchecked(String key, int value) {
    ILASDKJianyingJNI.StringIntMap_putUnchecked(swigCPtr, this, key, value);
  }

  private void removeUnchecked(Iterator it) {
    ILASDKJianyingJNI.StringIntMap_removeUnchecked(swigCPtr, this, Iterator.getCPtr(it), it);
  }


  /**
   * Wrapper for a native position in the map, following the same ownership rules as the map
   * itself.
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
          ILASDKJianyingJNI.delete_StringIntMap_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    private Iterator getNextUnchecked() {
      return new Iterator(ILASDKJianyingJNI.StringIntMap_Iterator_getNextUnchecked(swigCPtr, this), true);
    }

    private boolean isNot(Iterator end) {
      return ILASDKJianyingJNI.StringIntMap_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(end), end);
    }

    private String getKey() {
      return ILASDKJianyingJNI.StringIntMap_Iterator_getKey(swigCPtr, this);
    }

    private int getValue() {
      return ILASDKJianyingJNI.StringIntMap_Iterator_getValue(swigCPtr, this);
    }

    private void setValue(int object) {
      ILASDKJianyingJNI.StringIntMap_Iterator_setValue(swigCPtr, this, object);
    }

  }

}
