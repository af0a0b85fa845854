package com.ss.android.vesdk.render;

/**
 * The view the recorder renders its preview into.
 */
public abstract class VERenderView {
    public abstract android.view.View getView();
}
