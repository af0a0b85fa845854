package com.ss.android.vesdk.listener;

/**
 * Progress of a running record.
 */
public interface VERecordCallback {
    void onRecordProgress(long duration);
}
