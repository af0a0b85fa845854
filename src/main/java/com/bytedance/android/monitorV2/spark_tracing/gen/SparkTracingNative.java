/*
 * Wraps a native object whose address is held in mNativeObj. The public constructor obtains that
 * handle from init, and the package-private constructor takes one directly. Each public instance
 * method passes the handle, with its own arguments, to a matching static native do_ function and
 * returns that function's result unchanged. The Java object keeps no state beyond the handle.
 * delete hands the handle to do_delete once and then sets it to zero, so later calls pass 0;
 * finalize calls delete.
 */
package com.bytedance.android.monitorV2.spark_tracing.gen;

public final class SparkTracingNative {
  /* package for C++ usage */ long mNativeObj;
  /* package */ SparkTracingNative(InternalPointerMarker marker, long ptr) {
    // Stores ptr directly as the handle without calling init. Because delete and finalize later
    // pass this value to do_delete, this instance takes over releasing it.
    this.mNativeObj = ptr;
  }

  /**
   * Static and tied to no handle, so it can be called before any SparkTracingNative exists.
   */
  public static native void initLogger(boolean enable);

  public SparkTracingNative(SparkTracingNativeConfig config,
                            SparkTracingNativeClient client) {
    // init receives the config and client and returns the handle that every later call passes as
    // _self.
    this.mNativeObj = init(config, client);
  }
  /**
   * @return String
   */
  public final String snapshot() {
    // The snapshot string comes straight from do_snapshot; nothing here parses or caches it.
    return do_snapshot(this.mNativeObj);
  }

  /**
   * @param manifest_src String
   * @return Boolean
   */
  public final Boolean setManifest(String manifest_src) {
    // The result is a boxed Boolean returned exactly as do_setManifest gives it, with no unboxing
    // or default applied on the Java side.
    return do_setManifest(this.mNativeObj, manifest_src);
  }

  /**
   * @param id String
   * @return String
   */
  public final String getProperties(String id) {
    return do_getProperties(this.mNativeObj, id);
  }

  /**
   * @param id String
   * @param key String
   * @param mixin boolean
   * @return String
   */
  public final String getProperty(String id, String key, boolean mixin) {
    // mixin is forwarded as given; whether it changes the lookup is decided entirely by
    // do_getProperty.
    return do_getProperty(this.mNativeObj, id, key, mixin);
  }

  /**
   * @param id String
   * @param key String
   * @param serialized_value String
   * @param property_record_policy long
   * @param property_save_policy long
   * @return Boolean
   */
  public final Boolean setProperty(String id, String key,
                                   String serialized_value,
                                   long property_record_policy,
                                   long property_save_policy) {
    // Both policy values travel as raw longs with no range or flag check on the Java side, so any
    // value the caller picks reaches the native call.
    return do_setProperty(this.mNativeObj, id, key, serialized_value, property_record_policy, property_save_policy);
  }

  /**
   * @param id String
   * @param values String
   * @param property_record_policy long
   * @param property_save_policy long
   * @return Boolean
   */
  public final Boolean setProperties(String id, String values,
                                     long property_record_policy,
                                     long property_save_policy) {
    // values is handed over as one string, unlike setProperty, which takes a single key and
    // serialized_value.
    return do_setProperties(this.mNativeObj, id, values, property_record_policy, property_save_policy);
  }

  /**
   * @param id String
   * @param life_millis long
   * @param is_static boolean
   * @param is_leaf boolean
   * @return void
   */
  public final void newContextProps(String id, long life_millis,
                                    boolean is_static, boolean is_leaf) {
    // Returns nothing, so whether the props were created can only be checked afterwards, for
    // example with isContextPropsExists(id).
    do_newContextProps(this.mNativeObj, id, life_millis, is_static, is_leaf);
  }

  /**
   * @param id String
   * @return boolean
   */
  public final boolean isContextPropsExists(String id) {
    return do_isContextPropsExists(this.mNativeObj, id);
  }

  /**
   * @param id String
   * @param is_alive boolean
   * @return void
   */
  public final void setContextPropsAliveState(String id, boolean is_alive) {
    do_setContextPropsAliveState(this.mNativeObj, id, is_alive);
  }

  /**
   * @param id String
   * @param parent_id String
   * @param op int
   * @return void
   */
  public final void updateLink(String id, String parent_id, int op) {
    // op is a plain int passed through without validation.
    do_updateLink(this.mNativeObj, id, parent_id, op);
  }

  /**
   * @param id String
   * @return String[]
   */
  public final String[] getChildIds(String id) {
    // The array comes straight from do_getChildIds and is returned as is.
    return do_getChildIds(this.mNativeObj, id);
  }

  /**
   * @param id String
   * @param expr String
   * @return String
   */
  public final String computeExpr(String id, String expr) {
    return do_computeExpr(this.mNativeObj, id, expr);
  }

  /**
   * @param serialized_value String
   * @param serialized_manifest String
   * @return String
   */
  public final String compute(String serialized_value,
                              String serialized_manifest) {
    // Unlike computeExpr, this takes no id; both inputs are serialized strings supplied by the
    // caller.
    return do_compute(this.mNativeObj, serialized_value, serialized_manifest);
  }

  /**
   * @return void
   */
  public final void update() {
    do_update(this.mNativeObj);
  }

  private static native long init(SparkTracingNativeConfig config,
                                  SparkTracingNativeClient client);
  private static native String do_snapshot(long _self);
  private static native Boolean do_setManifest(long _self,
                                               String manifest_src);
  private static native String do_getProperties(long _self, String id);
  private static native String do_getProperty(long _self, String id,
                                              String key, boolean mixin);
  private static native Boolean do_setProperty(long _self, String id,
                                               String key,
                                               String serialized_value,
                                               long property_record_policy,
                                               long property_save_policy);
  private static native Boolean do_setProperties(long _self, String id,
                                                 String values,
                                                 long property_record_policy,
                                                 long property_save_policy);
  private static native void do_newContextProps(long _self, String id,
                                                long life_millis,
                                                boolean is_static,
                                                boolean is_leaf);
  private static native boolean do_isContextPropsExists(long _self,
                                                        String id);
  private static native void do_setContextPropsAliveState(long _self,
                                                          String id,
                                                          boolean is_alive);
  private static native void do_updateLink(long _self, String id,
                                           String parent_id, int op);
  private static native String[] do_getChildIds(long _self, String id);
  private static native String do_computeExpr(long _self, String id,
                                              String expr);
  private static native String do_compute(long _self,
                                          String serialized_value,
                                          String serialized_manifest);
  private static native void do_update(long _self);
  /**
   * Called only from delete, which skips it when the handle is already zero.
   */
  private static native void do_delete(long _self);
  @Override
  protected void finalize() throws Throwable {
    try {
      // Releases a handle that was never freed explicitly. The finally block makes super.finalize
      // run even if delete throws.
      delete();
    }
    finally {
      super.finalize();
    }
  }

  /**
   * synchronized, so two threads, or an explicit call racing the finalizer, cannot both see a
   * nonzero handle and pass it to do_delete twice.
   */
  public synchronized void delete() {
    if (this.mNativeObj != 0) {
      do_delete(this.mNativeObj);
      // Zeroing makes any repeat call a no-op. For example, if delete() runs and finalize() runs
      // later, the second delete sees 0 and skips do_delete.
      this.mNativeObj = 0;
    }
  }
}
