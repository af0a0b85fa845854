/*
 * Wraps a given SurfaceView as a VERenderView, so the recorder can take it through getView, which
 * returns that same object.
 */
package com.ss.android.vesdk.render;

import android.view.SurfaceView;
import android.view.View;

/**
 * Renders the preview into a SurfaceView.
 */
public class VERenderSurfaceView extends VERenderView {
    private final SurfaceView mSurfaceView;

    public VERenderSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    @Override
    public View getView() {
        return mSurfaceView;
    }
}
