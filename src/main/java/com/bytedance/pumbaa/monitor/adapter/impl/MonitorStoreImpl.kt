/*
 * Wraps each repository fetched from the common store in a new StoreRepoImpl. getRepo is
 * synchronized on this instance.
 */
package com.bytedance.pumbaa.monitor.adapter.impl

import com.bytedance.helios.api.host.IStoreRepo
import com.bytedance.pumbaa.common.interfaces.IStore

class MonitorStoreImpl(private val store: IStore) : com.bytedance.helios.api.host.IStore {
    @Synchronized
    override fun getRepo(repoName: String, mode: Int): IStoreRepo {
        return StoreRepoImpl(store.getRepo(repoName, mode))
    }
}
