package com.ss.android.vesdk.entities;

/**
 * What a recorder-business instance is initialised with.
 */
public class VERecorderContext {
    public String segmentDirPath;
    public String detectModelsDir;
    public boolean enableAudio = true;
}
