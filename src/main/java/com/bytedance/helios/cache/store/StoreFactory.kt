package com.bytedance.helios.cache.store

import com.bytedance.helios.apicache.store.CacheStore
import com.bytedance.helios.apicache.store.MapCacheStore

/**
 * @ClassName StoreFactory
 * @Description ：所有 CacheStore 的工厂类
 */
object StoreFactory {
    /**
     * Held in its own field so getStore can still fall back to it after "map" is re-registered.
     */
    private val mapCacheStore = MapCacheStore()
    private val globalStores = mutableMapOf<String, CacheStore>().apply {
        put("map", mapCacheStore)
    }

    /**
     * register [CacheStore] in factory, and [name] to find store in this factory.
     */
    fun registerStore(name: String, store: CacheStore) {
        // Re-registering a name replaces the store. Overwriting "map" changes lookups by that
        // name, but not the fallback.
        globalStores[name] = store
    }

    /**
     * get CacheStore by [name], if find failed, return default mapCacheStore
     */
    fun getStore(name: String): CacheStore {
        // An unknown name never yields null; it gets the shared map store.
        return globalStores[name] ?: mapCacheStore
    }
}
