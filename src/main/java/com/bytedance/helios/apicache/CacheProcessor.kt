package com.bytedance.helios.apicache

import com.bytedance.helios.apicache.store.CacheStore
import com.bytedance.helios.apicache.store.StoreKeyGenerator
import com.bytedance.helios.apicache.strategy.CacheUpdateStrategy
import com.bytedance.helios.statichook.api.ExtraInfo

/**
 * A cache processor for update cache or not, and fetch cache.
 * @param cacheStrategy A strategy to manage whether the cache is expired or not.
 * @param cacheStore A store for saving data.
 * @param storeKeyGenerator A tool to generate key for cacheStore.
 * @param parametersFilter Parameter filter. if the invoke parameters return false, never cache and just run the origin function.
 */
class CacheProcessor(
        private val cacheStrategy: CacheUpdateStrategy,
        private val cacheStore: CacheStore,
        private val storeKeyGenerator: StoreKeyGenerator,
        private val parametersFilter: ParametersFilter?
) {

    /**
     * indicate if the cache need update or not.
     */
    fun needUpdate(
            id: Int,
            className: String?,
            memberName: String?,
            thisOrClass: Any?,
            parameters: Array<Any?>?,
            returnType: String?,
            extraInfo: ExtraInfo?
    ): Boolean {
        // Rejected parameters report true, so the invoker always runs the original call for them.
        if (parametersFilter != null && !parametersFilter.shouldCache(thisOrClass, parameters)) {
            return true
        }
        val key = storeKeyGenerator.getStoreKey(id, className, memberName,
                thisOrClass, parameters, extraInfo)
        // The strategy gets both the store and the key, so it decides staleness from the entry
        // under this key.
        return cacheStrategy.needUpdate(cacheStore,
                key, id, className, memberName,
                thisOrClass, parameters, returnType, extraInfo)
    }

    fun onGetCache(
            id: Int,
            className: String?,
            memberName: String?,
            thisOrClass: Any?,
            parameters: Array<Any?>?,
            extraInfo: ExtraInfo?
    ): Any? {
        // The key is built exactly as in needUpdate, so this reads the same entry the strategy
        // just judged fresh.
        val key = storeKeyGenerator.getStoreKey(id, className, memberName,
                thisOrClass, parameters, extraInfo)
        return cacheStore.get(key)
    }

    fun onUpdateCache(
            id: Int,
            className: String?,
            memberName: String?,
            thisOrClass: Any?,
            parameters: Array<Any?>?,
            result: Any?,
            extraInfo: ExtraInfo?,
            isOriginalCalled: Boolean
    ) {
        // The same filter check keeps rejected calls out of the store, matching needUpdate.
        if (parametersFilter != null && !parametersFilter.shouldCache(thisOrClass, parameters)) {
            return
        }
        val key = storeKeyGenerator.getStoreKey(id, className, memberName,
                thisOrClass, parameters, extraInfo)
        // A value served from the cache is not written back; only results of the real call are
        // stored.
        if (isOriginalCalled) {
            cacheStore.put(key, result)
        }
    }
}
