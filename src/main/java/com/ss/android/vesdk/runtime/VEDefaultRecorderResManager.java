package com.ss.android.vesdk.runtime;

import java.io.File;

/**
 * Keeps a recorder's segments in the "segments" folder of its workspace; release() deletes the
 * segment files left there.
 */
public class VEDefaultRecorderResManager extends VERecorderResManager {
    private final File mSegmentDir;

    public VEDefaultRecorderResManager(String workSpace) {
        mSegmentDir = new File(workSpace, "segments");
        mSegmentDir.mkdirs();
    }

    @Override
    public String getSegmentDirPath() {
        return mSegmentDir.getAbsolutePath();
    }

    @Override
    public void release() {
        File[] files = mSegmentDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
