package com.bytedance.privacy.region.api;

import android.app.Application;

import com.bytedance.privacy.basics.ISdkManager;
import com.bytedance.privacy.basics.Region;

/**
 * Entry points of the region module. Declared in Java so that callers may read the getters both as
 * functions and as properties (regionProvider, isUSTTPRegion).
 */
public interface IRegionManager extends ISdkManager {
    void preInitInAttachBaseContext(Application application);

    void initRegion(RegionConfig config);

    Region getCurrentRegion();

    Region getLastRegion();

    Region getDidRegion();

    Region getUidRegion();

    boolean isUSTTPRegion();

    void addRegionObserver(IRegionObserver observer);

    void removeRegionObserver(IRegionObserver observer);

    IRegionProvider getRegionProvider();
}
