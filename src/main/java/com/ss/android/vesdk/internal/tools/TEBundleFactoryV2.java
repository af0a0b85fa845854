/*
 * Copies the three fields of a VERecorderContext into a newly obtained TEBundle under fixed keys.
 */
package com.ss.android.vesdk.internal.tools;

import com.ss.android.ttve.nativePort.TEBundle;
import com.ss.android.vesdk.entities.VERecorderContext;

/**
 * Flattens recorder models into native bundles.
 */
public class TEBundleFactoryV2 {
    public static TEBundle from(VERecorderContext context) {
        TEBundle bundle = TEBundle.obtain();
        // Neither path is checked for null before it is set.
        bundle.setString("SegmentDirPath", context.segmentDirPath);
        bundle.setString("DetectModelsDir", context.detectModelsDir);
        bundle.setBool("EnableAudio", context.enableAudio);
        return bundle;
    }
}
