/*
 * Presents a native String-to-ScanResult map as a java.util.Map through a long handle, forwarding
 * each call to the native bridge class. The nested Iterator wraps native positions: find locates a
 * key, a fresh end() marks "not found", and getValue, setValue and removeUnchecked read, replace
 * or erase at that position. ScanResult values come back as owning wrappers, or as null when the
 * native side yields a zero address. Ownership flags decide whether delete, finalization or
 * swigRelease free native memory.
 */
package com.bytedance.ilasdk.jni;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StringScanResultMap extends AbstractMap<String, ScanResult> {
  /**
   * Zero after delete or swigRelease; any later call sends that zero handle to native code.
   */
  private transient long swigCPtr;
  /**
   * Only owning wrappers free the native map; a wrapper built with false just forgets its handle
   * on delete.
   */
  protected transient boolean swigCMemOwn;

  protected StringScanResultMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringScanResultMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * An owned wrapper returns its address, its flag turns false, and delete then only zeroes
   * swigCPtr. Calling this again on the same object throws, because the wrapper no longer owns the
   * memory.
   */
  protected static long swigRelease(StringScanResultMap obj) {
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
   * Finalization funnels into delete, so a map never deleted explicitly is freed if the collector
   * finalizes it; an earlier delete makes this a no-op.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ILASDKJianyingJNI.delete_StringScanResultMap(swigCPtr);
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
    // Any non-String key, null included, is reported absent.
    if (!(key instanceof String))
      return false;
    return containsImpl((String)key);
  }

  @Override
  public ScanResult get(Object key) {
    if (!(key instanceof String))
      return null;
    Iterator it = find((String)key);
    // A null result can mean the key is missing, or that the stored value came back as a zero
    // address; containsKey tells these two cases apart.
    return it.isNot(end()) ? it.getValue() : null;
  }

  /**
   * Replacing returns the old wrapper, obtained before setValue. Inserting returns null and hands
   * the value's native handle to putUnchecked.
   */
  @Override
  public ScanResult put(String key, ScanResult value) {
    Iterator it = find(key);
    if (it.isNot(end())) {
      ScanResult old = it.getValue();
      it.setValue(value);
      return old;
    } else {
      putUnchecked(key, value);
      return null;
    }
  }

  @Override
  public ScanResult remove(Object key) {
    if (!(key instanceof String))
      return null;
    Iterator it = find((String)key);
    // On a match the value is captured first, then the entry is erased through the same iterator.
    if (it.isNot(end())) {
      ScanResult old = it.getValue();
      removeUnchecked(it);
      return old;
    } else {
      return null;
    }
  }

  @Override
  public Set<Entry<String, ScanResult>> entrySet() {
    // The set's membership is fixed when it is built on each call, while each entry's getValue and
    // setValue go through its iterator to the native map.
    Set<Entry<String, ScanResult>> set = new HashSet<Entry<String, ScanResult>>();
    Iterator curr = begin();
    Iterator end = end();
    // The loop stops at the first position equal to end; with three entries it runs three times
    // and the set holds three entries.
    while (curr.isNot(end)) {
      Entry<String, ScanResult> entry = new Map.Entry<String, ScanResult>() {
        private Iterator it;
        Map.Entry<String, ScanResult> init(Iterator it) {
          this.it = it;
          return this;
        }
  
        @Override
        public String getKey() {
          return it.getKey();
        }

        @Override
        public ScanResult getValue() {
          return it.getValue();
        }

        @Override
        public ScanResult setValue(ScanResult object) {
          // Returns the value seen before the write, as the Map.Entry contract expects.
          ScanResult old = it.getValue();
          it.setValue(object);
          return old;
        }
  
      }.init(curr);
      set.add(entry);
      curr = curr.getNextUnchecked();
    }
    return set;
  }

  public StringScanResultMap() {
    this(ILASDKJianyingJNI.new_StringScanResultMap__SWIG_0(), true);
  }

  public StringScanResultMap(StringScanResultMap that) {
    // Creates and owns a fresh native map built from the native map of that.
    this(ILASDKJianyingJNI.new_StringScanResultMap__SWIG_1(StringScanResultMap.getCPtr(that), that), true);
  }

  public boolean isEmpty() {
    return ILASDKJianyingJNI.StringScanResultMap_isEmpty(swigCPtr, this);
  }

  public void clear() {
    ILASDKJianyingJNI.StringScanResultMap_clear(swigCPtr, this);
  }

  /**
   * The iterator is owned, so its native object is freed when it is deleted or finalized.
   */
  private Iterator find(String key) {
    return new Iterator(ILASDKJianyingJNI.StringScanResultMap_find(swigCPtr, this, key), true);
  }

  private Iterator begin() {
    return new Iterator(ILASDKJianyingJNI.StringScanResultMap_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    return new Iterator(ILASDKJianyingJNI.StringScanResultMap_end(swigCPtr, this), true);
  }

  private int sizeImpl() {
    return ILASDKJianyingJNI.StringScanResultMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(String key) {
    return ILASDKJianyingJNI.StringScanResultMap_containsImpl(swigCPtr, this, key);
  }

  private void putUnchecked(String key, ScanResult value) {
    // Used only after find reached the end, so it inserts without checking for the key.
    ILASDKJianyingJNI.StringScanResultMap_putUnchecked(swigCPtr, this, key, ScanResult.getCPtr(value), value);
  }

  private void removeUnchecked(Iterator it) {
    ILASDKJianyingJNI.StringScanResultMap_removeUnchecked(swigCPtr, this, Iterator.getCPtr(it), it);
  }


  /**
   * Position in the native map; delete frees it only while owned, and getNextUnchecked yields a
   * new owned wrapper.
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
          ILASDKJianyingJNI.delete_StringScanResultMap_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    private Iterator getNextUnchecked() {
      return new Iterator(ILASDKJianyingJNI.StringScanResultMap_Iterator_getNextUnchecked(swigCPtr, this), true);
    }

    private boolean isNot(Iterator end) {
      return ILASDKJianyingJNI.StringScanResultMap_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(end), end);
    }

    private String getKey() {
      return ILASDKJianyingJNI.StringScanResultMap_Iterator_getKey(swigCPtr, this);
    }

    private ScanResult getValue() {
      long cPtr = ILASDKJianyingJNI.StringScanResultMap_Iterator_getValue(swigCPtr, this);
      // The true flag makes the returned ScanResult free its native object itself, apart from this
      // iterator's lifetime.
      return (cPtr == 0) ? null : new ScanResult(cPtr, true);
    }

    private void setValue(ScanResult object) {
      ILASDKJianyingJNI.StringScanResultMap_Iterator_setValue(swigCPtr, this, ScanResult.getCPtr(object), object);
    }

  }

}
