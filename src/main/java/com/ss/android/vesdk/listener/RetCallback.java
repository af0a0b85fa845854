package com.ss.android.vesdk.listener;

/**
 * The result code of an asynchronous native call.
 */
public interface RetCallback {
    void onDone(int ret);
}
