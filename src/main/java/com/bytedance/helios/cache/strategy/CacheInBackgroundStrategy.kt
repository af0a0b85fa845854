package com.bytedance.helios.cache.strategy

import com.bytedance.helios.apicache.store.CacheStore
import com.bytedance.helios.apicache.strategy.CacheUpdateStrategy
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.pumbaa.common.business.AppStatusMonitor
import com.bytedance.pumbaa.common.business.lifecycle.ProcessLifecycle

/**
 * @ClassName CacheInBackgroundStrategy
 * @Description ：进程进入后台时清除缓存数据
 */
class CacheInBackgroundStrategy : CacheUpdateStrategy {

    @Volatile
    private var callbackRegistered: Boolean = false
    @Volatile
    private var shouldClearCache: Boolean = false
    private val callbacks = object : ProcessLifecycle.Callbacks {
        override fun onProcessForeground() {
        }

        override fun onProcessBackground() {
            // process in background, should clear cache data
            shouldClearCache = true
        }

        override fun onAppForeground() {
        }

        override fun onAppBackground() {
        }

    }

    // just get data if app is background, other case need update
    override fun needUpdate(
        store: CacheStore,
        storeKey: String,
        id: Int,
        className: String?,
        memberName: String?,
        thisOrClass: Any?,
        parameters: Array<out Any>?,
        returnType: String?,
        extraInfo: ExtraInfo?
    ): Boolean {
        // register processLifecycle to judge if process in background
        if (!callbackRegistered) {
            // Registration waits for the first needUpdate call, so a background transition before
            // that call is never seen.
            AppStatusMonitor.getProcessLifecycle().registerLifecycleCallbacks(callbacks)
            callbackRegistered = true
        }

        // One flag covers all storeKeys. Only the key queried first after going to the background
        // is cleared, and then the flag resets.
        if (shouldClearCache) {
            // cache data should be cleared
            store.clear(storeKey)
            shouldClearCache = false
            // data in cache is invalid, should update cache
            return true
        }
        // cache data invalid
        if (!store.isCacheValid(storeKey)) {
            // An invalid entry always updates, whatever the app state.
            return true
        }
        // A valid entry is served only while the app is in the background; in the foreground every
        // call updates.
        return !AppStatusMonitor.getProcessLifecycle().isAppBackground(0L)
    }

}
