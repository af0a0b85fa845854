package com.ss.android.vesdk.camera;

/**
 * A camera that the recorder captures from.
 */
public interface ICameraCapture {
}
