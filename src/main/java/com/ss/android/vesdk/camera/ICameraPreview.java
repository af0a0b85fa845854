package com.ss.android.vesdk.camera;

/**
 * A camera preview that the recorder starts.
 */
public interface ICameraPreview {
}
