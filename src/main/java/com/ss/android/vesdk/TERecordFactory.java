/*
 * Each call builds a new TERecorder from the given context, resource manager and render view, so
 * no instance is shared.
 */
package com.ss.android.vesdk;

import android.content.Context;

import com.ss.android.vesdk.render.VERenderView;
import com.ss.android.vesdk.runtime.VERecorderResManager;

/**
 * Makes the recorder that a VERecorder drives.
 */
public class TERecordFactory {
    public static TERecorderBase create(Context context, VERecorderResManager resManager, VERenderView renderView) {
        return new TERecorder(context, resManager, renderView);
    }
}
