package com.ss.android.vesdk.util;

import com.ss.android.ttve.nativePort.TEBundle;
import com.ss.android.vesdk.filterparam.pub.VEFilter;

/**
 * Flattens filters into native bundles; a filter of unknown type has no bundle (null).
 */
public class TEBundleFactory {
    public static TEBundle from(VEFilter filter) {
        if (filter.filterType == null || filter.filterType == VEFilter.FilterType.UNKNOWN) {
            return null;
        }
        TEBundle bundle = TEBundle.obtain();
        bundle.setString("FilterType", filter.filterType.value);
        bundle.setString("FilterPath", filter.path);
        bundle.setDouble("FilterIntensity", filter.intensity);
        return bundle;
    }
}
