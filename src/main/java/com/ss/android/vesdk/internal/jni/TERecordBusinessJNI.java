package com.ss.android.vesdk.internal.jni;

import com.ss.android.vesdk.VERecorderCommonCallBack;

/**
 * Native recorder-business instances. The first argument of each call is the instance's handle
 * from createNativeInstance; the engine library is loaded by VERuntime.init.
 */
public class TERecordBusinessJNI {
    public static native long createNativeInstance();

    public static native long createNativeInstanceByHandle(long handle);

    public static native int destroyNativeInstance(long handle);

    public static native long getCameraHandler(long handle);

    public static native void addRecorderCommonCallBack(long handle, VERecorderCommonCallBack callBack);

    public static native int init(long handle, long bundle);

    public static native int start(long handle);

    public static native int pause(long handle);

    public static native int resume(long handle);

    public static native int stop(long handle);

    public static native int uninit(long handle);

    public static native long getModelControl(long handle);

    public static native long getPrePlayControl(long handle);

    /** The record control of the instance, for TERecordControlJNI. */
    public static native long getRecordControl(long handle);
}
