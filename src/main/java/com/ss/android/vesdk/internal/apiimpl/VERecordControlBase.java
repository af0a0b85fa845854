package com.ss.android.vesdk.internal.apiimpl;

/**
 * Base of the controls a recorder-business instance hands out: holds the control's native handle.
 * The native control belongs to its business instance and is freed with it; destroy() drops this
 * reference so that the control is no longer used.
 */
public abstract class VERecordControlBase {
    protected long mControlNativeHandle;

    public void setControlNativeHandle(long handle) {
        mControlNativeHandle = handle;
    }

    public long getControlNativeHandle() {
        return mControlNativeHandle;
    }

    public void destroy() {
        mControlNativeHandle = 0;
    }
}
