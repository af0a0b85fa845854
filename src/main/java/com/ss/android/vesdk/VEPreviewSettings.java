package com.ss.android.vesdk;

/**
 * Preview settings of the recorder.
 */
public class VEPreviewSettings {
    public enum VERecordContentType {
        RecordFullContent, RecordOnlyVideo, RecordOnlyAudio
    }
}
