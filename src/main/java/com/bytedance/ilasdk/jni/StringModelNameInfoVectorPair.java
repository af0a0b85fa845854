/*
 * Wraps a native pair of a String and a ModelNameInfoVector behind a long handle, with accessors
 * for each half that call the native bridge class. The three public constructors create an owned
 * native pair: an empty one, one built from two values, or one built from another pair. delete,
 * finalize and swigRelease follow the ownership flag. getSecond returns a wrapper that does not
 * own the vector it points to.
 */
package com.bytedance.ilasdk.jni;

public class StringModelNameInfoVectorPair {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringModelNameInfoVectorPair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringModelNameInfoVectorPair obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws for a non-owning pair; otherwise it returns the address and leaves this wrapper with a
   * zero handle and no ownership.
   */
  protected static long swigRelease(StringModelNameInfoVectorPair obj) {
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
        ILASDKJianyingJNI.delete_StringModelNameInfoVectorPair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringModelNameInfoVectorPair() {
    this(ILASDKJianyingJNI.new_StringModelNameInfoVectorPair__SWIG_0(), true);
  }

  public StringModelNameInfoVectorPair(String first, ModelNameInfoVector second) {
    this(ILASDKJianyingJNI.new_StringModelNameInfoVectorPair__SWIG_1(first, ModelNameInfoVector.getCPtr(second), second), true);
  }

  public StringModelNameInfoVectorPair(StringModelNameInfoVectorPair rhs) {
    this(ILASDKJianyingJNI.new_StringModelNameInfoVectorPair__SWIG_2(StringModelNameInfoVectorPair.getCPtr(rhs), rhs), true);
  }

  public void setFirst(String value) {
    ILASDKJianyingJNI.StringModelNameInfoVectorPair_first_set(swigCPtr, this, value);
  }

  public String getFirst() {
    return ILASDKJianyingJNI.StringModelNameInfoVectorPair_first_get(swigCPtr, this);
  }

  /**
   * Passes the vector's native handle along with the object itself.
   */
  public void setSecond(ModelNameInfoVector value) {
    ILASDKJianyingJNI.StringModelNameInfoVectorPair_second_set(swigCPtr, this, ModelNameInfoVector.getCPtr(value), value);
  }

  public ModelNameInfoVector getSecond() {
    // A zero address maps to null. Otherwise the false flag means deleting or finalizing the
    // returned wrapper never frees the native vector.
    long cPtr = ILASDKJianyingJNI.StringModelNameInfoVectorPair_second_get(swigCPtr, this);
    return (cPtr == 0) ? null : new ModelNameInfoVector(cPtr, false);
  }

}
