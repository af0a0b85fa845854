package com.ss.android.vesdk.conventions;

import com.ss.android.ttve.nativePort.TEBundle;

/**
 * A model that flattens itself into a native bundle.
 */
public interface BundleAble {
    TEBundle getBundle();
}
