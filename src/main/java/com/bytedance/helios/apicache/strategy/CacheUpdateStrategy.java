package com.bytedance.helios.apicache.strategy;

import com.bytedance.helios.apicache.store.CacheStore;
import com.bytedance.helios.statichook.api.ExtraInfo;

/**
 * Decides whether the value under storeKey must be refreshed by running the real call.
 */
public interface CacheUpdateStrategy {
    boolean needUpdate(CacheStore store, String storeKey, int id, String className, String memberName,
                       Object thisOrClass, Object[] parameters, String returnType, ExtraInfo extraInfo);
}
