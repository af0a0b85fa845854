package com.bytedance.helios.apicache

import android.util.Log
import com.bytedance.helios.apicache.store.CacheStore
import com.bytedance.helios.apicache.store.FeatureRegister
import com.bytedance.helios.apicache.store.StoreKeyGenerator
import com.bytedance.helios.apicache.strategy.CacheUpdateStrategy
import com.bytedance.helios.statichook.api.ExtraInfo

/**
 * Manages all caches. provide methods for registering cache or unregistering cache.
 */
object CacheEnv {

    /**
     * This only affects registerCache calls made afterwards, because a default argument is
     * evaluated at each call. Processors already registered keep their generator.
     */
    fun setDefaultStoreKeyGenerator(storeKeyGenerator: StoreKeyGenerator) {
        defaultStoreKeyGenerator = storeKeyGenerator
    }

    /**
     * Registers a cache.
     * @param apiId apiId
     * @param store where to store the cache
     * @param strategy strategy for hitting the cache
     * @param storeKeyGenerator if multiple api share the same cache store , use a storeKeyGenerator to generate different key.
     * @param parametersFilter parameter filter.
     */
    fun registerCache(
            apiId: Int,
            store: CacheStore,
            strategy: CacheUpdateStrategy,
            storeKeyGenerator: StoreKeyGenerator = defaultStoreKeyGenerator,
            parametersFilter: ParametersFilter? = null
    ) {
        synchronized(apiCacheProcessors) {
            if (isDebug) {
                Log.d(TAG, "registerCache $apiId $strategy")
            }
            // Registering the same apiId again replaces the earlier processor and its store
            // binding.
            apiCacheProcessors[apiId] =
                    CacheProcessor(strategy, store, storeKeyGenerator, parametersFilter)
        }
    }

    /**
     * Unregisters a cache.
     * @param apiId API ID, which is unregistered.
     */
    fun unregisterCache(apiId: Int) {
        synchronized(apiCacheProcessors) {
            if (isDebug) {
                Log.d(TAG, "unregisterCache $apiId")
            }
            apiCacheProcessors.remove(apiId)
        }
    }

    /**
     * Unregisters all.
     */
    fun unregisterAll() {
        synchronized(apiCacheProcessors) {
            if (isDebug) {
                Log.d(TAG, "unregisterAll")
            }
            apiCacheProcessors.clear()
        }
    }

    /**
     * Gets cacheProcessor by api id.
     */
    internal fun getCacheProcessor(apiId: Int): CacheProcessor? {
        // When isEnabled is false, every id behaves as unregistered and calls run uncached.
        // Registrations are kept and apply again once it is re-enabled.
        if (!isEnabled) {
            return null
        }
        return synchronized(apiCacheProcessors) { apiCacheProcessors[apiId] }
    }

    /**
     * Enables debug mode.
     */
    fun enableDebug(debug: Boolean) {
        isDebug = debug
    }

    /**
     * Enables Cache
     */
    var isEnabled = true

    fun setFeatureRegisterAbility(ability: FeatureRegister) {
        featureRegister = ability
    }

    /**
     * Tag for logging
     */
    internal const val TAG = "CacheEnv"

    /**
     * if this env is in debug mode.
     */
    internal var isDebug = false

    /**
     * The default key is "className-memberName" followed by "-value" for each String or Number
     * parameter. For example, class "A", member "get" and parameters ("x", 3, someObject) give
     * "A-get-x-3". Other parameter types are skipped, so calls that differ only in them share one
     * key.
     */
    private var defaultStoreKeyGenerator: StoreKeyGenerator =
            object : StoreKeyGenerator {
                override fun getStoreKey(
                        id: Int,
                        className: String?,
                        memberName: String?,
                        thisOrClass: Any?,
                        parameters: Array<Any?>?,
                        extraInfo: ExtraInfo?
                ): String {
                    val parameterInfo = StringBuilder()
                    parameters?.forEach {
                        if (it is String || it is Number) {
                            parameterInfo.append("-$it")
                        }
                    }
                    return "$className-$memberName$parameterInfo"
                }
            }

    /**
     * Register, unregister and clear all lock on this map.
     */
    private val apiCacheProcessors = mutableMapOf<Int, CacheProcessor>()
    var featureRegister: FeatureRegister? = null
}
