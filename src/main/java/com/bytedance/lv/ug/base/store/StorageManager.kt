/*
 * Caches one IStorage per key and creates it through the SDK config's storage provider on the
 * first request. A per-key lock object makes concurrent first requests for one key create a single
 * storage, while other keys proceed. A key's lock entry is dropped once a cached hit for it is
 * seen.
 */
package com.bytedance.lv.ug.base.store

import com.bytedance.lv.ug.base.UGSdkImpl
import java.util.concurrent.ConcurrentHashMap

object StorageManager {
    private val cache = ConcurrentHashMap<String, IStorage>()
    private val cacheLock = ConcurrentHashMap<String, Any>()

    fun getStorage(key: String, multiProcessEnable: Boolean): IStorage {
        val storage = cache[key]
        if (storage == null) {
            // One lock object per key so different keys are created in parallel
            val lock = synchronized(cacheLock) {
                var lock = cacheLock[key]
                if (lock == null) {
                    lock = Any()
                    cacheLock[key] = lock
                }
                lock
            }
            synchronized(lock) {
                // Rechecked under the lock because another thread may have created the storage
                // while this one waited.
                val newStorage = cache[key]
                if (newStorage == null) {
                    // Requires UGSdkImpl.config to be set, since the !! throws otherwise.
                    val tempStorage =
                        UGSdkImpl.config!!.storageProvider.getStorage(key, multiProcessEnable)
                    cache[key] = tempStorage
                    return tempStorage
                }
                return newStorage
            }
        } else {
            if (cacheLock.containsKey(key)) {
                cacheLock.remove(key)
            }
            return storage
        }
    }
}
