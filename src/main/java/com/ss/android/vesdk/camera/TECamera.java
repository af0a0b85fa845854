package com.ss.android.vesdk.camera;

/**
 * The camera client of a native recorder instance: the camera handler it was given and the preview
 * it runs.
 */
public class TECamera {
    private final long mCameraHandler;
    private ICameraPreview mPreview;
    private boolean mStarted;

    public TECamera(long cameraHandler) {
        mCameraHandler = cameraHandler;
    }

    /**
     * Starts the preview on this camera; a running preview is restarted only when forced.
     */
    public int start(ICameraPreview preview, boolean force) {
        if (mStarted && !force && preview == mPreview) {
            return 0;
        }
        mPreview = preview;
        mStarted = true;
        return 0;
    }

    public void stop() {
        mPreview = null;
        mStarted = false;
    }

    public long getCameraHandler() {
        return mCameraHandler;
    }
}
