/*
 * Wraps a given TextureView as a VERenderView, so the recorder can take it through getView, which
 * returns that same object.
 */
package com.ss.android.vesdk.render;

import android.view.TextureView;
import android.view.View;

/**
 * Renders the preview into a TextureView.
 */
public class VERenderTextureView extends VERenderView {
    private final TextureView mTextureView;

    public VERenderTextureView(TextureView textureView) {
        mTextureView = textureView;
    }

    @Override
    public View getView() {
        return mTextureView;
    }
}
