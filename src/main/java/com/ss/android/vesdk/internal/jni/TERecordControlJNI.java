/*
 * Static bridge between a native record control and Java listeners. The native methods take the
 * record control's handle. The static fields hold one listener of each kind, shared by every
 * instance; each setter replaces the previous listener. The on... methods forward a result or
 * progress value to the current listener and drop it when none is set.
 */
package com.ss.android.vesdk.internal.jni;

import com.ss.android.vesdk.listener.RetCallback;
import com.ss.android.vesdk.listener.VERecordCallback;

public class TERecordControlJNI
{
    private static RetCallback mStartRecordRetCallback;
    private static RetCallback mStopRecordRetCallback;
    private static VERecordCallback mVERecordCallback;

    public TERecordControlJNI()
    {
    }

    public static void setStartRecordRetCallback(RetCallback retCallback)
    {
        mStartRecordRetCallback = retCallback;
    }

    /**
     * ErrorCode is passed to onDone unchanged.
     */
    public static void onStartRecordRetCallback(int ErrorCode)
    {
        if(mStartRecordRetCallback != null) {
            mStartRecordRetCallback.onDone(ErrorCode);
        }
    }

    public static void setStopRecordRetCallback(RetCallback retCallback)
    {
        mStopRecordRetCallback = retCallback;
    }

    private static void onStopRecordRetCallback(int ErrorCode)
    {
        if(mStopRecordRetCallback != null) {
            mStopRecordRetCallback.onDone(ErrorCode);
        }
    }

    public static void setRecordCallback(VERecordCallback recordCallback)
    {
        mVERecordCallback = recordCallback;
    }

    /**
     * duration is passed to onRecordProgress unchanged.
     */
    private static void onRecordCallbackOnRecordProgress(long duration)
    {
        if(mVERecordCallback != null) {
            mVERecordCallback.onRecordProgress(duration);
        }
    }

    public static native int startRecord(long recordControl, long bundle);
    public static native int stopRecord(long recordControl);
    public static native String[] getRecordedVideoPaths(long recordControl);
    /**
     * Native overload of the static setter's name; it takes only the control handle, not a
     * listener.
     */
    public static native int setRecordCallback(long recordControl);
    public static native void nativeDestory(long recordControl);
}
