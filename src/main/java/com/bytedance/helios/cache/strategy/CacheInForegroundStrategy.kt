/*
 * Decides for each cached call whether the store must fetch fresh data. A process-foreground event
 * sets a volatile flag, and the next call consumes it by clearing its key and forcing an update.
 * An invalid entry also forces an update. Otherwise cached data is served only while the app is
 * not in the background. The lifecycle callbacks are registered on the first call.
 */
package com.bytedance.helios.cache.strategy

import com.bytedance.helios.apicache.store.CacheStore
import com.bytedance.helios.apicache.strategy.CacheUpdateStrategy
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.pumbaa.common.business.AppStatusMonitor
import com.bytedance.pumbaa.common.business.lifecycle.ProcessLifecycle

/**
 * @ClassName CacheInForegroundStrategy
 * @Description ：进程进入前台时清除缓存数据
 */
class CacheInForegroundStrategy : CacheUpdateStrategy {

    @Volatile
    private var callbackRegistered: Boolean = false
    @Volatile
    private var shouldClearCache: Boolean = false
    private val callbacks = object : ProcessLifecycle.Callbacks {
        override fun onProcessForeground() {
            // Only flags the event; the clearing happens in needUpdate, which has the store and
            // key.
            shouldClearCache = true
        }

        override fun onProcessBackground() {
        }

        override fun onAppForeground() {

        }

        override fun onAppBackground() {

        }

    }

    /**
     * just get data if is foreground
     */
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
        // register processLifecycle to judge whether process in background
        if (!callbackRegistered) {
            AppStatusMonitor.getProcessLifecycle().registerLifecycleCallbacks(callbacks)
            callbackRegistered = true
        }

        if (shouldClearCache) {
            // Only the key of the call that sees the flag is cleared, and the reset below means
            // other keys keep their data.
            store.clear(storeKey)
            shouldClearCache = false
            // cache data should be cleared
            return true
        }
        // cache data invalid
        if (!store.isCacheValid(storeKey)) {
            return true
        }
        return AppStatusMonitor.getProcessLifecycle().isAppBackground(0L)
    }

}
