package com.ss.android.vesdk.runtime;

/**
 * Where a recorder keeps its resources: the folder of its recorded segments.
 */
public abstract class VERecorderResManager {
    public abstract String getSegmentDirPath();

    public abstract void release();
}
